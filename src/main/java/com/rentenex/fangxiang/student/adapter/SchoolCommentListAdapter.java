/*
 * Fills a ListView of package ratings from CommentBean items. Each row is inflated once and its
 * views are kept in a ViewHolder stored in the row's tag. A row shows the rater's real name, or a
 * masked mobile number when the name is empty, then the score with its text suffix, the comment
 * and the creation date as the server sent them.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.bean.CommentBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;

import java.util.List;

/**
 * Ratings of a package: who rated, score, comment and date.
 */
public class SchoolCommentListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<CommentBean> mData;

    public SchoolCommentListAdapter(Context context, List<CommentBean> data) {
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
        // A null convertView means a new row is needed. Only then are the layout inflated and its
        // four views looked up. A recycled row brings its holder back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_school_comment_list_item, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
            holder.tvScore = (TextView) convertView.findViewById(R.id.score_tv);
            holder.tvComment = (TextView) convertView.findViewById(R.id.comment_tv);
            holder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentBean comment = mData.get(position);
        // Without a real name the mobile is shown masked, e.g. 123****8901.
        if (CheckUtil.isEmpty(comment.getRealName())) {
            // Characters 0 to 2 are kept, four stars stand in for characters 3 to 6, and the rest
            // from index 7 is kept. An 11-digit number therefore keeps its length.
            holder.tvName.setText(comment.getMobile().substring(0, 3) + "****"
                    + comment.getMobile().substring(7));
        } else {
            holder.tvName.setText(comment.getRealName());
        }
        // The int score is joined to the score string resource, so a score of 5 shows as "5"
        // followed by that text.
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
