package com.quarilia.commons.widget.views.gridview.draggrid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarilia.commons.R;
import com.quarilia.commons.widget.views.gridview.draggrid.bean.ChannelItem;

import java.util.List;

/**
 * 已选栏目适配器 (of DragGrid): one tag per channel, with a delete badge in edit state (never on
 * the first channel, which cannot be removed). The last tag can be hidden while a channel flies
 * in, and the tag being dragged stays hidden while DragGrid draws its image under the finger.
 */
public class DragAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChannelItem> mChannelList;
    /** false: 最后一项隐藏(移入动画进行中) */
    private boolean isVisible = true;
    /** 待移除的位置 */
    private int mRemovePosition = -1;
    /** 正在拖动的位置 */
    private int mHidePosition = -1;
    /** 编辑(删除)状态 */
    private boolean isEditState;

    public DragAdapter(Context context, List<ChannelItem> channelList) {
        mContext = context;
        mChannelList = channelList;
    }

    @Override
    public int getCount() {
        return mChannelList == null ? 0 : mChannelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return mChannelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView();
        }
        ((TextView) convertView.findViewById(R.id.text_item)).setText(getItem(position).getName());
        convertView.findViewWithTag("delete").setVisibility(
                isEditState && position != 0 ? View.VISIBLE : View.GONE);
        boolean hidden = position == mHidePosition || (!isVisible && position == getCount() - 1);
        convertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    // tag: grey rounded box with the name; badge: red dot with a white cross at its top right
    private View createItemView() {
        FrameLayout item = new FrameLayout(mContext);
        int pad = dp(4);
        item.setPadding(pad, pad, pad, pad);
        item.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(mContext);
        text.setId(R.id.text_item);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(Color.parseColor("#333333"));
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.parseColor("#F2F2F2"));
        box.setStroke(1, Color.parseColor("#CCCCCC"));
        box.setCornerRadius(dp(3));
        text.setBackgroundDrawable(box);
        item.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(34)));
        TextView delete = new TextView(mContext);
        delete.setTag("delete");
        delete.setText("×");
        delete.setGravity(Gravity.CENTER);
        delete.setTextColor(Color.WHITE);
        delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#E53935"));
        delete.setBackgroundDrawable(dot);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(14), dp(14), Gravity.TOP | Gravity.RIGHT);
        item.addView(delete, lp);
        return item;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    public List<ChannelItem> getChannnelLst() {
        return mChannelList;
    }

    /** 添加到最后 */
    public void addItem(ChannelItem channel) {
        mChannelList.add(channel);
        notifyDataSetChanged();
    }

    /** 标记待移除的位置, removed by remove() */
    public void setRemove(int position) {
        mRemovePosition = position;
    }

    /** 移除 setRemove 标记的项 */
    public void remove() {
        mChannelList.remove(mRemovePosition);
        mRemovePosition = -1;
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setIsEditState(boolean editState) {
        isEditState = editState;
    }

    /** 拖动: moves the channel at from to to; the moved tag stays hidden until setHidePosition(-1). */
    public void exchange(int from, int to) {
        mChannelList.add(to, mChannelList.remove(from));
        mHidePosition = to;
        notifyDataSetChanged();
    }

    public void setHidePosition(int position) {
        mHidePosition = position;
        notifyDataSetChanged();
    }
}
