/*
 * Binds a JsonArray of referrer objects to rows with two EditTexts. Each holder remembers the
 * JsonObject it is showing, so typing writes straight into the array the adapter was given. The
 * isDone flag given to the constructor decides once whether the fields can be edited.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rentenex.fangxiang.student.R;

/**
 * Referrer rows {"name","phone"}. Editable rows write what is typed back into the row's JsonObject,
 * which the activity reads and submits; rows of a done task are read-only.
 */
public class TaskRecommendListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private JsonArray mData;
    private boolean isDone;

    public TaskRecommendListAdapter(Context context, JsonArray data, boolean isDone) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        this.isDone = isDone;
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
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_task_recommend_list_item, null);
            holder.etName = (EditText) convertView.findViewById(R.id.name_et);
            holder.etPhone = (EditText) convertView.findViewById(R.id.phone_et);
            // Whether a field is enabled is decided only at inflation, so every row of this
            // adapter shares the same state.
            holder.etName.setEnabled(!isDone);
            holder.etPhone.setEnabled(!isDone);
            // The watchers write into whichever row the holder shows at the time.
            holder.etName.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // addProperty replaces the earlier "name" on the object in mData. The owner of
                    // that array sees every keystroke without a separate save step.
                    holder.json.addProperty("name", s.toString());
                }
            });
            holder.etPhone.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Works the same way for "phone". Each watcher reads holder.json when the text
                    // changes, not when the watcher is created.
                    holder.json.addProperty("phone", s.toString());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Bound before setText, so the watchers write the row's own values back to it.
        holder.json = mData.get(position).getAsJsonObject();
        // The row's object must already hold "name" and "phone" as strings. setText also fires
        // afterTextChanged, which writes the same value back into this object.
        holder.etName.setText(holder.json.get("name").getAsString());
        holder.etPhone.setText(holder.json.get("phone").getAsString());
        return convertView;
    }

    private class ViewHolder {
        private EditText etName;
        private EditText etPhone;
        private JsonObject json;
    }

    /**
     * Fills in the two TextWatcher callbacks these rows don't use with empty bodies, so each
     * watcher overrides only afterTextChanged.
     */
    private abstract class SimpleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

}
