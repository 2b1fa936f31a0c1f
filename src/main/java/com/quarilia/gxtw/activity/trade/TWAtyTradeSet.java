/*
 * Lets the user view and edit two stored trade defaults, saved in preferences under the keys
 * DEFAULT_ORDER_NUM and DEFAULT_CHANGE_NUM. onCreate binds the views and click listeners. onResume
 * reloads the stored values into the two fields each time the screen comes to the foreground. The
 * clear buttons only empty a field. Nothing is persisted until the save button writes both fields
 * and leaves the screen.
 */
package com.quarilia.gxtw.activity.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

/**
 * 交易设置
 */
public class TWAtyTradeSet extends TWAtyBase implements View.OnClickListener,ConstantsGxtw {

    private static final String TAG = Log.makeTag(TWAtyTradeSet.class, true);


    /*
     * Views
     */
    private Button btn_tw_submit;
    private Button btn_empty_default_num_input;
    private Button btn_empty_default_change_num_input;
    private EditText edit_default_num;
    private EditText edit_default_change_num;
    private ImageButton mIbtnBack;
    private TextView mTvTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_trade_set);

        // Fills the error-message helper field that the base class declares.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("交易设置");
        edit_default_num = (EditText) findViewById(R.id.edit_default_num);
        // Puts the cursor after whatever text the layout gives the field; onResume repeats this
        // after loading stored text.
        edit_default_num.setSelection(edit_default_num.getText().length());
        edit_default_change_num = (EditText) findViewById(R.id.edit_default_change_num);
        edit_default_change_num.setSelection(edit_default_change_num.getText().length());
        // The shared title bar's right-hand button (btn_right) acts as the save button, so here it
        // is relabelled and made visible.
        btn_tw_submit = (Button) findViewById(R.id.btn_right);
        btn_tw_submit.setText("保存");
        btn_tw_submit.setVisibility(View.VISIBLE);
        btn_tw_submit.setOnClickListener(this);
        btn_empty_default_num_input = (Button) findViewById(R.id.btn_empty_default_num_input);
        btn_empty_default_num_input.setOnClickListener(this);
        btn_empty_default_change_num_input = (Button) findViewById(R.id.btn_empty_default_change_num_input);
        btn_empty_default_change_num_input.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so saved values reappear when the user returns. A null means the
        // key was never saved or was removed by a blank save, and the field then keeps its current
        // text.
        if(UtilPreferences.getString(TWAtyTradeSet.this, "DEFAULT_ORDER_NUM")!=null) {
            edit_default_num.setText(UtilPreferences.getString(TWAtyTradeSet.this, "DEFAULT_ORDER_NUM"));
            // Cursor goes to the trimmed length; values are trimmed before being stored, so this
            // equals the full text length.
            edit_default_num.setSelection(edit_default_num.getText().toString().trim().length());
        }
        if(UtilPreferences.getString(TWAtyTradeSet.this, "DEFAULT_CHANGE_NUM")!=null) {
            edit_default_change_num.setText(UtilPreferences.getString(TWAtyTradeSet.this, "DEFAULT_CHANGE_NUM"));
            edit_default_change_num.setSelection(edit_default_change_num.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            // Clearing only changes the field on screen; the stored value remains until save is
            // pressed.
            case R.id.btn_empty_default_num_input:
                edit_default_num.setText("");
                break;
            case R.id.btn_empty_default_change_num_input:
                edit_default_change_num.setText("");
                break;
            case R.id.btn_right:
                // Whitespace-only input counts as blank and removes the key instead of storing an
                // empty string; for example "  " removes DEFAULT_ORDER_NUM, and the next onResume
                // leaves the field untouched.
                if(!"".equals(edit_default_num.getText().toString().trim())) {
                    UtilPreferences.putString(TWAtyTradeSet.this, "DEFAULT_ORDER_NUM", edit_default_num.getText().toString().trim());
                }else{
                    UtilPreferences.removeKey(TWAtyTradeSet.this,"DEFAULT_ORDER_NUM");
                }
                if(!"".equals(edit_default_change_num.getText().toString().trim())) {
                    UtilPreferences.putString(TWAtyTradeSet.this, "DEFAULT_CHANGE_NUM", edit_default_change_num.getText().toString().trim());
                }else{
                    UtilPreferences.removeKey(TWAtyTradeSet.this,"DEFAULT_CHANGE_NUM");
                }
                // Both keys are written or removed before the screen closes, so a save always
                // updates both values together.
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
