/*
 * Gives support-library fragments a shared base: onCreate stores the host activity in mContext and
 * then calls the subclass hook childInit. Each setUserVisibleHint call records visibility in
 * isFragmentVisible and routes to onFragmentVisible or onFragmentInvisible. The visible path first
 * hides an open soft keyboard and then calls lazyLoadData, so subclasses load their data when the
 * page is shown. Helpers cover toasts, a one-button message dialog built through a reused
 * mbuilder, reading the MSG field of result maps, delayed keyboard showing, keyboard hiding and a
 * deduplicated SUBNO list.
 */
package com.quarilia.commons.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.commons.util.string.UtilString;
import com.quarilia.commons.util.toast.UtilToast;
import com.quarilia.commons.widget.dialog.WidgetCommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract public class FragmentBase extends Fragment implements ConstantsResult {

    /**
     * Static, so subclasses share it; makeTag with true yields the simple name "FragmentBase",
     * which keeps Log.e from dropping messages for an empty tag.
     */
    protected static final String TAG = Log.makeTag(FragmentBase.class,true);

    /**
     * Null until onCreate runs, which is why onFragmentVisible checks it before touching the input
     * method service.
     */
    protected Context mContext;

    protected boolean isViewPrepared; // 标识fragment视图已经初始化完毕

    protected boolean isFragmentVisible; // 标识Fragment是否可见

    protected UtilHandleErrorMsg mUtilHandleErrorMsg;

    protected WidgetCommonDialog.Builder mbuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is assigned before childInit so subclasses can use it inside that hook.
        mContext = getActivity();
        childInit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reads back the hint that super just stored; every call, even with an unchanged value,
        // fires one of the two callbacks.
        if (getUserVisibleHint()) {
            isFragmentVisible = true;
            onFragmentVisible();
        } else {
            isFragmentVisible = false;
            onFragmentInvisible();
        }
    }

    /**
     * Called once per onCreate, after mContext is set.
     */
    protected abstract void childInit();

    @SuppressWarnings("unchecked")
    public List<Map<String, String>> getSubno(List<Map<String, String>> mList) {
        List<Map<String, String>> mapList = new ArrayList<>();
        List<String> listSubno = new ArrayList<>();
        String SUBNO = "";
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                SUBNO = mList.get(i).get("SUBNO");
                if (SUBNO != null && !"".equals(SUBNO)) {
                    // Padding makes "3" and "03" the same string, so the set below merges them.
                    if (SUBNO.length() == 1) {
                        SUBNO = "0" + SUBNO;
                    }
                    listSubno.add(SUBNO);
                }
            }
            // HashSet removes duplicates but defines no iteration order, so the entries after "全部"
            // may come in any order.
            HashSet h = new HashSet(listSubno);
            Iterator iterator = h.iterator();
            while (iterator.hasNext()) {
                Map<String, String> mapMap = new HashMap<>();
                mapMap.put("SUBNO", (String) iterator.next());
                mapList.add(mapMap);
            }
            Map<String, String> mapMap = new HashMap<>();
            mapMap.put("SUBNO", "全部");
            // Inserting at index 0 keeps "全部" first regardless of the set order.
            mapList.add(0, mapMap);
        }
        return mapList;
    }

    /**
     * Runs on every switch to visible, so it may run many times per fragment and should tolerate
     * repeats.
     */
    protected abstract void lazyLoadData();

    public void onFragmentVisible() {
        // 页面可见时关闭已弹出的输入法
        if (mContext != null) {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides only when the service is active and the activity has a focused view with a
            // window token; mContext is cast to Activity, as it was set from getActivity.
            if (imm.isActive() && ((Activity) mContext).getCurrentFocus() != null
                    && ((Activity) mContext).getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Called even when mContext is null and the keyboard step was skipped.
        lazyLoadData();
    }

    public void onFragmentInvisible() {

    }

    protected static boolean isNetworkAvailable(Context context) {
        return UtilCommon.isNetworkAvailable(context);
    }

    protected void showToast(int resId) {
        // getActivity returns null when the fragment is not attached; the toast is then dropped
        // silently.
        if (getActivity() != null)
            UtilToast.show(getActivity(), resId, Toast.LENGTH_SHORT);
    }

    protected void showToast(String text) {
        if (getActivity() != null) {
            UtilToast.show(getActivity(), text, Toast.LENGTH_SHORT);
        }
    }
    protected void myDialog(Context context, String txt) {
        // The builder is made once with the first context passed and then reused, so later calls
        // with another context still build dialogs from that first builder; each call resets the
        // message and the "确定" button, which only dismisses the dialog.
        if (mbuilder == null)
            mbuilder = new WidgetCommonDialog.Builder(context);
        mbuilder.setMessage(txt).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        WidgetCommonDialog dialog = mbuilder.create(false);
        dialog.show();

    }

    /**
     * 取结果数据中的 MSG 字段.
     *
     * @param mapDatas
     *            结果
     * @param defaultMsg
     *            MSG 字段内容为空白时返回此默认信息
     * @return 如果mapDatas有非空白的 MSG 字段，则返回 MSG 字段内容；MSG 字段为空白则返回 defaultMsg；
     *         mapDatas 为空或没有 MSG 字段则返回空字符串
     */
    protected String getResultMsg(Map<String, Object> mapDatas, String defaultMsg) {
        if (null == mapDatas || mapDatas.equals("") || mapDatas.get(RESULTS_NAME_MSG) == null) {
            return "";
        } else {
            // The MSG value is converted with toString, so non-string values also work. For
            // example, MSG "  " with defaultMsg "失败" returns "失败", while MSG "ok" returns "ok".
            if (!UtilString.isBlank(mapDatas.get(RESULTS_NAME_MSG).toString()))
                defaultMsg = mapDatas.get(RESULTS_NAME_MSG).toString();
            return defaultMsg;
        }
    }
    /**
     * 弹出软键盘
     */
    public void showWindowSoftInput(final View view){
        // Nothing is scheduled when the fragment is detached at call time; otherwise a Handler
        // bound to the calling thread's looper runs the task after 100 ms.
        if (getActivity() != null){
            //延时弹出键盘
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //获取InputManager服务实例
                    Activity activity = getActivity();
                    // The fragment may detach during the 100 ms delay, so the activity is fetched
                    // again and checked.
                    if (activity == null) {
                        return;
                    }
                    InputMethodManager inputMethodManager=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(view,InputMethodManager.SHOW_FORCED);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }, 100);
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideWindowSoftInput( ) {
        // Needs a focused view to supply the window token; without one it only logs an error under
        // TAG.
        if (getActivity() != null && getActivity().getCurrentFocus() != null){
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }else {
            Log.e(TAG,"隐藏键盘失败");
        }
    }
}
