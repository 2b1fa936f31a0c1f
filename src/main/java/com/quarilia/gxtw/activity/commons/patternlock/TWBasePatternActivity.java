/*
 * Shared base for the pattern screens. initView binds the layout's views into protected fields
 * that subclasses use, and getContentViewLayoutResId supplies the layout. getButtonType reads the
 * ButtonType extra from the intent. The class also offers a delayed clear of the pattern grid,
 * queued on patternView itself. A new post always cancels the pending one first, so at most one
 * clear is waiting at a time.
 */
package com.quarilia.gxtw.activity.commons.patternlock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.AtyBaseMenu;
import com.quarilia.third.patternlock.PatternView;

/**
 * Base-pattern-activity.
 */
public class TWBasePatternActivity extends AtyBaseMenu {
	/**
	 * How long a wrong pattern stays on screen before clearPatternRunnable wipes it.
	 */
	private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;
	protected LinearLayout layout_parent;
	protected TextView messageText;
	protected PatternView patternView;
	protected FrameLayout flayoutPreviewPL;
	protected PatternView previewPatternView;
	protected LinearLayout buttonContainer;
	protected Button leftButton;
	protected Button rightButton;
	protected TextView tv_tw_title;

	@Override
	protected void initView() {
		layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
		messageText = (TextView) findViewById(R.id.pl_message_text);
		patternView = (PatternView) findViewById(R.id.pl_pattern);
		flayoutPreviewPL = (FrameLayout) findViewById(R.id.flayout_preview_pl);
		previewPatternView = (PatternView) findViewById(R.id.preview_pl_pattern);
		buttonContainer = (LinearLayout) findViewById(R.id.pl_button_container);
		leftButton = (Button) findViewById(R.id.pl_left_button);
		rightButton = (Button) findViewById(R.id.pl_right_button);
		tv_tw_title = (TextView) findViewById(R.id.tv_tw_title);
	}

	@Override
	protected void onCreatOverride(Bundle paramBundle) {

	}

	@Override
	protected void initTask() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The {@link Runnable} for posting to clear the pattern.
	 */
	private final Runnable clearPatternRunnable = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
		}
	};

	@Override
	public int getButtonType() {
		// Returns 0 when the intent carries no ButtonType extra.
		return getIntent().getIntExtra("ButtonType", 0);
	}

	protected void removeClearPatternRunnable() {
		patternView.removeCallbacks(clearPatternRunnable);
	}

	protected void postClearPatternRunnable() {
		// Cancelling first keeps one pending clear: with two wrong patterns 1 s apart, the grid
		// clears 2 s after the second one, not after the first.
		removeClearPatternRunnable();
		patternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
	}

	@Override
	public int getContentViewLayoutResId() {
		return R.layout.tw_pl_base_pattern_activity;
	}
}
