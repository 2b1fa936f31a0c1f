/*
 * Lists comments under a news item. Each row shows an avatar loaded by xUtils BitmapUtils from
 * TX_URL, a fixed anonymous nickname, the TIME value and the comment text.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.gxtw.R;
import com.quarilia.third.circleimageview.CircleImage;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class AdapterNewsCommDetails<T> extends BaseArrayListAdapter<T> {
    private static final String TAG = "AdapterNewsCommDetails";
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private BitmapUtils mBitmapUtils;

    public AdapterNewsCommDetails(Context context, ArrayList<T> list) {
        super(context, list);
        mBitmapUtils = new BitmapUtils(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so the ViewHolder
        // set as the tag is only read within this call.
        ViewHolder holder = new ViewHolder();
        convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.infor_details_right_item, null);
        holder.imgUserIcon = (CircleImage) convertView.findViewById(R.id.img_user_icon);
        holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
        holder.tvCommDate = (TextView) convertView.findViewById(R.id.tv_comm_date);
        holder.tvCommContent = (TextView) convertView.findViewById(R.id.tv_comm_content);
        convertView.setTag(holder);

        Map<String, String> m = (Map<String, String>) mList.get(position);

        // The fallback image is configured before display so that a failed avatar load shows
        // default_user_icon. It is set again on the shared BitmapUtils on every call.
        mBitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.default_user_icon));
        mBitmapUtils.display(holder.imgUserIcon, m.get("TX_URL"));
        // Every comment shows the same anonymous nickname; no name field is read from the map.
        holder.tvNickName.setText("匿名用户");
        holder.tvCommDate.setText(m.get("TIME"));
        holder.tvCommContent.setText(m.get("CONTENT"));

        return convertView;
    }

    private static class ViewHolder {
        CircleImage imgUserIcon;
        TextView tvNickName;
        TextView tvCommDate;
        TextView tvCommContent;
    }

}
