/*
 * Binds news items, each a map keyed by upper-case strings, to list rows that show a bracketed
 * type name, a title, a content line and a formatted time. getView gets the row for a position
 * from mMap, or inflates and caches one, then sets every field from getItem(position). What the
 * content line shows, and whether it is visible, depends on URL_TYPE and CONTENT together.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.string.UtilString;
import com.quarilia.gxtw.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 最新资讯列表适配器
 * @param <T>
 */
public class AdapterNewsLatest<T> extends BaseArrayListAdapter<T> {
	
	private static final String TAG = Log.makeTag(AdapterNewsLatest.class,true);
	
	/**
	 * TIME must be an epoch-millisecond count held as a decimal string; Long.valueOf throws
	 * NumberFormatException on anything else.
	 */
	private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	/**
	 * Maps each list position to the row first inflated for it; it gains an entry for each new
	 * position shown and is not cleared here.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();
	
	public AdapterNewsLatest(Context context, ArrayList<T> list) {
		super(context, list);
	}
	
	/**
	 * Stored as the row's tag, so a cached row returns its four TextViews without another
	 * findViewById.
	 */
	private static class ViewHolder{
		TextView tvTypeName;
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Each position keeps the view first inflated for it, and the recycled convertView is
		// ignored. Fields are rebound on every call, and a missing TYPENAME, TITLE or TIME clears
		// that view's earlier text.
		if (mMap.get(position) == null){
			viewHolder = new ViewHolder();
			// mContext must be an Activity or this cast throws ClassCastException.
			convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.tw_news_latest_list_item,null);
			viewHolder.tvTypeName=(TextView)convertView.findViewById(R.id.tv_type_name);
			viewHolder.tvTitle=(TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tvContent=(TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
			// The tag lets the cached branch below get the holder back from the row.
			convertView.setTag(viewHolder);
			mMap.put(position,convertView);
		}else{
			convertView = mMap.get(position);
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String,Object> map = (Map<String,Object>)getItem(position);
		if (map!=null) {
			if (UtilMap.mapContainName(map, "TYPENAME")) {
				// Every "|" is removed and the result is wrapped in brackets, so "a|b" shows as
				// "[ab]".
				viewHolder.tvTypeName.setText("["+((String)map.get("TYPENAME")).replace("|", "")+"]");
			}else{
				viewHolder.tvTypeName.setText("");
			}
			if (UtilMap.mapContainName(map, "TITLE")) {
				viewHolder.tvTitle.setText(((String)map.get("TITLE")).trim());
			}else{
				viewHolder.tvTitle.setText("");
			}
			// A present, non-blank URL_TYPE selects the type-specific rules; a missing or blank
			// one falls to the default rule further down.
			if(UtilMap.mapContainName(map, "URL_TYPE") && !"".equals(((String)map.get("URL_TYPE")).toString().trim())){
				// For URL_TYPE "1", CONTENT is shown filtered unless it is blank or exactly "...",
				// in which case the fixed "点击查看详情" prompt is shown; either way the line stays
				// visible.
				if("1".equals(((String)map.get("URL_TYPE")).toString().trim())){
					if(UtilMap.mapContainName(map, "CONTENT") && !"".equals(((String)map.get("CONTENT")).toString().trim()) && !"...".equals(((String)map.get("CONTENT")).toString().trim())){
						// Visibility is set again because a cached row may have been hidden by an
						// earlier bind.
						viewHolder.tvContent.setVisibility(View.VISIBLE);
						viewHolder.tvContent.setText(UtilString.StringFilter((String)map.get("CONTENT")));
					}else{
						viewHolder.tvContent.setText("点击查看详情");
						viewHolder.tvContent.setVisibility(View.VISIBLE);
					}
				}else{
					// Other URL types never show CONTENT itself: non-blank content shows the
					// prompt, and blank or missing content hides the line.
					if(UtilMap.mapContainName(map, "CONTENT") && !"".equals(((String)map.get("CONTENT")).toString().trim())){
						viewHolder.tvContent.setVisibility(View.VISIBLE);
						viewHolder.tvContent.setText("点击查看详情");
					}else{
						viewHolder.tvContent.setVisibility(View.GONE);
					}
				}
			}else{
				// With no usable URL_TYPE, the same rule as for type "1" applies.
				if (UtilMap.mapContainName(map, "CONTENT") && !"".equals(((String)map.get("CONTENT")).toString().trim()) && !"...".equals(((String)map.get("CONTENT")).toString().trim())) {
					viewHolder.tvContent.setVisibility(View.VISIBLE);
					viewHolder.tvContent.setText(UtilString.StringFilter((String)map.get("CONTENT")));
				}else{
					viewHolder.tvContent.setText("点击查看详情");
					viewHolder.tvContent.setVisibility(View.VISIBLE);
				}
			}
			if (UtilMap.mapContainName(map, "TIME")) {
				viewHolder.tvTime.setText(format.format(Long.valueOf((String)map.get("TIME"))));
			}else{
				viewHolder.tvTime.setText("");
			}
		}
		return convertView;
	}
}
