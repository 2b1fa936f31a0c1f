/*
 * Activity shown when an account is not bound. It gives its layout to the AtyBaseMenu base class,
 * sets the screen title, and closes itself when the redirect button is tapped. The back button id
 * is routed to onBackPressed.
 */
package com.quarilia.gxtw.activity.service;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.AtyBaseMenu;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

/**
 * 未绑定账号
 */
public class TWAtyNonBindAccount extends AtyBaseMenu implements ConstantsGxtw {

    private final static String TAG = Log.makeTag(TWAtyNonBindAccount.class, true);

    public final static int LOGIN_SYSTEM = 100001;

	private TextView mTvTitle;
    private Button mBtnRedirect;

    @Override
    protected void onCreatOverride(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            case R.id.btn_tw_redirect:
                // Redirect only finishes this screen, so control returns to the activity beneath
                // it in the task.
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        // Both ids must exist in the layout from getContentViewLayoutResId. Otherwise findViewById
        // returns null and the next call throws.
        mTvTitle = (TextView)findViewById(R.id.tv_tw_title);
        mTvTitle.setText("服务");
        mBtnRedirect = (Button)findViewById(R.id.btn_tw_redirect);
        mBtnRedirect.setOnClickListener(this);
    }

    @Override
    protected void initTask() {
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.tw_activity_not_bind_account;
    }

    @Override
    public int getButtonType() {
        return 1;
    }

}
