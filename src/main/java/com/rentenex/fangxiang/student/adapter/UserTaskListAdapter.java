/*
 * Binds the user's tasks to ListView rows, reusing rows through a ViewHolder. Each row shows the
 * task name and a VIP badge when isVip is 1. Unless userTaskStatus is 2, it also shows a time line
 * with the submit date, and a status mark that appears only when the status is 1.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.bean.UserTaskBean;

import java.util.List;

public class UserTaskListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<UserTaskBean> mData;

    public UserTaskListAdapter(Context context, List<UserTaskBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Held by reference, so the caller must call notifyDataSetChanged after changing it.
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
            convertView = mInflater.inflate(R.layout.fragment_user_task_list_item, null);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.title_tv);
            holder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.status_tv);
            holder.ivVip = (ImageView) convertView.findViewById(R.id.vip_iv);
            holder.layoutTime = (LinearLayout) convertView.findViewById(R.id.time_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserTaskBean task = mData.get(position);
        holder.tvTitle.setText(task.getTaskName());
        // Only the value 1 counts as VIP. Any other value hides the badge, and both branches are
        // needed for recycled rows.
        if (task.getIsVip() == 1) {// VIP任务,显示标志
            holder.ivVip.setVisibility(View.VISIBLE);
        } else {
            holder.ivVip.setVisibility(View.GONE);
        }

        // When the status is 2, the whole time layout is hidden and the status mark's visibility
        // is not touched. Any other status shows the time layout.
        if (task.getUserTaskStatus() == 2) {// 已完成,不显示领取时间
            holder.layoutTime.setVisibility(View.GONE);
        } else {

            holder.layoutTime.setVisibility(View.VISIBLE);
            // The submit date is substituted into the get_time format string.
            holder.tvTime.setText(mContext.getString(R.string.get_time, task.getSubmitDate()));
            // Statuses other than 1 and 2, for example 0, show the time but hide the mark.
            if (task.getUserTaskStatus() == 1) {// 完成未领取显示领取标志
                holder.tvStatus.setVisibility(View.VISIBLE);
            } else {
                holder.tvStatus.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView tvTitle;
        public TextView tvTime;
        public ImageView ivVip;
        public TextView tvStatus;
        public LinearLayout layoutTime;
    }

}
