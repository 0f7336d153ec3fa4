/*
 * Fills the task list from TaskBean items: the name, a VIP mark shown only for VIP tasks, and the
 * award text. Rows are inflated once and reused through a ViewHolder in the tag.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.bean.TaskBean;

import java.util.List;

/**
 * Task rows: name, VIP mark and award. Clicks are handled by the list's owner.
 */
public class SchoolDetailTaskListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<TaskBean> mData;

    public SchoolDetailTaskListAdapter(Context context, List<TaskBean> data) {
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
        // Views are looked up only for a newly inflated row. A recycled row supplies them from its
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_school_detail_task_list_item, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title_tv);
            holder.tvVip = (TextView) convertView.findViewById(R.id.vip_tv);
            holder.tvAward = (TextView) convertView.findViewById(R.id.award_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskBean task = mData.get(position);
        holder.tvTitle.setText(task.getTaskName());
        // Only the value 1 shows the mark. Both branches set visibility because a recycled row may
        // still carry the previous task's mark.
        if (task.getIsVip() == 1) {// VIP任务,显示标志
            holder.tvVip.setVisibility(View.VISIBLE);
        } else {
            holder.tvVip.setVisibility(View.GONE);
        }
        // The award text is shown exactly as the server sent it.
        holder.tvAward.setText(task.getAwardDesc());
        return convertView;
    }

    private class ViewHolder {
        private TextView tvTitle;
        private TextView tvVip;
        private TextView tvAward;
    }

}
