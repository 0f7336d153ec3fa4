/*
 * Fills a list of training grounds from GroundBean items, with the usual holder-in-tag row reuse.
 * Name and address are set directly. The photo goes through the shared Universal Image Loader
 * instance, which BaseApplication initialises at startup.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.bean.GroundBean;

import java.util.List;

/**
 * Training grounds of a school: picture, name and address.
 */
public class SchoolDetailPlaceListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<GroundBean> mData;

    public SchoolDetailPlaceListAdapter(Context context, List<GroundBean> data) {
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
        // A layout is inflated only when no row is being recycled. Otherwise the holder comes from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_school_detail_place_list_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.address_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroundBean ground = mData.get(position);
        holder.tvName.setText(ground.getGroundName());
        holder.tvAddress.setText(ground.getAddress());
        // The image is requested only when the URL is non-empty; otherwise a recycled row's photo
        // is cleared.
        if (!TextUtils.isEmpty(ground.getImg())) {
            // The image is loaded in the background and shown in this row's ImageView when it
            // arrives.
            ImageLoader.getInstance().displayImage(ground.getImg(), holder.iv);
        } else {
            // A load still pending from the ground this row showed before is cancelled first.
            // Otherwise that photo could appear after the image has been cleared.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv);
            holder.iv.setImageDrawable(null);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView iv;
        private TextView tvName;
        private TextView tvAddress;
    }

}
