/*
 * Complaint and suggestion form. onCreate starts GetAdviseTypeAsyncTask, which fills mListData
 * with the available types. Tapping the type field opens a popup list; picking a row stores its
 * TYPE code in mStrAdviseType and shows its NAME. Submit checks that person, phone and content are
 * non-empty, then runs SubmitAdviseAsyncTask with the chosen type, or "001" when none was picked.
 * On success it shows the server's MSG or a thank-you toast and moves to TWAtyMine. Both tasks
 * show a progress dialog while they run, and pass failed results to mUtilHandleErrorMsg.
 */
package com.quarilia.gxtw.activity.mine;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投诉建议
 * 
 */
public class TWAtyAdvise extends TWAtyBase implements OnClickListener,
		ConstantsGxtw {
	private static final String TAG = Log.makeTag(TWAtyAdvise.class, true);
	
	private ImageButton mIbtnBack; // 返回
	private TextView mTvTitle; // 标题名称

	private TextView tw_tv_advise_type;
	private Button btn_tw_submit;
	private EditText tw_tv_person;
	private EditText tw_tv_phone;
	private EditText tw_tv_content;

	private GetAdviseTypeAsyncTask mGetAdviseTypeAsyncTask;
	private SubmitAdviseAsyncTask mSubmitAdviseAsyncTask;
	
	/**
	 * Stays null until a row is picked in the popup; null makes submit use "001".
	 */
	private String mStrAdviseType;
	
	/**
	 * Null until the type request succeeds; until then tapping the type field opens nothing.
	 */
	private List<Map<String, Object>> mListData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_advise);
		
		// Must be set before either task's onPostExecute runs, since both pass failed results to
		// it.
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		// 返回上一个页面
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);

		// 设置标题
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("投诉建议");

		tw_tv_advise_type = (TextView) findViewById(R.id.tw_tv_advise_type);
		tw_tv_advise_type.setOnClickListener(this);
		btn_tw_submit = (Button) findViewById(R.id.btn_tw_submit);
		btn_tw_submit.setOnClickListener(this);
		tw_tv_person = (EditText) findViewById(R.id.tw_tv_person);
		tw_tv_phone = (EditText) findViewById(R.id.tw_tv_phone);
		tw_tv_content = (EditText) findViewById(R.id.tw_tv_content);
		// 获取建议类型
		getAdviseType();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_tw_submit:
				// Each field is trimmed first, so whitespace-only input counts as empty and only
				// triggers the toast.
				if("".equals(tw_tv_person.getText().toString().trim())
						|| "".equals(tw_tv_phone.getText().toString().trim())
						|| "".equals(tw_tv_content.getText().toString().trim())){
					showToast("信息填写不完整，请检查后重试!");
				}else if(mStrAdviseType != null){
					submitAdvise(mStrAdviseType, tw_tv_person.getText().toString().trim(), 
							tw_tv_phone.getText().toString().trim(), tw_tv_content.getText().toString().trim());
				}else{
					// 未选择类型时使用默认建议类型 001
					submitAdvise("001", tw_tv_person.getText().toString().trim(), 
							tw_tv_phone.getText().toString().trim(), tw_tv_content.getText().toString().trim());
				}
				
				break;
			case R.id.tw_tv_advise_type:
				// 投诉建议类型
				if(mListData != null)
					popupTypeSelect(v);
				break;
			case R.id.tw_ibtn_back:
				onBackPressed();
				break;
		}
	}

	/** 投诉建议类型 */
	private void popupTypeSelect(View v) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.tw_popup_problem_select, null);
		// 设置背景颜色变暗
		view.getBackground().setAlpha(100);
		// Fills the screen; the popup is made focusable later, before it is shown, so its list and
		// cancel button can be tapped.
		final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);

		// Binds the TYPE and NAME keys of each mListData row to the id and title views of the row
		// layout.
		SimpleAdapter adapter = new SimpleAdapter(this, mListData,
				R.layout.tw_problem_list_item, new String[]{"TYPE", "NAME"},
				new int[] { R.id.tw_problem_id, R.id.tw_problem_title });

		ListView lview = (ListView) view.findViewById(R.id.lview_problem_list);
		lview.setAdapter(adapter);
		lview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The position indexes mListData directly because the adapter was built on that
				// same list; the TYPE and NAME values must be non-null, or toString throws.
				mStrAdviseType = mListData.get(position).get("TYPE").toString();
				tw_tv_advise_type.setText(mListData.get(position).get("NAME").toString());
				
				pop.dismiss();

			}
		});


		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// 需要设置一下此参数，点击外边可消失
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		// 设置此参数获得焦点，否则无法点击
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		pop.update();

	}

	private void submitAdvise(String type, String userName, String userPhone,
			String userAdvise) {
		// An AsyncTask can be executed only once. A new task is made after FINISHED, and taps
		// while RUNNING are only logged, so one submit runs at a time.
		if (mSubmitAdviseAsyncTask == null)
			mSubmitAdviseAsyncTask = new SubmitAdviseAsyncTask();

		if (mSubmitAdviseAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mSubmitAdviseAsyncTask.execute(type, userName, userPhone,
					userAdvise);
		} else if (mSubmitAdviseAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在注册系统");
		} else if (mSubmitAdviseAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mSubmitAdviseAsyncTask = new SubmitAdviseAsyncTask();
			mSubmitAdviseAsyncTask.execute(type, userName, userPhone,
					userAdvise);
		}
	}
	
	/**
	 * Same single-run rule as submitAdvise, applied to the type request.
	 */
	private void getAdviseType() {
		if (mGetAdviseTypeAsyncTask == null)
			mGetAdviseTypeAsyncTask = new GetAdviseTypeAsyncTask();

		if (mGetAdviseTypeAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetAdviseTypeAsyncTask.execute();
		} else if (mGetAdviseTypeAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在注册系统");
		} else if (mGetAdviseTypeAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetAdviseTypeAsyncTask = new GetAdviseTypeAsyncTask();
			mGetAdviseTypeAsyncTask.execute();
		}
	}
	
	/**
	 * 获取投诉建议类型
	 * 
	 * 
	 */
	public class GetAdviseTypeAsyncTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Returned as an empty map when the adapter throws or returns null, so onPostExecute
			// receives a map in both cases.
			Map<String, Object> mapAdviseType = new HashMap<String, Object>();
			UserAdapter mUserAdapter = new UserAdapter();
			// Sent with no parameters.
			Map<String, String> mapParameter = new HashMap<String, String>();
			try {
				mapAdviseType = mUserAdapter.getAdviseType(mapParameter);
				if (mapAdviseType == null)
					mapAdviseType = new HashMap<String, Object>();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapAdviseType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 显示加载提示
			UtilDialog.showProgressDialog(TWAtyAdvise.this);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			// 隐藏加载提示
			UtilDialog.dissProgressDialog();

			if(result != null){
				if(UtilCommon.isSuccessful(result)){
					// Unchecked cast: DATAS is expected to be a list of maps, each with TYPE and
					// NAME keys.
					mListData = (List<Map<String, Object>>) result.get("DATAS");
				}else{
					mUtilHandleErrorMsg.setCallback(null,TWAtyAdvise.this,result, true);
				}
			}
		}
	}

	/**
	 * 提交投诉建议
	 * 
	 * 
	 */
	public class SubmitAdviseAsyncTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> mapSubmitAdvise = new HashMap<String, Object>();
			UserAdapter mUserAdapter = new UserAdapter();
			Map<String, String> mapParameter = new HashMap<String, String>();
			// The parameter order matches submitAdvise's execute call: type, person, phone,
			// content.
			mapParameter.put("TYPE", params[0]);
			mapParameter.put("PERSON", params[1]);
			mapParameter.put("PHONE", params[2]);
			mapParameter.put("CONTENT", params[3]);
			try {
				mapSubmitAdvise = mUserAdapter.submitAdvise(mapParameter);
				if (mapSubmitAdvise == null)
					mapSubmitAdvise = new HashMap<String, Object>();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapSubmitAdvise;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 显示加载提示
			UtilDialog.showProgressDialog(TWAtyAdvise.this);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			// 隐藏加载提示
			UtilDialog.dissProgressDialog();

			if(result != null){
				if(UtilCommon.isSuccessful(result)){
					
					// The server's own MSG is shown when present; otherwise a fixed thank-you text
					// is shown.
					if(result.containsKey("MSG")){
						showToast(result.get("MSG").toString());
					}else{
						showToast("谢谢您的反馈");
					}
					forward(TWAtyMine.class, true);
				}else{
					mUtilHandleErrorMsg.setCallback(null,TWAtyAdvise.this,result, true);
				}
			}
		}
	}
}
