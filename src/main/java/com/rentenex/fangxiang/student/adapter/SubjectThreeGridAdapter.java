/*
 * Shows the subject-three topics in a grid, one cell per title, using the image at the same index.
 * Cells are reused through a ViewHolder kept in the row's tag.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;

/**
 * Subject three topics: picture and name. titles and images are parallel arrays.
 */
public class SubjectThreeGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] mTitles;
    private int[] mImages;

    public SubjectThreeGridAdapter(Context context, String[] titles, int[] images) {
        mInflater = LayoutInflater.from(context);
        mTitles = titles;
        mImages = images;
    }

    @Override
    public int getCount() {
        // The count comes from titles alone, so images must have at least as many entries as
        // titles.
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the title string at that index.
        return mTitles[position];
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
            convertView = mInflater.inflate(R.layout.fragment_subject_three_grid_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image is set on every bind, so a recycled cell always shows its own topic's picture.
        holder.iv.setImageResource(mImages[position]);
        holder.tvName.setText(mTitles[position]);
        return convertView;
    }

    private class ViewHolder {
        private ImageView iv;
        private TextView tvName;
    }

}
