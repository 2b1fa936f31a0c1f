/*
 * A numeric keyboard panel that starts hidden and wraps a CustomKeyboard child and a hint line. It
 * hides itself when the hide area is tapped or when the child reports OK. Callers set a CallBack,
 * then call showKeyboard with an EditText and a price map. registerInputView then picks the key
 * layout and hint text from the mode flag and binds the EditText to the keyboard.
 */
package com.quarilia.gxtw.commons.customnumkeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.gxtw.R;

import java.util.Map;

public class CustomKeyboardView extends LinearLayout implements CustomKeyboard.KeyboardListener {

	private CustomKeyboard keyboard;
	private RelativeLayout hide;
	private TextView tv_kb_price_limit_up_down;
	/**
	 * Notified when the panel is shown, and when it is hidden by the hide area, by hideKeyboard or
	 * by the keyboard's OK result.
	 */
	public interface CallBack {
		void onShowKeyboard();

		void onHideKeyboard();
	}
	private CallBack mCallBack;

	/**
	 * This constructor does not call init, so the keyboard, hint and hide views are not set up
	 * here.
	 */
	public CustomKeyboardView(Context context) {
		super(context);
	}

	public CustomKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Inflates the layout into this view and starts it as GONE. Registering this view as listener
	 * is what routes the keyboard's OK key to onOKResult.
	 */
	private void init() {
		inflate(getContext(), R.layout.view_custom_keyborad, this);
		setVisibility(GONE);
		keyboard = (CustomKeyboard) findViewById(R.id.keyboard);
		keyboard.setKeyboardListener(this);
		tv_kb_price_limit_up_down = (TextView) findViewById(R.id.tv_kb_price_limit_up_down);
		hide = (RelativeLayout) findViewById(R.id.hide);
		hide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});

	}


	public void setmCallBack(CustomKeyboardView.CallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Mode 0 shows the limit-up and limit-down prices from LIMITUP and LIMITDOWN. Mode 1 shows a
	 * maximum quantity chosen by FLAT and sideStatus. Then it loads the matching key layout and
	 * binds the EditText with the same map.
	 */
	public void registerInputView(Context context,EditText editText,int isnumkeyboard, Map<String, String> priceList, int sideStatus) {
		if(isnumkeyboard==0){
			tv_kb_price_limit_up_down.setText("涨停：" + priceList.get("LIMITUP") + "，跌停：" + priceList.get("LIMITDOWN"));
			}else if(isnumkeyboard==1){
			
				// In mode 1 the map must hold FLAT. For B and E the hint changes only if the
				// side's key is present and non-null; otherwise the previous text stays. For
				// example, FLAT "E" with sideStatus 1 shows CBUYNUM.
				if((priceList.get("FLAT").equals("A"))){
					tv_kb_price_limit_up_down.setText("最大可订立量：" + priceList.get("MAXNUM"));
			   }else if((priceList.get("FLAT").equals("B"))){
				// sideStatus 0 reads the SALENUM key and 1 reads BUYNUM; any other value leaves
				// the hint unchanged.
				if(sideStatus==0){
					if(priceList.containsKey("SALENUM") && priceList.get("SALENUM") != null){
				tv_kb_price_limit_up_down.setText("最大可变更量：" + priceList.get("SALENUM"));
			       }
				}else if(1 == sideStatus){
					if(priceList.containsKey("BUYNUM")&& priceList.get("BUYNUM") != null){
				tv_kb_price_limit_up_down.setText("最大可变更量：" + priceList.get("BUYNUM"));
					  }
				}
			   }else if((priceList.get("FLAT").equals("E"))){
			if(sideStatus==0){
				if(priceList.containsKey("CSALENUM") && priceList.get("CSALENUM") != null){
					
				tv_kb_price_limit_up_down.setText("最大可变今量：" + priceList.get("CSALENUM"));
			       }
				}else if(1 == sideStatus){
					if(priceList.containsKey("CBUYNUM")&& priceList.get("CBUYNUM") != null){
					
				tv_kb_price_limit_up_down.setText("最大可变今量：" + priceList.get("CBUYNUM"));
					}
				}
			   }
			
			}
		
		// Mode 0 uses the full key layout and mode 1 the simple one. Other modes keep the layout
		// set earlier but still register the EditText.
		if (keyboard!=null){
			if(isnumkeyboard==0){
		Keyboard mKeyboard = new Keyboard(context, R.xml.keyboard);
		keyboard.setKeyboard(mKeyboard);
			}else if(isnumkeyboard==1){
				Keyboard mKeyboard = new Keyboard(context, R.xml.simple_keyboard);
				keyboard.setKeyboard(mKeyboard);
			}
			keyboard.registerTextView(editText, priceList);
		}

	}

	public void showKeyboard() {
		mCallBack.onShowKeyboard();
		setVisibility(VISIBLE);
	}
	/**
	 * Makes the panel visible first, then fills the hint and layout and binds the input.
	 */
	public void  showKeyboard(Context context,EditText editText,int isnumkeyboard, Map<String, String> priceList, int sideStatus){
		mCallBack.onShowKeyboard();
		setVisibility(VISIBLE);
		registerInputView( context, editText, isnumkeyboard, priceList, sideStatus);
		
	}

	/**
	 * Clears the keyboard's held content before hiding. onOKResult hides the panel without calling
	 * emptyContentStr.
	 */
	public void hideKeyboard() {
		if(mCallBack != null) {
			mCallBack.onHideKeyboard();
		}
		keyboard.emptyContentStr();
		setVisibility(GONE);
	}

	@Override
	public void onOKResult() {
		if(mCallBack != null) {
			mCallBack.onHideKeyboard();
		}
		setVisibility(GONE);
	}
}
