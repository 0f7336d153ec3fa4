/*
 * Lists mock-exam RecordBean entries. Each row shows the date, the score with its text suffix, the
 * time used as zero-padded minutes and seconds, and a pass or fail label coloured by the score.
 * Rows are reused through a ViewHolder kept in the tag.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.bean.RecordBean;

import java.util.List;

/**
 * Mock exam records: date, score, time used and pass (90 points or more) or fail.
 */
public class SubjectTestRecordListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<RecordBean> mData;

    public SubjectTestRecordListAdapter(Context context, List<RecordBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The four text views are looked up only when the row is inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_subject_record_item, null);
            holder.tvDate = (TextView) convertView.findViewById(R.id.date_tv);
            holder.tvScore = (TextView) convertView.findViewById(R.id.score_tv);
            holder.tvTimes = (TextView) convertView.findViewById(R.id.times_tv);
            holder.tvResult = (TextView) convertView.findViewById(R.id.result_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecordBean record = mData.get(position);
        holder.tvDate.setText(record.getCreateDate());
        holder.tvScore.setText(record.getScore() + mContext.getString(R.string.score));

        // times is in seconds, shown as mm and ss like the result page.
        int minute = record.getTimes() / 60;
        // For example, 125 seconds gives minute 2 and second 5, shown as "02" and "05". 3725
        // seconds gives 62 and 05, because minutes are never turned into hours.
        int second = record.getTimes() % 60;
        // Only values below 10 get a leading zero. Larger minute counts show all their digits.
        String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
        String secondStr = second < 10 ? "0" + second : String.valueOf(second);
        // The two padded strings fill the placeholders of the use_times format string, in that
        // order.
        holder.tvTimes.setText(mContext.getString(R.string.use_times, minuteStr, secondStr));

        // 90 is the pass mark, so 89 fails and 90 passes. Text and colour are both set in each
        // branch because rows are recycled.
        if (record.getScore() < 90) {
            holder.tvResult.setText(R.string.exam_fail);
            holder.tvResult.setTextColor(ContextCompat.getColor(mContext, R.color.base_red));
        } else {
            holder.tvResult.setText(R.string.exam_pass);
            holder.tvResult.setTextColor(ContextCompat.getColor(mContext, R.color.base_green));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tvDate;
        private TextView tvScore;
        private TextView tvTimes;
        private TextView tvResult;
    }

}
