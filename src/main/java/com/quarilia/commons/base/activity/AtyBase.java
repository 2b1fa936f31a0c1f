/*
 * Base activity that subclasses extend for common screen chores: opening another screen and
 * optionally closing this one, short toasts, a one-button message dialog and hiding the soft
 * keyboard. The dialog builder is created on the first myDialog call and kept in mbuilder, so
 * later calls reuse that one builder and set its message and button again.
 */
package com.quarilia.commons.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.commons.util.toast.UtilToast;
import com.quarilia.commons.widget.dialog.WidgetCommonDialog;

/**
 * Activity基类; FragmentBase is its Fragment twin and holds the same helpers.
 */
public abstract class AtyBase extends Activity {

    protected static final String TAG = Log.makeTag(AtyBase.class, true);

    protected UtilHandleErrorMsg mUtilHandleErrorMsg;

    /**
     * Built with the context of the first myDialog call; later calls keep that builder even when
     * they pass a different context.
     */
    protected WidgetCommonDialog.Builder mbuilder;

    /**
     * 跳转到 cls 页面
     * @param finish true 时关闭当前页面
     */
    protected void forward(Class<?> cls, boolean finish) {
        // The new page is started before finish runs, so with finish true this activity closes
        // only after the start request has been made.
        startActivity(new Intent(this, cls));
        if (finish) {
            finish();
        }
    }

    protected static boolean isNetworkAvailable(Context context) {
        return UtilCommon.isNetworkAvailable(context);
    }

    protected void showToast(int resId) {
        UtilToast.show(this, resId, Toast.LENGTH_SHORT);
    }

    protected void showToast(String text) {
        UtilToast.show(this, text, Toast.LENGTH_SHORT);
    }

    protected void myDialog(Context context, String txt) {
        if (mbuilder == null)
            mbuilder = new WidgetCommonDialog.Builder(context);
        // The positive button only dismisses the dialog; message and button are set again on each
        // call because the builder is shared.
        mbuilder.setMessage(txt).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mbuilder.create(false).show();
    }

    /**
     * 隐藏软键盘
     */
    protected void hideWindowSoftInput() {
        // Without a focused view there is no window token to hand over, so the keyboard is left as
        // it is and only an error is logged.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            Log.e(TAG, "隐藏键盘失败");
        }
    }
}
