/*
 * Shows the list of dates returned for a chosen range and downloads the sheet for a date passed
 * back from the list. The range lives in mStrBeginDate and mStrEndDate as yyyyMMdd strings.
 * onCreate defaults the range from the settlement date, and onResume calls lazyLoadData, which
 * runs GetBuySaleListDataAsyncTask and refills mListMapData behind the list adapter. The adapter
 * posts a date through mHandler; handleMsg passes it to downloadBuySaleSheet, whose task opens the
 * returned URL with an ACTION_VIEW intent. selectBeginEndDate shows a wheel popup whose listeners,
 * through updateDays, rewrite the two range fields as the wheels turn, and its OK button restores
 * the previous range, validates the choice, and only then commits it and reloads.
 */
package com.quarilia.gxtw.activity.service.buysale;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.JsdAdapter;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.activity.service.TWAtyServices;
import com.quarilia.gxtw.adapter.AdapterBuySale;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;
import com.quarilia.third.wheelview.OnWheelChangedListener;
import com.quarilia.third.wheelview.WheelView;
import com.quarilia.third.wheelview.adapters.ArrayWheelAdapter;
import com.quarilia.third.wheelview.adapters.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 购销一览表Activity
 */
public class TWAtyBuySale extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {

    private static final String TAG = Log.makeTag(TWAtyBuySale.class, true);

    private PullToRefreshListView mPtlListView;

    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private LinearLayout tw_list_header;
    private TextView mTvSelectDate;
    private LinearLayout layout_select_date;
    private static int mDataSize = 0;
    private int mIntPage = 0;

    private GetBuySaleListDataAsyncTask mGetBuySaleListDataAsyncTask;
    private DownloadBuySaleSheetAsyncTask mDownloadBuySaleSheetAsyncTask;
    /**
     * Each row is a map with the single key DATE. The adapter holds this same instance, so the
     * list is cleared and refilled in place and never reassigned.
     */
    private ArrayList<Map<String, String>> mListMapData;

    private AdapterBuySale<Map<String, String>> mAdapterBuySale;
    private Handler mHandler;
    
    /**
     * df is the yyyyMMdd form used for the range fields, the server dates and every comparison.
     * df1 only formats the range for display as yyyy/MM/dd.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    /**
     * 默认起止日期:  1.开始日期为结算日期前一周；
     *               2.结束日期为结算日期
     */
    private String mStrBeginDate;
    /**
     * Both fields hold yyyyMMdd strings read by lazyLoadData and the picker. While the popup is
     * open, updateDays overwrites them on every wheel change.
     */
    private String mStrEndDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ATradeApp.getInstance().addActivity(this);

        setContentView(R.layout.tw_activity_invoice_list);

        // Created before the adapter because the adapter receives it in its constructor. Messages
        // it gets are handled on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };

        mIbtnBack = (ImageButton) this.findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(TWAtyBuySale.this);

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mTvTitle = (TextView) this.findViewById(R.id.tv_tw_title);

        tw_list_header = (LinearLayout) this.findViewById(R.id.tw_list_header);
        tw_list_header.setVisibility(View.GONE);

        mTvTitle.setText("购销一览表");
        
        /**
         * 1.默认开始日期为结算日期前一周；
         * 2.默认结束日期为ATradeApp.USER_INFO.getFdate()中的结算日期
         */
		try {
			// Subtracts one week in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits
			// in int arithmetic. If getFdate() does not parse as yyyyMMdd, the exception is only
			// printed and mStrBeginDate stays null.
			mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO
					.getFdate())
					.getTime() - 1000 * 60 * 60 * 24 * 7));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

        try {
			// Round-trips the settlement date through df so the end date has the same yyyyMMdd
			// form as the begin date.
			mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
        layout_select_date = (LinearLayout) this.findViewById(R.id.layout_select_date);
        mTvSelectDate = (TextView) this.findViewById(R.id.tw_tv_select_date);
        // The NullPointerException branch covers a range field left null by a failed parse above.
        // In that case the label keeps its layout text.
        try {
        	mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))
        			+ "~" + df1.format(df.parse(mStrEndDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
        mPtlListView = (PullToRefreshListView) this.findViewById(R.id.tw_funds_list);

        mListMapData = new ArrayList<Map<String, String>>();

        // Because the adapter shares mListMapData, clearing or refilling that list shows up after
        // notifyDataSetChanged. Messages the adapter posts to mHandler come back through
        // handleMsg.
        mAdapterBuySale = new AdapterBuySale<Map<String, String>>(this,
                mListMapData, mHandler);

        bindEvents();
    }

    private void bindEvents() {
        // 添加事件
        mPtlListView.setAdapter(mAdapterBuySale);
        // Pull gestures are switched off, so the list reloads only through lazyLoadData.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // Both the date row and its label open the picker, seeded with the range as it currently
        // stands.
        layout_select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
            }
        });

        mTvSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
            }
        });
    } // end of bindEvents()

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to this screen refetches the current range. This
        // includes coming back after the download intent has opened another app.
        lazyLoadData();
    }

    private void handleMsg(Message msg) {
        // obj must be non-null. Its trimmed string form is taken as the date to download.
        String strDate = msg.obj.toString().trim();
        downloadBuySaleSheet(strDate);
    }

    protected void lazyLoadData() {
        // Resets the counter and then pre-increments it, so every load asks for page 1 of the
        // current range.
        mIntPage = 0;
        getBuySaleListData(mStrBeginDate, mStrEndDate, ++mIntPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
        } // end of switch
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity. The services screen is then started with
        // isFromInnerPage set to true.
        super.onBackPressed();

        Intent intent = new Intent();
        intent.putExtra("isFromInnerPage", true);
        intent.setClass(this, TWAtyServices.class);
        startActivity(intent);
    }

    /*********************************************** 事件处理 Start *********************************************/

    /**
     * 获取购销一览表列表数据
     *
     * @param strBeginDate
     * @param strEndDate
     */
    private void getBuySaleListData(String strBeginDate, String strEndDate,
                                   int page) {
        // The task is created lazily on the first request. Afterwards the field always holds the
        // most recent task.
        if (this.mGetBuySaleListDataAsyncTask == null) {
            this.mGetBuySaleListDataAsyncTask = new GetBuySaleListDataAsyncTask();
        }

        // An AsyncTask instance can run only once. A FINISHED task is replaced by a new one. A
        // request made while one is RUNNING cancels that task and starts a new one, so the latest
        // dates are fetched.
        if (this.mGetBuySaleListDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            // My AsyncTask has not started yet
            this.mGetBuySaleListDataAsyncTask.execute(strBeginDate, strEndDate,
                    page + "");
        } else if (this.mGetBuySaleListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取数据");
            // cancel(false) lets the old background call finish, but AsyncTask then runs
            // onCancelled instead of onPostExecute. A stale result for an earlier range therefore
            // never overwrites the list.
            this.mGetBuySaleListDataAsyncTask.cancel(false);
            this.mGetBuySaleListDataAsyncTask = new GetBuySaleListDataAsyncTask();
            this.mGetBuySaleListDataAsyncTask.execute(strBeginDate, strEndDate,
                    page + "");
        } else if (this.mGetBuySaleListDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.mGetBuySaleListDataAsyncTask = new GetBuySaleListDataAsyncTask();
            this.mGetBuySaleListDataAsyncTask.execute(strBeginDate, strEndDate,
                    page + "");
        }
    } // end of getBuySaleListData()

    /**
     * 下载购销一览表
     *
     * @param date
     */
    private void downloadBuySaleSheet(String date) {
        if (this.mDownloadBuySaleSheetAsyncTask == null) {
            this.mDownloadBuySaleSheetAsyncTask = new DownloadBuySaleSheetAsyncTask();
        }

        if (this.mDownloadBuySaleSheetAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            // My AsyncTask has not started yet
            this.mDownloadBuySaleSheetAsyncTask.execute(date);
        } else if (this.mDownloadBuySaleSheetAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A request that arrives while a download is running is only logged and dropped, not
            // queued, so repeated taps do not start parallel downloads.
            Log.e(TAG, "正在获取数据");
        } else if (this.mDownloadBuySaleSheetAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.mDownloadBuySaleSheetAsyncTask = new DownloadBuySaleSheetAsyncTask();
            this.mDownloadBuySaleSheetAsyncTask.execute(date);
        }
    } // end of downloadBuySaleSheet()

    /*********************************************** 事件处理 End *********************************************/

    /*********************************************** 外部类 Start *********************************************/

    /**
     * 获取购销一览表列表数据异步类
     *
     */
    private class GetBuySaleListDataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // result starts as an empty map, and a null reply is replaced by one, so onPostExecute
            // never receives null. An exception leaves the empty map in place.
            Map<String, Object> result = new HashMap<String, Object>();
            ServiceAdapter adapter = new ServiceAdapter();
            Map<String, String> map = new HashMap<String, String>();

            try {
                // The request map carries the range under the keys BEGINDATE and ENDDATE.
                map.put("BEGINDATE", params[0]);
                map.put("ENDDATE", params[1]);
                result = adapter.getBuySaleListData(map);
                if (result == null) {
                    result = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                // A successful reply without DATES throws on toString and lands in the catch
                // below. That path leaves the list and adapter untouched and shows no toast.
                if (UtilCommon.isSuccessful(result)) {
                	// DATES 形如 ["yyyyMMdd","yyyyMMdd",...]
                	String resultStr = result.get("DATES").toString();
					// Strips the first and last characters, then all double quotes, then splits on
					// commas. For example, a value printed as ["A","B"] becomes A,B and then the
					// two rows A and B.
					String datesStr = resultStr.substring(1,
							resultStr.length() - 1);
					datesStr = datesStr.replace("\"", "");
					// An empty array prints as [] and leaves an empty string, which split would
					// turn into one empty element. The length check yields zero dates instead, so
					// the no-data branch runs.
					String[] dates = datesStr.length() == 0 ? new String[0] : datesStr.split(",");
					
					if (dates.length > 0) {
						mListMapData.clear();
						for (int i = 0; i < dates.length; i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("DATE", dates[i]);
							mListMapData.add(map);
						}
						mAdapterBuySale.notifyDataSetChanged();
					} else {
						mListMapData.clear();
						mAdapterBuySale.notifyDataSetChanged();
						showToast("暂无数据");
					}
                } else {
                    // Any unsuccessful reply also empties the list, so rows from an earlier range
                    // are not left on screen.
                    mListMapData.clear();
                    mAdapterBuySale.notifyDataSetChanged();
                    showToast("暂无数据");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } // end of GetBuySaleListDataAsyncTask

    /**
     * 下载购销一览表异步类
     */
    private class DownloadBuySaleSheetAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> result = new HashMap<String, Object>();
            JsdAdapter adapter = new JsdAdapter();
            Map<String, String> map = new HashMap<String, String>();

            // The trade id and PWDINDEX are added only when a user with a name is present. The
            // date is sent in every case.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                map.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                map.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            map.put("DATE", params[0]);

            try {
                // As in the list task, a null reply or an exception leaves an empty map for
                // onPostExecute.
                result = adapter.downloadBuySaleSheet(map);

                if (result == null) {
                    result = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                if (UtilCommon.isSuccessful(result)) {
                    // URL takes precedence over MSG, and an empty string counts as absent for
                    // both. With neither present, the fixed no-data toast is shown.
                    if (result.containsKey("URL") && !"".equals(result.get("URL"))) {
                        // The returned URL is relative to GlobalConfig.REQUEST_ADDRESS.
                        // ACTION_VIEW hands it to whichever installed app handles it; if none
                        // does, the resulting exception is caught and only printed.
                        String mStrDownloadUrl = GlobalConfig.REQUEST_ADDRESS + result.get("URL");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(mStrDownloadUrl));
                        startActivity(i);
                    } else if (result.containsKey("MSG") && !"".equals(result.get("MSG"))) {
                        showToast(result.get("MSG").toString());
                    } else {
                        showToast("没有查询到该交易日的数据！");
                    }
                } else {
                    // Unsuccessful replies are handed whole, together with this activity, to
                    // mUtilHandleErrorMsg, which onCreate creates.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyBuySale.this, result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } // end of DownloadBuySaleSheetAsyncTask


    /********************************************************** 事件对话框 Start *********************************************************/

    /**
     * 设置日期
     *
     * @param view
     * @param strBeginDate
     * @param strEndDate
     */
    private void selectBeginEndDate(View view, String strBeginDate,
                                    String strEndDate) {
        View conentView = LayoutInflater.from(TWAtyBuySale.this).inflate(
                R.layout.tw_select_date, null);

        // If strBeginDate does not parse, cal keeps the current time, so the begin wheels open on
        // today.
        Calendar cal = new GregorianCalendar();
        try {
            cal.setTime(df.parse(strBeginDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Alpha 100 of 255 makes the popup background translucent. The popup fills the whole
        // window and is created non-focusable.
        conentView.getBackground().setAlpha(100);
        final PopupWindow pop = new PopupWindow(conentView,
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, false);

        final WheelView month0 = (WheelView) conentView.findViewById(R.id.month0);
        final WheelView year0 = (WheelView) conentView.findViewById(R.id.year0);
        final WheelView day0 = (WheelView) conentView.findViewById(R.id.day0);

        // Every change on any begin wheel recomputes the day range and rewrites mStrBeginDate
        // through updateDays with data 0.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year0, month0, day0, 0);
            }
        };
        int curYear = cal.get(Calendar.YEAR);
        // The wheel runs from ATradeApp.BEGIN_YEAR to the current year, since current minus
        // (current minus BEGIN_YEAR) is BEGIN_YEAR. Index 0 is BEGIN_YEAR, so a year Y sits at
        // index Y - BEGIN_YEAR.
        year0.setViewAdapter(new DateNumericAdapter(TWAtyBuySale.this, Calendar
                .getInstance().get(Calendar.YEAR)
                - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
                Calendar.getInstance().get(Calendar.YEAR), 0));
        year0.setCurrentItem(curYear - ATradeApp.BEGIN_YEAR);
        year0.addChangingListener(listener);
        // month
        int curMonth = cal.get(Calendar.MONTH);
        String months[] = new String[]{"1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12"};
        month0.setViewAdapter(new DateArrayAdapter(TWAtyBuySale.this, months,
                curMonth));
        month0.setCurrentItem(curMonth);
        month0.addChangingListener(listener);
        // day
        updateDays(year0, month0, day0, 0);
        day0.addChangingListener(listener);
        // Calendar.DATE is 1-based, while wheel indices start at 0.
        day0.setCurrentItem(cal.get(Calendar.DATE) - 1);

        Calendar cal1 = new GregorianCalendar();
        try {
            cal1.setTime(df.parse(strEndDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final WheelView month1 = (WheelView) conentView.findViewById(R.id.month1);
        final WheelView year1 = (WheelView) conentView.findViewById(R.id.year1);
        final WheelView day1 = (WheelView) conentView.findViewById(R.id.day1);

        // The end wheels mirror the begin wheels but pass data 1, so they rewrite mStrEndDate
        // instead.
        OnWheelChangedListener listener1 = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year1, month1, day1, 1);
            }
        };

        int curYear1 = cal1.get(Calendar.YEAR);
        year1.setViewAdapter(new DateNumericAdapter(TWAtyBuySale.this, Calendar
                .getInstance().get(Calendar.YEAR)
                - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
                Calendar.getInstance().get(Calendar.YEAR), 0));
        year1.setCurrentItem(curYear1 - ATradeApp.BEGIN_YEAR);
        year1.addChangingListener(listener1);
        // month
        int curMonth1 = cal1.get(Calendar.MONTH);
        String months1[] = new String[]{"1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12"};
        month1.setViewAdapter(new DateArrayAdapter(TWAtyBuySale.this, months1,
                curMonth1));
        month1.setCurrentItem(curMonth1);
        month1.addChangingListener(listener1);
        // day
        updateDays(year1, month1, day1, 1);
        day1.addChangingListener(listener1);
        day1.setCurrentItem(cal1.get(Calendar.DATE) - 1);

        // Copies of the range as it stood when the popup opened. The wheel listeners overwrite the
        // fields while the user scrolls, so these copies are needed to undo that.
        final String oldBeginDate = strBeginDate;
        final String oldEndDate = strEndDate;

        Button mBtnOK = (Button) conentView.findViewById(R.id.btn_ok);
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the wheel-built dates before the previous range is put back.
                String chosenBeginDate = mStrBeginDate;
                String chosenEndDate = mStrEndDate;
                mStrBeginDate = oldBeginDate;
                mStrEndDate = oldEndDate;
                pop.dismiss();
                
                try {
					// yyyyMMdd strings compare correctly as integers because the digits run from
					// year down to day. The popup is already dismissed, so a rejected choice
					// closes the dialog and the fields keep the previous range.
					if (Integer.valueOf(chosenBeginDate) > 
					Integer.valueOf(df.format(df
							.parse(ATradeApp.USER_INFO.getFdate())))) {
						Toast.makeText(TWAtyBuySale.this,
								"开始日期晚于结算日期"
										+ ATradeApp.USER_INFO.getFdate()
										+ "？请重新选择！", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NumberFormatException e2) {
					// If getFdate() does not parse, this check is skipped and the begin date is
					// not limited by the settlement date.
					e2.printStackTrace();
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
				
				try {
					// The same limit applies to the end date: it may equal the settlement date but
					// not pass it.
					if (Integer.valueOf(chosenEndDate) > 
							Integer.valueOf(df.format(df
									.parse(ATradeApp.USER_INFO.getFdate())))) {
						Toast.makeText(TWAtyBuySale.this, 
								"结束日期晚于结算日期"
										+ ATradeApp.USER_INFO.getFdate()
										+ "？请重新选择！", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Equal dates pass, so a single-day range is allowed. Each 8-digit value stays
				// below Integer.MAX_VALUE, which is 2,147,483,647.
				if (Integer.valueOf(chosenBeginDate) > Integer
                        .valueOf(chosenEndDate)) {
                    Toast.makeText(TWAtyBuySale.this,
                            "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
                    return;
                }
            	
                //重新加载数据
                mStrBeginDate = chosenBeginDate;
                mStrEndDate = chosenEndDate;
                mIntPage = 0;
                try {
					mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))
							+ "~" + df1.format(df.parse(mStrEndDate)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
                lazyLoadData();
            }
        });

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setAnimationStyle(R.style.PopupAnimation);
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        pop.update();
    } // end of selectBeginEndDate

    /**
     * Numeric wheel adapter with text size 16 and sans-serif text. It draws the index passed as
     * current in blue (0xFF0000F0).
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue,
                                  int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (this.currentItem == this.currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index before delegating, so a configureTextView call made while this
            // item is built compares that item's index with currentValue.
            this.currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    } // end of class DateNumericAdapter

    /**
     * Same highlighting as DateNumericAdapter, but over a fixed array of labels. The month wheels
     * use it with the starting month as the highlighted index.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (this.currentItem == this.currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            this.currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    } // end of class DateArrayAdapter

    /**
     * 更新天数
     *
     * @param year
     * @param month
     * @param day
     * @param data 0为开始日期，1为结束日期
     */
    void updateDays(WheelView year, WheelView month, WheelView day, int data) {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month. With a lenient Calendar, day 31 plus month
        // February would roll into March and report March's 31 days.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Reduces to BEGIN_YEAR plus the year index, the inverse of the index set in
        // selectBeginEndDate.
        calendar.set(Calendar.YEAR,
                calendar.get(Calendar.YEAR)
                        - (Calendar.getInstance().get(Calendar.YEAR)
                        - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day wheel is rebuilt for 1..maxDays and highlights today's day of the month, not the
        // selected one.
        day.setViewAdapter(new DateNumericAdapter(TWAtyBuySale.this, 1,
                maxDays, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));
        // Clamps the selected day to the new month: day 31 moved to a 30-day month becomes 30, at
        // index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        // Zero-pads to two digits, so month index 2 gives "03" and day 5 gives "05". The result
        // then matches df's yyyyMMdd.
        String monthString = ((month.getCurrentItem() + 1) < 10) ? "0"
                + ((month.getCurrentItem() + 1)) : ""
                + ((month.getCurrentItem() + 1));
        String dayString = curDay < 10 ? "0" + curDay : "" + curDay;
        // data selects which range field is written; any value other than 0 or 1 writes neither.
        if (data == 0) { // 开始
            mStrBeginDate = calendar.get(Calendar.YEAR) + monthString
                    + dayString;
        } else if (data == 1) { // 结束
            mStrEndDate = calendar.get(Calendar.YEAR) + monthString
                    + dayString;
        }
    } // end of updateDays()

    /**
     * 得到选定的日期列表根据开始结束日期
     */
    private List<Date> getSeletedDates(Date startDate, Date endDate) {
        List<Date> array = new ArrayList<Date>();
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(startDate);
        Date date = calendarStart.getTime();
        array.add(date);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(endDate);
        while (endDate.after(calendarStart.getTime())) {
            calendarStart.add(Calendar.DAY_OF_MONTH, 1);
            date = calendarStart.getTime();
            array.add(date);
        }
        return array;

    }// end of getSeletedDates()

    /*********************************************** 公共方法 End *********************************************/
}
