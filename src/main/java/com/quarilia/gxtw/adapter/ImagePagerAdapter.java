/*
 * Feeds a banner pager with one image per map in the list, loading each SRC through BitmapUtils
 * and opening the news detail screen for that item when its image is tapped. With infinite looping
 * switched on, getCount reports Integer.MAX_VALUE and getPosition folds any page index back into
 * the list by modulo, so the pager can scroll without end over the same images.
 */
package com.quarilia.gxtw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.news.TWAtyNewsDetail;
import com.quarilia.third.autoscrollviewpager.RecyclingPagerAdapter;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 图片轮播适配器，点击图片打开新闻详情
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private ArrayList<Map<String, String>> imageIdList;
	private BitmapUtils mBitmapUtils;

	private int size;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context
			, ArrayList<Map<String, String>> imageIdList) {
		this.context = context;
		mBitmapUtils = new BitmapUtils(context);
		this.imageIdList = imageIdList;
		size = imageIdList.size();
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size() == 0 ? 0 : imageIdList.size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// With three images, page 7 maps to 7 % 3 = 1, the second image; without looping the page
		// index is used directly.
		return isInfiniteLoop ? position % imageIdList.size() : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		// An empty list leaves the passed-in view unbound and returns it as is, since there is no
		// item to show.
		if (imageIdList.size() > 0) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = holder.imageButton = new FitImageView(context);
				holder.imageButton.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				holder.imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Sets the load-failed placeholder on every bind, before the display call that may
			// fall back to it.
			mBitmapUtils.configDefaultLoadFailedImage(context.getResources().getDrawable(R.drawable.before_loading));
			
			// relative paths are resolved against the image host
			if(imageIdList.get(getPosition(position)).get("SRC").contains("http://") || imageIdList.get(getPosition(position)).get("SRC").contains("https://")){
				mBitmapUtils.display(holder.imageButton, imageIdList.get(getPosition(position)).get("SRC"));
			} else {
				mBitmapUtils.display(holder.imageButton, "http://img.market.example" + imageIdList.get(getPosition(position)).get("SRC"));
			}
			
			// A new listener is attached on each bind, so a recycled view always opens the item
			// for the position it now shows.
			holder.imageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					SerializableMap tmpMap = new SerializableMap();
					// The tapped item's map is wrapped in a SerializableMap because a Bundle can
					// carry it only as a Serializable.
					tmpMap.setMap((Map) imageIdList.get(getPosition(position)));
					bundle.putSerializable("newsDetailIntentBundle", tmpMap);
					
					Intent intent = new Intent();
					intent.setClass(context, TWAtyNewsDetail.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
		return view;
	}

	private static class ViewHolder {
		FitImageView imageButton;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the flag can be set in the same expression as construction.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
}
