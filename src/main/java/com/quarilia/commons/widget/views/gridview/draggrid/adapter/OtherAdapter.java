package com.quarilia.commons.widget.views.gridview.draggrid.adapter;

import android.content.Context;

import com.quarilia.commons.widget.views.gridview.draggrid.bean.ChannelItem;

import java.util.List;

/**
 * 可选栏目适配器: the same tags as DragAdapter, never in edit state (no delete badges).
 */
public class OtherAdapter extends DragAdapter {

    public OtherAdapter(Context context, List<ChannelItem> channelList) {
        super(context, channelList);
    }
}
