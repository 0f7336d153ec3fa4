/*
 * Lists the grades coaches gave the user. Each row shows the coach's name, the score with its text
 * suffix, the comment and the date. Rows are reused through a ViewHolder kept in the tag.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.bean.UserCommentBean;

import java.util.List;

/**
 * Grades coaches gave the user: coach, score, comment and date. Same row as the package ratings.
 */
public class UserCommentListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<UserCommentBean> mData;

    public UserCommentListAdapter(Context context, List<UserCommentBean> data) {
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
            // The layout and view ids are the ones the package-rating rows use, so the two lists
            // look the same.
            convertView = mInflater.inflate(R.layout.activity_school_comment_list_item, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
            holder.tvScore = (TextView) convertView.findViewById(R.id.score_tv);
            holder.tvComment = (TextView) convertView.findViewById(R.id.comment_tv);
            holder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserCommentBean comment = mData.get(position);
        // The coach name is shown exactly as given. Unlike the package ratings, there is no
        // fallback to a masked mobile number.
        holder.tvName.setText(comment.getCoachName());
        // The score is an int joined to the score string, for example 4 followed by that text.
        holder.tvScore.setText(comment.getScore() + mContext.getString(R.string.score));
        holder.tvComment.setText(comment.getComment());
        holder.tvTime.setText(comment.getCreateDate());
        return convertView;
    }

    private class ViewHolder {
        private TextView tvName;
        private TextView tvScore;
        private TextView tvComment;
        private TextView tvTime;
    }

}
