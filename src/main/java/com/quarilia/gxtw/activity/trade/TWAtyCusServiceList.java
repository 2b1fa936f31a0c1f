/*
 * Lists customer service contacts page by page, decodes each contact's compressed photo and offers
 * to call a contact's phone number. onResume and the pull-to-refresh listener set page and call
 * startQueryCus. startQueryCus fetches that page on a worker thread and posts the result to
 * handler as message 1. handlerMsg then resets the list on page 1 or appends later pages, and
 * steps page back when a later page comes back empty. When a number or call button is tapped, the
 * adapter posts message 2 with the phone number, and handlerMsg opens a confirmation dialog that
 * places the call.
 */
package com.quarilia.gxtw.activity.trade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogStandard;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * 客服业务分区
 */

public class TWAtyCusServiceList extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
    private static final String TAG = Log.makeTag(TWAtyCusServiceList.class, true);
    //views
    //标题栏相关
    private LinearLayout layout_parent;
    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mPtlListView;

    //data
    private ArrayList<Map<String, String>> mCusListMap;

    //ErrorMsg
    private UtilHandleErrorMsg mUtilHandleErrorMsg;
    private Handler handler;
    private String mStrTelNumber;
    private WidgetCustomDialogStandard mOperateDialog;
    public TWCusServiceAdapter twCusServiceAdapter;

    /**
     * One-based page number, written on the main thread and read by the query thread when it
     * builds the PAGE parameter; handlerMsg steps it back when a later page is empty.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_trade_cus_service);
        layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
        // When UtilScreen reports a navigation bar, the root layout gets a bottom margin equal to
        // the height UtilScreen returns.
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rllp.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
            layout_parent.setLayoutParams(rllp);
        }

        // Created in onCreate, so the handler runs handleMessage on the main thread; the query
        // thread and the adapter both reach the screen only through it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handlerMsg(msg);
            }
        };

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("客服业务分区");
        mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_trade_cus_serv_list);

        mCusListMap = new ArrayList<Map<String, String>>();
        // The adapter receives the handler so its phone clicks can post message 2 back to this
        // activity.
        twCusServiceAdapter = new TWCusServiceAdapter(this, mCusListMap, handler);
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPtlListView.setAdapter(twCusServiceAdapter);
        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // page never drops below 1. Pull-down returns to the first page, pull-up moves
                // forward one, and both reload.
                page = 1;
                startQueryCus();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                page++;
                startQueryCus();
            }
        });
    }

    private void handlerMsg(Message msg) {
        // what 1 carries a query result map; what 2 carries the phone number to dial.
        switch (msg.what) {
            case 1:
                // The progress dialog and refresh indicator are closed for every result, even a
                // null or failed one.
                UtilDialog.dissProgressDialog();
                mPtlListView.onRefreshComplete();
                if (msg.obj != null) {
                    Map<String, Object> result = (Map<String, Object>) msg.obj;
                    // Only a result that passes both isStateOk and isSuccessful changes the list;
                    // any other result leaves the rows as they were.
                    if (UtilCommon.isStateOk(result)) {
                        if (UtilCommon.isSuccessful(result)) {
                            List<Map<String, String>> listMap = (List<Map<String, String>>) result.get("DATAS");
                            // Worked example: page 1 returns 10 rows and replaces the list; a pull
                            // up asks for page 2, which returns 5 rows that are appended for 15 in
                            // all. Another pull up asks for page 3, which returns none, so a toast
                            // shows and page goes back to 2. An empty page 1 clears nothing and
                            // leaves the current rows.
                            if (listMap.size() > 0) {
                                if (page == 1 && mCusListMap != null) {
                                    mCusListMap.clear();
                                }
                            } else {
                                if(page > 1){
                                    showToast("已经是全部数据了");
                                    page--;
                                }
                            }
                            // Rows are appended; only the page-1 clear above removes old ones.
                            mCusListMap.addAll(listMap);
                            twCusServiceAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 2:
                // The number comes from the tag set on the tapped view in the adapter.
                mStrTelNumber = msg.obj.toString();
                showDialTelDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first start, and reloads from the first page.
        page = 1;
        startQueryCus();
    }

    private void startQueryCus() {
        // The dialog opened here is closed in handlerMsg when message 1 arrives.
        UtilDialog.showProgressDialog(this);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The message is bound to handler, so sendToTarget delivers it on the main thread,
                // where the list may be touched.
                Message msg = handler.obtainMessage(1);
                ServiceAdapter sv = new ServiceAdapter();
                Map<String, String> map = new HashMap<>();
                Map<String, Object> result = new HashMap<>();
                // page is read when the thread runs; with page 3 the request carries PAGE "3".
                map.put("PAGE", "" + page);
                result = sv.getCusService(map);
                msg.obj = result;
                msg.sendToTarget();
            }
        }.start();
    }

    // 显示拨打电话弹窗
    private void showDialTelDialog() {
        // A new dialog is built on every call so its text shows the current mStrTelNumber.
        initDialTelDialog();
        mOperateDialog.show();
    }

    // 隐藏对话框
    private void hideDialTelDialog() {
        if (mOperateDialog.isShowing()) {
            mOperateDialog.dismiss();
        }
    }

    // 初始化操作框
    private void initDialTelDialog() {
        WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(this);
        View mViewOperateLayout = LayoutInflater.from(this).inflate(R.layout.simple_tip_dialog, null);
        TextView textView = (TextView) mViewOperateLayout.findViewById(R.id.tv_tip_content);
        textView.setText("是否拨打客服电话:" + mStrTelNumber);
        builder.setTitle("提示信息");
        // 设置你的操作事项
        builder.setContentView(mViewOperateLayout);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL starts the call directly instead of opening the dialer; Android
                // requires the CALL_PHONE permission for it.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mStrTelNumber));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        mOperateDialog = builder.create();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here.
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 使用Zip进行解压缩
     */
    public static final String decompress(byte[] compressed) {
        // Returns the text of the first ZIP entry only, or null when the input is null or reading
        // fails with an IOException.
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        if (compressed == null) {
            return null;
        }
        String decompressed = null;
        ZipInputStream zip = null;
        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(compressed);
            zip = new ZipInputStream(in);
            // Positions the stream at the first entry; later entries are never read.
            zip.getNextEntry();
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = zip.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            // Bytes become text in the platform default charset, whereas gunzip uses UTF-8.
            decompressed = out.toString();
        } catch (IOException e) {
        } finally {
            // Each close has its own try, so a failure closing one stream still lets the others
            // close.
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        return decompressed;
    }

    /**
     * Treats the input as Base64 text, decodes it to gzip bytes, inflates them and returns the
     * result as a UTF-8 string; returns null for null input or on IOException. Only IOException is
     * caught, so other exceptions from decoding reach the caller.
     */
    public static String gunzip(String compressedParam) {
        if (compressedParam == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = null;
        GZIPInputStream gunzip = null;
        String decompressed = null;
        try {
            //base64解码
            byte[] compressed = Base64.decode(compressedParam, Base64.DEFAULT);
            //字节转为输入流
            in = new ByteArrayInputStream(compressed);
            gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            // Copies inflated bytes in 1024-byte chunks until read returns -1 at end of stream.
            while ((offset = gunzip.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            decompressed = out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (gunzip != null) {
                    gunzip.close();
                }

            } catch (IOException e) {

            }
            try {
                if (in != null) {
                    in.close();
                }

            } catch (IOException e) {

            }
            try {
                out.close();
            } catch (IOException e) {

            }
        }
        return decompressed;
    }

    //客服分区数据适配器
    public class TWCusServiceAdapter<T> extends BaseArrayListAdapter<T> {
        /**
         * Caches one inflated row view per list position; a position always gets back the same
         * view object, and the convertView passed in by the list is not reused.
         */
        private SparseArray<View> mMap = new SparseArray<View>();

        private Handler mHandler;

        public TWCusServiceAdapter(Context context, ArrayList<T> mAppList, Handler handler) {
            super(context, mAppList);
            mHandler = handler;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder = null;
            if (null == mMap.get(position)) {
                holder = new ViewHolder();
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_trade_cus_service_list, null);
                holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.tv_cus_department = (TextView) convertView.findViewById(R.id.tv_cus_department);
                holder.tv_cus_name = (TextView) convertView.findViewById(R.id.tv_cus_name);
                holder.tv_cus_tel = (TextView) convertView.findViewById(R.id.tv_cus_tel);
                holder.tw_btn_tel = (Button) convertView.findViewById(R.id.tw_btn_tel);
                holder.tv_cus_fax = (TextView) convertView.findViewById(R.id.tv_cus_fax);
                holder.tv_cus_eamils = (TextView) convertView.findViewById(R.id.tv_cus_eamils);
                holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                convertView.setTag(holder);
                mMap.put(position, convertView);
            } else {
                convertView = mMap.get(position);
                holder = (ViewHolder) convertView.getTag();
            }

            // Items are cast to Map<String, String>; the activity fills the adapter with rows from
            // the DATAS list.
            Map<String, String> map = (Map<String, String>) getItem(position);

            if (map != null) {
                if (UtilMap.mapContainName(map, "PHOTO")) {
                    // The photo field is layered: Base64 text of gzip data whose inflated text is
                    // itself Base64 for the image bytes, hence gunzip followed by a second Base64
                    // decode.
                    String photo = map.get("PHOTO").toString().trim();
                    //转换成字节进行base64解码
                    try {
                        byte[] bytes = Base64.decode(photo, Base64.DEFAULT);
                        //获取服务器瘦身后的数据
                        String str = gunzip(photo);
                        try {
                            byte[] imageBytes = Base64.decode(str, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            holder.iv_photo.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Missing keys leave the field unchanged, so a cached row view keeps the text it
                // last showed for that position.
                if (UtilMap.mapContainName(map, "USER_DEP")) {
                    holder.tv_cus_department.setText(map.get("USER_DEP").trim());
                }

                if (UtilMap.mapContainName(map, "USER_NAME")) {
                    holder.tv_cus_name.setText(map.get("USER_NAME"));
                }

                if (UtilMap.mapContainName(map, "USER_TEL")) {
                    holder.tv_cus_tel.setText(map.get("USER_TEL"));
                    // The number is stored as the view's tag so the shared click code can read it
                    // back with getTag.
                    holder.tv_cus_tel.setTag(map.get("USER_TEL"));
                    holder.tv_cus_tel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Posts message 2 with the number; handlerMsg shows the confirmation
                            // dialog on the main thread.
                            Message msg = mHandler.obtainMessage(2);
                            msg.obj = v.getTag();
                            msg.sendToTarget();
                        }
                    });

                    // The call button carries the same number and posts the same message as the
                    // number text.
                    holder.tw_btn_tel.setTag(map.get("USER_TEL"));
                    holder.tw_btn_tel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message msg = mHandler.obtainMessage(2);
                            msg.obj = v.getTag();
                            msg.sendToTarget();
                        }
                    });
                }

                if (UtilMap.mapContainName(map, "USER_FAX")) {
                    holder.tv_cus_fax.setText(map.get("USER_FAX"));
                }

                if (UtilMap.mapContainName(map, "USER_MAIL")) {
                    holder.tv_cus_eamils.setText(map.get("USER_MAIL"));
                }

                if (UtilMap.mapContainName(map, "REMARK")) {
                    holder.tv_remark.setText("备注：" + map.get("REMARK"));
                }
                // Logs the REMARK value for every row at error level, including rows without a
                // REMARK.
                Log.e(TAG, String.valueOf(map.get("REMARK")) + "!!!");
            }
            return convertView;
        }

        /**
         * Holds the row's widgets; it is stored as the row view's tag and read back when the
         * cached view is reused.
         */
        public class ViewHolder {
            ImageView iv_photo;
            TextView tv_cus_department;
            TextView tv_cus_name;
            TextView tv_cus_tel;
            Button tw_btn_tel;
            TextView tv_cus_fax;
            TextView tv_cus_eamils;
            TextView tv_remark;
        }
    }
}
