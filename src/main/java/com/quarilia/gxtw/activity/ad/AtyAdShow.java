/*
 * Shows an ad image that has already been stored on external storage, then counts down about four
 * seconds and moves to TWAtyNews. The user can leave earlier by tapping through to the ad's page
 * in AtyAdDetails or by skipping. The countdown is a chain of one-shot TimerTasks: each decrements
 * intLeftTime on the timer thread and posts the value to mHandler, which on the main thread either
 * leaves at zero or schedules the next task. stopTime breaks the chain, and every exit path calls
 * it first.
 */
package com.quarilia.gxtw.activity.ad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilia.commons.base.activity.AtyBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.news.TWAtyNews;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告显示界面
 */
public class AtyAdShow extends AtyBase {

    private static final String TAG = Log.makeTag(AtyAdShow.class, true);

    private ImageView mImageView;

    private Bitmap mBitmap;

    private String mSaveMessage;

    /**
     * Directory under the external storage root where ad images are looked up by file name.
     */
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_quarilia/";
    private String mPicUrl;

    private String ad_url;
    private String ad_title;
    private TextView tv_click_to_enter;
    private TextView tv_redirect_time_left;

    /**
     * Ticks left before leaving: starting at 4 with one tick per second, the messages carry 3, 2,
     * 1 and 0, and the screen leaves on 0, about four seconds after onResume.
     */
    private int intLeftTime = 4;

    private Timer timer = null;
    private TimerTask timerTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_show);

        tv_click_to_enter = (TextView) findViewById(R.id.tv_click_to_enter);
        tv_click_to_enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no click address the tap does nothing and the countdown keeps running.
                if (ad_url != null) {
                    // Stopping first keeps a pending tick from forwarding to the news screen after
                    // the details screen has been opened.
                    stopTime();
                    Intent intent = new Intent();
                    intent.putExtra("ad_url", ad_url);
                    intent.putExtra("ad_title", ad_title);
                    intent.setClass(AtyAdShow.this, AtyAdDetails.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
        tv_redirect_time_left = (TextView) findViewById(R.id.tv_redirect_time_left);
        tv_redirect_time_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopTime();
                forward(TWAtyNews.class, true);

            }
        });
        mImageView = (ImageView) findViewById(R.id.img_pic);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle mBundle = getIntent().getExtras();

        mPicUrl = mBundle.getString("pic_url");
        ad_url = mBundle.getString("pic_click_url");
        ad_title = mBundle.getString("title");

        // 图片存在
        if (new File(ALBUM_PATH + mPicUrl.substring(mPicUrl.lastIndexOf("/") + 1)).exists()) {
            String path = ALBUM_PATH + mPicUrl.substring(mPicUrl.lastIndexOf("/") + 1);
            Log.e(TAG, "加载图片地址：" + path);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            //将图片显示到ImageView中
            mImageView.setImageBitmap(bitmap);
        }
        // onResume can run many times; this check keeps a second countdown from being started
        // while one is running.
        if (timer == null) {
            startTime();
        }
    }

    /**
     * 开始计时
     */
    private void startTime() {
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                intLeftTime--;
                Message msg = Message.obtain();
                msg.arg1 = intLeftTime;
                mHandler.sendMessage(msg);
            }
        };
        // schedule with only a delay runs the task once; the handler arms the next second.
        timer.schedule(timerTask, 1000);

    }

    /**
     * 停止计时
     */
    private void stopTime() {
        if (timer != null) {
            // A cancelled Timer cannot take new tasks, so it is set to null: startTime then builds
            // a new one, and the handler reads null as "stop re-arming".
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may update views and start
     * activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                stopTime();
                forward(TWAtyNews.class, true);
            } else {
                // Each non-zero tick sets the label to the skip text and, while the timer still
                // exists, schedules the next one-second task.
                tv_redirect_time_left.setText("  跳 过  ");
                if (timer != null) {
                    startTime();
                }
            }

        }
    };

    @Override
    public void onBackPressed() {
        // Back on this screen ends the whole app: the timer is stopped, the activity finishes and
        // then ATradeApp's exit is called.
        super.onBackPressed();
        stopTime();
        finish();
        ATradeApp.getInstance().exit();
    }

}
