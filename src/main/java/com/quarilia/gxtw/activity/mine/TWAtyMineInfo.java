/*
 * The activity shows the signed-in user's account page: the avatar, the nickname and whether a
 * trade id is set, with rows that open the nickname, password, gesture-lock and trade-id screens.
 * To change the avatar, editPortrait opens a popup that starts the camera or the album.
 * onActivityResult sends either result to cropPhoto, and the crop comes back as a bitmap that is
 * saved, encoded and uploaded by UploadPhotoAsyncTask. On success the returned PHOTO URL goes into
 * ATradeApp.USER_INFO and preferences, and the avatar is reloaded from it. Logging out clears the
 * same static USER_INFO and its preference keys. initTask needs the views and mBitmapUtils that
 * initView creates.
 */
package com.quarilia.gxtw.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.file.FileHelper;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.patternlock.TWAtyPatternLock;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.commons.AtyBaseMenu;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.circleimageview.CircleImage;
import com.lidroid.xutils.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的 个人信息界面
 * 
 */
public class TWAtyMineInfo extends AtyBaseMenu implements ConstantsGxtw {
	/**
	 * Tag used by every Log.e call in this activity, including the inner upload task.
	 */
	private final static String TAG = Log
			.makeTag(TWAtyMineInfo.class, true);
	private ImageButton mIbtnBack;  // 标题栏 >> 返回按钮
	private TextView mTvTitle; // 标题栏 >> 标题

	/**
	 * 编辑用户 头像
	 */
	private CircleImage mImgEditPortrait; // 头像
	private LinearLayout mLayoutModifyNickName; // 修改昵称
	private LinearLayout layout_change_pswd; // 修改密码
	private LinearLayout mLayoutPatternLock;   //手势加密
	private LinearLayout layout_trade_id_info;   //交易编号

	private Button mBtnExitLogin; // 退出当前用户 登录

	/**
	 * Static, and only assigned in initView (external storage root plus a separator), so
	 * savePicToLocal must run after initView; path + "head.jpg" is the same file the camera writes
	 * to.
	 */
	private static String path ; // sd路径
	/**
	 * Last bitmap taken from the crop result; it is saved, uploaded and shown on the avatar view.
	 */
	private Bitmap head; // 头像Bitmap
	private BitmapUtils mBitmapUtils;

	private TextView tv_nick_name; //昵称
	private TextView tv_trade_id_info; //交易编号

	/**
	 * Kept so uploadPhoto can see whether an upload is still running; an AsyncTask runs only once,
	 * so a finished one is replaced.
	 */
	private UploadPhotoAsyncTask mUploadPhotoAsyncTask;

	@Override
	protected void onCreatOverride(Bundle savedInstanceState) {

	}

	@Override
	protected void initView() {
		// Inherited handler, used in onPostExecute to report a failed avatar upload.
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		// 标题栏 >> 返回按钮
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		// 标题栏 >> 标题
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("我的账户");
		// 头像
		mImgEditPortrait = (CircleImage) findViewById(R.id.image_edit_portrait);
		mImgEditPortrait.setOnClickListener(this);
		// 手势密码设置
		mLayoutPatternLock = (LinearLayout) findViewById(R.id.layout_pattern_lock);
		mLayoutPatternLock.setOnClickListener(this);

		// 退出登录
		mBtnExitLogin = (Button) findViewById(R.id.btn_tw_exit_login);
		mBtnExitLogin.setOnClickListener(this);

		mLayoutModifyNickName = (LinearLayout) findViewById(R.id.layout_modify_nick_name);
		mLayoutModifyNickName.setOnClickListener(this);

		layout_change_pswd = (LinearLayout) findViewById(R.id.layout_change_pswd);
		layout_change_pswd.setOnClickListener(this);

		// Written here and read later by savePicToLocal when a cropped avatar is saved.
		path = Environment.getExternalStorageDirectory().getPath()+File.separator;
		Log.e(TAG, "path:"+path);

		layout_trade_id_info = (LinearLayout) findViewById(R.id.layout_trade_id_info);
		layout_trade_id_info.setOnClickListener(this);

		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_trade_id_info = (TextView) findViewById(R.id.tv_trade_id_info);

		//  --------------------------------  xUtils 加载网络图片
		mBitmapUtils = new BitmapUtils(this);
		// 加载网络图片时显示的默认图片
		mBitmapUtils.configDefaultLoadingImage(getResources().getDrawable(R.drawable.default_user_icon));
		// 加载网络图片失败的默认图片
		mBitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.default_user_icon));
		//  --------------------------------
	}

	/**
	 * Avatar and nickname are filled only when a user name is present; the trade-id label shows
	 * "已设置" for a non-null, non-empty trade id and "未设置" otherwise.
	 */
	@Override
	protected void initTask() {
		if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
			// Loads the URL asynchronously; while it loads, or if it fails, the default icon set
			// in initView is shown.
			mBitmapUtils.display(mImgEditPortrait, ATradeApp.USER_INFO.getTxUrl());
			tv_nick_name.setText(ATradeApp.USER_INFO.getNickName());
		}
		if(ATradeApp.USER_INFO.getTradeId()!=null&&!"".equals(ATradeApp.USER_INFO.getTradeId())){
			tv_trade_id_info.setText("已设置");
		}else{
			tv_trade_id_info.setText("未设置");
		}
	}

	/* 请求状态码 */
	private static final int IMAGE_REQUEST_CODE = 1;	// 从 相册 选图
	/**
	 * The three request codes tell onActivityResult which activity returned; album and camera both
	 * lead into cropPhoto, whose result comes back under RESULT_REQUEST_CODE.
	 */
	private static final int CAMERA_REQUEST_CODE = 2;	// 从 相机 拍摄
	private static final int RESULT_REQUEST_CODE = 3;	// 裁剪结果

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The album returns a content URI in data, which goes straight to the crop step.
				cropPhoto(data.getData());
			}
			break;
		case CAMERA_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The camera result intent is not read: the picture was written to this fixed file
				// through EXTRA_OUTPUT in editPortrait, so this file is what gets cropped.
				File tempFile = new File(
						Environment.getExternalStorageDirectory() + "/head.jpg");
				cropPhoto(Uri.fromFile(tempFile));
			}
			break;
		case RESULT_REQUEST_CODE:
			// This branch tests data instead of resultCode; the bitmap sits in the "data" extra
			// because cropPhoto asks for return-data.
			if (data != null) {
				Bundle extras = data.getExtras();
					head = extras.getParcelable("data");
				if (head != null) {
					// 将头像保存到本地
					File tempFilePng =  FileHelper.saveBitmapFile(head);
					// 上传图片
					try {
						// The saved bitmap file is read as a string and URL-encoded as UTF-8, then
						// sent with the user name and password index. Any exception from reading
						// or encoding is printed and the upload is skipped, while the local save
						// and the view update below still run.
						uploadPhoto(ATradeApp.USER_INFO.getUserName(),
								ATradeApp.USER_INFO.getPwdIndex(), URLEncoder.encode(FileHelper.file2String(tempFilePng),"UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
 				// Writes the cropped bitmap as a JPEG over path + "head.jpg", which replaces the
 				// camera's full-size capture.
 				savePicToLocal(head);
					try {
					   // Copies the same file content into a second file on external storage;
					   // failures are printed only.
					   FileHelper.string2File(FileHelper.file2String(tempFilePng),
								Environment.getExternalStorageDirectory()+"/temp1111112.png");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 将头像设置在 头像控件上
					mImgEditPortrait.setImageBitmap(head);
				}
			}
			break;
		}

		// Called after the local handling, so the base class also receives every result.
		super.onActivityResult(requestCode, resultCode, data);
	}


		/**
         * 将字符串内容写入本地文件
         * @param imgContent
         */
		 private void savePicToLocal1(String imgContent) {
			 File file = new File(Environment.getExternalStorageDirectory()+"/temp111111.png");
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(imgContent.getBytes("UTF-8"));
				OutputStream out = null;
			 try {
				 out = new FileOutputStream(file);
				 // Copies the UTF-8 bytes of the string into the file in chunks of at most 8192
				 // bytes until read returns -1.
				 byte[] buf = new byte[8192];
				 int len = 0;
				 while ((len = in.read(buf, 0, 8192)) != -1) {
					 out.write(buf, 0, len);
				 }
			 } catch (FileNotFoundException e) {
				 e.printStackTrace();
			 } catch (IOException e) {
				 e.printStackTrace();
			 } finally {
				 try {
					 out.close();
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
				 try {
					 in.close();
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
			 }
		 }catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		 }

	/**
	 * 裁剪图片
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// With return-data the crop activity puts a 150x150 (1:1) bitmap into the result extras
		// instead of writing a file, which is why the RESULT_REQUEST_CODE branch reads extras.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Returns without doing anything when external storage is not mounted. A FileNotFoundException
	 * is printed, and the stream is flushed and closed only if it was opened.
	 */
	private void savePicToLocal(Bitmap bm) {
		String state = Environment.getExternalStorageState();
		// 如果未安装SD卡 ，结束方法
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		// 如果文件夹不存在，创建文件夹
		File savePath = new File(path);
		// mkdirs is harmless when the directory already exists.
		savePath.mkdirs();
		FileOutputStream fos = null;
		String fileName =  path+"head.jpg";

		try {
			fos = new FileOutputStream(fileName);
			// Quality 100 is the highest JPEG quality.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Routes clicks by view id; only the ids registered in initView reach here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back: // 标题栏 返回按钮
			onBackPressed();
			break;
		case R.id.image_edit_portrait: // 头像
			editPortrait();
			break;
		case R.id.layout_pattern_lock: // 手势密码设置
			forward(TWAtyPatternLock.class, false);
			break;
			case R.id.layout_modify_nick_name: //修改昵称
				forward(TWAtyChangeNickName.class, false);
			break;
			case R.id.layout_change_pswd: //修改密码
			forward(TWAtyChangePswd.class, false);
			break;
			case R.id.layout_trade_id_info: //设置交易编号
			forward(TWAtyTradeIdSettings.class, false);
			break;
		case R.id.btn_tw_exit_login: // 退出当前账号，清除用户信息数据
			// Each USER_INFO field is cleared together with its matching preference key, so the
			// account is not restored from preferences later.
			ATradeApp.USER_INFO.setUserName(null);
			UtilPreferences.removeKey(this, "username");
			ATradeApp.USER_INFO.setNickName(null);
			UtilPreferences.removeKey(this, "nickname");
			ATradeApp.USER_INFO.setUserNum(null);
			UtilPreferences.removeKey(this, "usernum");
			ATradeApp.USER_INFO.setTradeId(null);
			UtilPreferences.removeKey(this, "tradeId");
			ATradeApp.USER_INFO.setPwdOriginal(null);
			UtilPreferences.removeKey(this, "pwdoriginal");
			ATradeApp.USER_INFO.setPwdIndex(null);
			UtilPreferences.removeKey(this, "pwdindex");
			ATradeApp.USER_INFO.setTxUrl(null);
			UtilPreferences.removeKey(this, "txurl");
			// The current trade id is only cleared in memory; no preference key is removed for it.
			ATradeApp.USER_INFO.setCurrentTradeId(null);
			ATradeApp.isActive=false;
			// The stored gesture pattern is cleared along with the account before returning to the
			// mine screen.
			PatternLockUtils.clearPattern(this);
			forward(TWAtyMine.class, true);
			break;
		}
	}
	

	@Override
	public int getButtonType() {
		return 4;
	}


	@Override
	public int getContentViewLayoutResId() {
		return R.layout.tw_mine_info;
	}

	/**
	 * 编辑（设置）用户头像
	 */
	private void editPortrait() {
		// Inflates a full-screen popup whose background alpha is set to 100 of 255, giving a
		// translucent mask. It has camera, album and cancel buttons, and each one dismisses the
		// popup after acting.
		View view = LayoutInflater.from(this).inflate(R.layout.tw_edit_portrait,
				null);
		// 背景遮罩
		view.getBackground().setAlpha(100);
		final PopupWindow pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		Button btnFromCamera = (Button) view.findViewById(R.id.btn_from_camera);
		btnFromCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用照相功能，并将拍摄照片保存到 head （临时文件）
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// EXTRA_OUTPUT makes the camera save its picture to head.jpg, the file the
				// CAMERA_REQUEST_CODE branch later crops.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "head.jpg")));
				// 启动
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
				pop.dismiss();
			}
		});

		Button btnFromAlbum = (Button) view.findViewById(R.id.btn_from_album);
		btnFromAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用相册，获取照片文件作为头像

				Intent intent = new Intent(Intent.ACTION_PICK, null);
				// Picks from the external image collection; the chosen item's URI comes back in
				// the result data.
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");

				startActivityForResult(intent, IMAGE_REQUEST_CODE);

				pop.dismiss();

			}
		});
		// 取消
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// An empty background drawable is set; on older Android versions PopupWindow needs a
		// background for touch and back-key dismissal to work.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);			// 不可单击外界
		pop.setAnimationStyle(R.style.PopupAnimation);
		// 设置从底部 弹出
		pop.showAtLocation((View) findViewById(R.id.layout_exit_login), Gravity.BOTTOM,
				0, 0);
		// Refreshes the popup after it is shown.
		pop.update();
	}


	/**
	 * 上传头像 --- 进行网络请求
	 */
	private void uploadPhoto(String strCode, String strPwdIndex, String pic) {

		// Created lazily on the first upload.
		if (mUploadPhotoAsyncTask == null) {
			mUploadPhotoAsyncTask = new UploadPhotoAsyncTask();
		}

		// PENDING runs the task. RUNNING logs and drops the new request, so a second crop made
		// during an upload is not sent. FINISHED needs a new task because execute may be called
		// only once per AsyncTask.
		if (mUploadPhotoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mUploadPhotoAsyncTask.execute(strCode, strPwdIndex, pic);
		} else if (mUploadPhotoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在查询资讯类别");
		} else if (mUploadPhotoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mUploadPhotoAsyncTask = new UploadPhotoAsyncTask();
			mUploadPhotoAsyncTask.execute(strCode, strPwdIndex, pic);
		}

	}

	/**
	 * 上传头像
	 *
	 */
	public class UploadPhotoAsyncTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		/**
		 * Shows the progress dialog on the UI thread before the request starts; onPostExecute
		 * dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UtilDialog.showProgressDialog(TWAtyMineInfo.this);
		}

		/**
		 * params arrive in uploadPhoto's order: user name, password index, encoded picture. The
		 * result is never null: a null from modifyAvatar gives a new empty map, and an exception
		 * leaves the initial empty map.
		 */
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			UserAdapter mUserAdapter = new UserAdapter();

			Map<String, String> mapParam = new HashMap<String, String>();
			// 用户名
			mapParam.put("CODE", params[0]);
			// 用户密码
			mapParam.put("PWDINDEX", params[1]);
			// 头像
			mapParam.put("PIC", params[2]);
			try {

				if ((map = mUserAdapter.modifyAvatar(mapParam)) != null) {
					return map;
				}
				return new HashMap<String, Object>();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}
		/**
		 * Runs on the UI thread. On success the server's PHOTO URL is stored in memory and in
		 * preferences and the avatar is reloaded from it; otherwise the result goes to the error
		 * handler.
		 */
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			UtilDialog.dissProgressDialog();
			Log.e(TAG, "上传头像结果：" + result);
			if (result != null) {
				if (UtilCommon.isSuccessful(result)) {
					ATradeApp.USER_INFO.setTxUrl(result.get("PHOTO").toString());
					UtilPreferences.putString(TWAtyMineInfo.this,"txurl",result.get("PHOTO").toString());
					mBitmapUtils.display(mImgEditPortrait, ATradeApp.USER_INFO.getTxUrl());
				} else {
					mUtilHandleErrorMsg.setCallback(null, TWAtyMineInfo.this, result,
							true);
				}
			}

		}
	}
}
