/*
 * Builds a bottom menu bar as a custom LinearLayout. Callers pass the button list through
 * setButtonList and then call processInitButton. That call inflates the widget_bottom layout as
 * this view's first child, fills its button group with one inflated cell per button, and sizes
 * that child to the screen. resizeLayout and showKeyBoard both resize the same first child for the
 * current orientation, the first for the normal state and the second for when the soft keyboard is
 * shown. Tapping a cell maps its index to an entry in EntyGXTWMenuSource and starts the matching
 * activity, or the trade login screen when the trade entry is chosen without stored credentials.
 */
package com.quarilia.gxtw.commons.widget.botmenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.commons.widget.bottommenu.WidgetBottomBtn;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.trade.TWAtyTradeLogin;
import com.quarilia.gxtw.commons.widget.botmenu.entity.EntyGXTWMenuSource;

import java.util.List;

/**
 * 底部工具栏Layout
 */
public class WidgetTwBottomMenuLayout extends LinearLayout {
    private static final String TAG
            = Log.makeTag(WidgetTwBottomMenuLayout.class, true);
    private Context mContext;
    private LayoutInflater mInflater;
    private View bottomMenuLayout;
    private LinearLayout buttonGroup;
    /**
     * Menu bar height in dp. bottom_layoutHeight adds 26 dp to it, giving 76 dp, which
     * resizeLayout takes off the height and showKeyBoard adds to it in portrait.
     */
    private static final float bottom_mnuetHeight = 50;
    private static final float bottom_layoutHeight = bottom_mnuetHeight + 26;
    private PopupWindow popupwindow;
    private LinearLayout mlytDialog01;
    private LinearLayout mLlytDialog02;
    private List<WidgetBottomBtn> bottomButtons;


    public WidgetTwBottomMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public WidgetTwBottomMenuLayout(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Reads the platform's status_bar_height dimension by name. getIdentifier returns 0 when the
     * resource is not found, and in that case the method returns 0 without calling
     * getDimensionPixelSize.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().
                getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 设置底部工具栏按钮
     */
    public void processInitButton() {
        // Order matters. bindingButton uses mInflater and looks up the button group inside the
        // view that initLayout inflates, and resizeLayout resizes child 0, which initLayout adds.
        // Buttons come from setButtonList, so that must be called before this.
        initLayout(getContext());
        bindingButton();
        resizeLayout();
    }

    /**
     * 加载Layout
     */
    private void initLayout(Context context) {
        mInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the XML root's layout params are not applied; addView
        // gives it default params, whose width and height resizeLayout then overwrites.
        bottomMenuLayout = mInflater.inflate(R.layout.widget_bottom, null);
        addView(bottomMenuLayout);
        mContext = context;
    }


    /**
     * 设置底部按钮(当显示虚拟按钮时需要)
     * 注:虚拟按钮上升不会引起Layout大小变化
     */
    public void resizeLayout() {
        // Requires a child at index 0, normally the view added by initLayout. The existing params
        // object is changed and set back so the new size takes effect.
        View layout = getChildAt(0);
        ViewGroup.LayoutParams lytParams = layout.getLayoutParams();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lytParams.height = UtilScreen.getScreenHeight(mContext)
                    + getStatusBarHeight();
            lytParams.width = UtilScreen.getScreenWidth(mContext);
            layout.setLayoutParams(lytParams);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait height is the screen height minus the 76 dp bar area plus the status bar.
            // For example, a 1920 px screen where 76 dp comes to 228 px, with a 72 px status bar,
            // gives 1920 - 228 + 72 = 1764 px. Orientations other than landscape and portrait
            // leave the layout unchanged.
            lytParams.height = (int) (UtilScreen.getScreenHeight(mContext) -
                    UtilScreen.dpToPx(mContext, bottom_layoutHeight)) + getStatusBarHeight();
            lytParams.width = UtilScreen.getScreenWidth(mContext);
            // Clears any bottom padding that showKeyBoard set for a navigation bar.
            layout.setPadding(0, 0, 0, 0);
            layout.setLayoutParams(lytParams);
        }
    }

    /**
     * 输入软盘兼容处理
     */
    public void showKeyBoard() {
        View layout = getChildAt(0);
        ViewGroup.LayoutParams lytParams = layout.getLayoutParams();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the keyboard variant uses the bare screen height, without the status
            // bar height that resizeLayout adds.
            lytParams.height = UtilScreen.getScreenHeight(mContext);
            lytParams.width = UtilScreen.getScreenWidth(mContext);
            layout.setLayoutParams(lytParams);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int screenHeight = UtilScreen.getScreenHeight(mContext);
            if (UtilScreen.checkDeviceHasNavigationBar(mContext)) {
                // With a navigation bar the height grows by the 76 dp bar area, for example 1920 +
                // 228 = 2148 px. Bottom padding equal to the virtual bar height keeps the content
                // above that bar. The else branch leaves the padding as it was.
                lytParams.height = screenHeight + (int) UtilScreen.dpToPx(mContext, bottom_layoutHeight);
                lytParams.width = UtilScreen.getScreenWidth(mContext);
                layout.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(mContext));
            } else {
                lytParams.height = screenHeight + getStatusBarHeight();
                lytParams.width = UtilScreen.getScreenWidth(mContext);
            }
            layout.setLayoutParams(lytParams);
        }
    }

    public LinearLayout getButtonGroup() {
        return buttonGroup;
    }

    public void setButtonGroup(LinearLayout buttonGroup) {
        this.buttonGroup = buttonGroup;
    }

    /**
     * 绑定底部工具栏按钮
     */
    private void bindingButton() {
        // The group is found inside the inflated widget_bottom view, so initLayout must have run
        // first.
        buttonGroup = (LinearLayout) findViewById(R.id.bottom_menu_button_group_id);
        buttonGroup.setBackgroundResource(R.drawable.tw_foot_bj);
        LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A null or empty list leaves the group with only its background and no buttons.
        if (bottomButtons != null) {
            if (bottomButtons.size() > 0) {
                int screenWidth = UtilScreen.getScreenWidth(mContext);
                // Each cell gets an equal share of the screen width by integer division: 1080 px
                // over 3 buttons gives 360 px each, while 7 buttons get 154 px each and the last 2
                // px stay empty.
                lytParams.width = screenWidth / bottomButtons.size();
                for (int i = 0; i < bottomButtons.size(); i++) {
                    WidgetBottomBtn bottomButton = bottomButtons.get(i);
                    View view = mInflater.inflate(R.layout.widget_bottom_menu, null);

                    TextView text = (TextView) view.findViewById(
                            R.id.bottom_menu_template_text_id);
                    text.setTextColor(bottomButton.getFontColor());
                    text.setText(bottomButton.getText());
                    ImageView img = (ImageView) view.findViewById(
                            R.id.bottom_menu_template_img_id);
                    img.setImageResource(bottomButton.getImageResource());
                    LinearLayout button = (LinearLayout) view.findViewById(
                            R.id.bottom_menu_template_button_id);
                    button.setBackgroundResource(bottomButton.getBackgroundResource());
                    // Copied into final locals so the anonymous listener captures the index and
                    // label of this iteration.
                    final int position = i;
                    final String menuString = bottomButton.getText();
                    buttonGroup.addView(view);
                    // The listener is attached to the inflated cell root, while the width below is
                    // set on the inner button view.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e(TAG, "单击了" + position + menuString);
                            // The index is the button's position in bottomButtons, and startActity
                            // uses it to index the menu source arrays, so both must follow the
                            // same order.
                            startActity(menuString, position);
                        }
                    });
                    button.setLayoutParams(lytParams);
                }
            }
        }
    }


    /**
     * 跳转页面
     *
     * @param menuString
     * @param position
     */
    private void startActity(String menuString, int position) {
        Intent intent = new Intent();
        // A new menu source is built on each tap. Its arrays hold three entries, so position has
        // to be 0 to 2.
        EntyGXTWMenuSource menuSource = new EntyGXTWMenuSource();
        String[] menuNames = menuSource.getMenuName();
        // Only the entry whose name equals the trade string goes through the login check.
        if (ATradeApp.getInstance().getResources().getString(R.string.trade).equals(menuNames[position])) {
            // If the user info, user name or password index is missing, the login activity opens
            // instead of the menu target.
            if (ATradeApp.TRADE_USER_INFO == null || ATradeApp.TRADE_USER_INFO.getUserName() == null ||
                    ATradeApp.TRADE_USER_INFO.getPwdIndex() == null) {
                intent.setClass(mContext, TWAtyTradeLogin.class);
            } else {
                intent.setClass(mContext, menuSource.getActivities()[position]);
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of starting a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        } else {
            intent.setClass(mContext, menuSource.getActivities()[position]);
        }
        Log.e(TAG, "startActivity is called . "
                + position + menuString);
        // Starts the activity from the context stored by the constructor or by initLayout.
        mContext.startActivity(intent);
    }

    /**
     * Stored by reference and read only when processInitButton runs, so later changes do not
     * rebuild the bar.
     */
    public void setButtonList(List<WidgetBottomBtn> bottomButtons) {
        this.bottomButtons = bottomButtons;
    }
}
