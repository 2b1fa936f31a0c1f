/*
 * Supplies the dialogs the base error handler shows when the server reports that the account has
 * logged in on another terminal. Both variants show the same message, and on confirm both remove
 * the same four preference keys. They differ in what they reset next: the single-argument one
 * clears the app login and pattern lock and opens the app login screen, while the one taking
 * errorShowType clears the trading session and opens the trading login screen.
 */
package com.quarilia.gxtw.commons;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogStandard;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.activity.mine.TWAtyLogin;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.activity.trade.TWAtyTradeLogin;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

/**
 * 处理返回码
 */
public class UtilTwHandleErrorMsg extends UtilHandleErrorMsg implements ConstantsResult,ConstantsGxtw{

    @Override
    protected WidgetCustomDialogStandard createDialog(final Context context) {
        WidgetCustomDialogStandard.Builder customBuilder = new WidgetCustomDialogStandard.Builder(
                context);
        customBuilder.setMessage("当前用户在其他终端登录");
        customBuilder.setTitle("信息提示");
        customBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the login state is reset and the login
                        // screen opens.
                        dialog.dismiss();
                        // 跳入缺省页 登录
                        UtilPreferences.removeKey(context, "pwdoriginal");
                        UtilPreferences.removeKey(context, "username");
                        UtilPreferences.removeKey(context, "pwdindex");
                        UtilPreferences.removeKey(context, "txurl");
						ATradeApp.USER_INFO.setUserName(null);
						ATradeApp.USER_INFO.setPwdIndex(null);
						ATradeApp.USER_INFO.setTxUrl(null);
						// The gesture pattern is cleared too, so it does not carry over to the
						// next account.
						PatternLockUtils.clearPattern(context);
                        Intent intent = new Intent();
                        intent.setClass(context, TWAtyLogin.class);
                        context.startActivity(intent);
                    }
                });

        return customBuilder.create();
    }

    @Override
    protected WidgetCustomDialogStandard createDialog(final Context context,int errorShowType) {
        WidgetCustomDialogStandard.Builder customBuilder = new WidgetCustomDialogStandard.Builder(
                context);
        customBuilder.setMessage("当前用户在其他终端登录");
        customBuilder.setTitle("信息提示");
        customBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 跳入缺省页 登录
                        UtilPreferences.removeKey(context, "pwdoriginal");
                        UtilPreferences.removeKey(context, "username");
                        UtilPreferences.removeKey(context, "pwdindex");
                        UtilPreferences.removeKey(context, "txurl");

						// 清空交易参数信息
						ATradeApp.TRADE_USER_INFO.setSessionID(null);
						ATradeApp.TRADE_USER_INFO.setPwdIndex(null);
						ATradeApp.TRADE_USER_INFO.setUserName(null);
						ATradeApp.TRADE_USER_INFO.setTraderId(null);
						ATradeApp.TRADE_USER_INFO.setPswd(null);

                        Intent intent = new Intent();
                        intent.setClass(context, TWAtyTradeLogin.class);
                        context.startActivity(intent);
                    }
                });

        return customBuilder.create();
    }

}
