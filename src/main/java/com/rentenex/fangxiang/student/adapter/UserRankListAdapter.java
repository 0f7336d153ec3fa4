/*
 * Binds rank levels to ListView rows, reusing rows through a ViewHolder. Each row shows the level
 * name, the monthly amount, the extra amount and the upgrade condition, plus an upgrade-award line
 * that appears only when the level has an award.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.bean.UserRankBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;

import java.util.List;

public class UserRankListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<UserRankBean> mData;

    public UserRankListAdapter(Context context, List<UserRankBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Held by reference, so changes by the caller need notifyDataSetChanged before the
        // ListView reflects them.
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
            convertView = mInflater.inflate(R.layout.activity_user_rank_item, null);

            holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
            holder.tvMonthly = (TextView) convertView.findViewById(R.id.monthly_tv);
            holder.tvExtra = (TextView) convertView.findViewById(R.id.extra_tv);
            holder.tvUpgrade = (TextView) convertView.findViewById(R.id.upgrade_tv);
            holder.tvAward = (TextView) convertView.findViewById(R.id.award_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserRankBean rank = mData.get(position);

        holder.tvName.setText(rank.getLevelName());
        // The monthly and extra amounts are inserted into format strings. The level name and
        // condition are shown as they come.
        holder.tvMonthly.setText(mContext.getString(R.string.rank_monthly, rank.getMonthly()));
        holder.tvExtra.setText(mContext.getString(R.string.rank_extra, rank.getExtraAmount()));
        holder.tvUpgrade.setText(rank.getUpgradeCondition());

        // INVISIBLE, not GONE, keeps the award line's space in the layout even when it is hidden.
        // Visibility is set in both branches because a recycled row may come from a level with the
        // opposite case.
        if (CheckUtil.isEmpty(rank.getUpgradeAward())) {
            holder.tvAward.setVisibility(View.INVISIBLE);
        } else {
            holder.tvAward.setVisibility(View.VISIBLE);
            holder.tvAward.setText(mContext.getString(R.string.rank_upgrade, rank.getUpgradeAward()));
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView tvName;
        public TextView tvMonthly;
        public TextView tvExtra;
        public TextView tvUpgrade;
        public TextView tvAward;
    }

}
