/*
 * Draws one numbered cell per QuestionBean in the answer-sheet grid. The colour depends on how the
 * question's choice compares with its answer. Cells are reused through a ViewHolder in the tag.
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
import com.rentenex.fangxiang.student.bean.QuestionBean;

import java.util.List;

/**
 * Answer sheet: one numbered cell per question, green when answered right, red when wrong, grey
 * when not answered (choice 0).
 */
public class SubjectTestGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<QuestionBean> mData;

    public SubjectTestGridAdapter(Context context, List<QuestionBean> data) {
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_subject_test_grid_item, null);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.number_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QuestionBean question = mData.get(position);
        // Numbers start at 1: index 0 shows "1" and index 9 shows "10".
        holder.tvNumber.setText(String.valueOf(position + 1));
        if (question.getChoice() == 0) {// 未做
            // Background and text colour are both set in every branch, so a recycled cell never
            // keeps the colours of the question it showed before.
            holder.tvNumber.setBackgroundResource(R.color.base_selector);
            holder.tvNumber.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_3));
        } else if (question.getChoice() == question.getAnswer()) {// 答对
            holder.tvNumber.setBackgroundResource(R.color.base_green);
            holder.tvNumber.setTextColor(ContextCompat.getColor(mContext, R.color.base_white));
        } else {// 答错
            holder.tvNumber.setBackgroundResource(R.color.base_red);
            holder.tvNumber.setTextColor(ContextCompat.getColor(mContext, R.color.base_white));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tvNumber;
    }

}
