/*
 * Binds paid or cancelled training orders to ListView rows, reusing rows through a ViewHolder.
 * Each row shows the train date, the time span of the order's first item, the coach, a
 * period-and-fee line, and a status chip chosen by payStatus.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.bean.UserOrderBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;

import java.util.List;

public class UserOrderListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied. After changing the list, the caller must call
     * notifyDataSetChanged so the ListView redraws.
     */
    private List<UserOrderBean> mData;

    public UserOrderListAdapter(Context context, List<UserOrderBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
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
            convertView = mInflater.inflate(R.layout.fragment_user_order_item, null);

            holder.tvDate = (TextView) convertView.findViewById(R.id.date_tv);
            holder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
            holder.tvCoach = (TextView) convertView.findViewById(R.id.coach_tv);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.amount_tv);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.status_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserOrderBean order = mData.get(position);
        holder.tvDate.setText(order.getTrainDate());
        // Only the first item supplies the time. For example, a start of "08:00" and an end of
        // "09:00" show "08:00-09:00", and any later items are not shown. An empty list clears the
        // text so a recycled row does not keep an old time.
        if (!CheckUtil.isEmpty(order.getOrders())) {
            UserOrderBean.ItemBean item = order.getOrders().get(0);

            holder.tvTime.setText(item.getStart() + "-" + item.getEnd());
        } else {
            holder.tvTime.setText("");
        }
        holder.tvCoach.setText(order.getCoachName());
        // The total period and total fee are both substituted into one format string.
        holder.tvAmount.setText(mContext.getString(R.string.order_time_and_amount, order.getTotalPeriod(), order.getTotalFee()));

        // Only payStatus 1 counts as paid. Any other value, including 0, shows the cancelled text
        // with the other background.
        if (order.getPayStatus() == 1) {
            holder.tvStatus.setText(R.string.paid);
            holder.tvStatus.setBackgroundResource(R.drawable.login_btn_shape_d);
        } else {
            holder.tvStatus.setText(R.string.already_cancel);
            holder.tvStatus.setBackgroundResource(R.drawable.login_btn_shape_s);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tvDate;
        private TextView tvTime;
        private TextView tvCoach;
        private TextView tvAmount;
        private TextView tvStatus;
    }

}
