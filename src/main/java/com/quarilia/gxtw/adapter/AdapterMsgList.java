/*
 * Lists push messages, showing each record's ID, title, content and update time from its string
 * map. Recycled row views are reused through the ViewHolder tag.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.gxtw.R;

import java.util.ArrayList;
import java.util.Map;

public class AdapterMsgList<T> extends BaseArrayListAdapter<T> {

    public AdapterMsgList(Context context, ArrayList<T> list) {
        super(context, list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The record is read straight from mList with an unchecked cast, so every list element
        // must be a Map of strings.
        Map<String, String> map = (Map<String, String>) mList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_push, null);
            holder.msg_idv = (TextView) convertView.findViewById(R.id.push_msg_id);
            holder.contentv = (TextView) convertView.findViewById(R.id.push_content);
            holder.timev = (TextView) convertView.findViewById(R.id.push_time);
            holder.titlev = (TextView) convertView.findViewById(R.id.push_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.msg_idv.setText("ID:" + map.get("ID"));
        holder.titlev.setText(map.get("TITLE"));
        holder.contentv.setText(map.get("CONTENT"));
        // A missing UPDATE_TIME shows 未知 rather than an empty field. The other fields are set
        // without a null check.
        if (map.get("UPDATE_TIME") != null) {
            holder.timev.setText(map.get("UPDATE_TIME"));
        } else {
            holder.timev.setText("未知");
        }
        return convertView;
    }

    /**
     * Stored as the row's tag so that a recycled row needs no more findViewById lookups.
     */
    private class ViewHolder {
        TextView msg_idv;
        TextView titlev;
        TextView contentv;
        TextView timev;
    }
}
