/*
 * Runs a two-step entry. The first drawing is copied into mPattern and the view is cleared. The
 * second drawing is compared with it cell by cell: on a match, onSetPattern gets the stored copy
 * and the activity finishes with RESULT_OK. On a mismatch, the view shows Wrong and a delayed
 * clear is posted. The right button discards the first drawing to start over, and the left one
 * finishes with RESULT_CANCELED.
 */
package com.quarilia.gxtw.activity.commons.patternlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quarilia.third.patternlock.PatternView;
import com.quarilia.third.patternlock.ViewAccessibilityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for activities of pattern-setting: draw a new pattern, draw it again to confirm,
 * then {@link #onSetPattern(List)} saves it.
 */
public abstract class TWBaseSetPatternActivity extends TWBasePatternActivity
		implements PatternView.OnPatternListener {
	/** The first drawing; null while it is still to be drawn. */
	private ArrayList<PatternView.Cell> mPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		patternView.setOnPatternListener(this);
		flayoutPreviewPL.setVisibility(View.GONE);

		leftButton.setText("取消");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		rightButton.setText("重新绘制");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dropping the first drawing makes the next drawing count as a first one again.
				mPattern = null;
				removeClearPatternRunnable();
				patternView.clearPattern();
				showMessage("请绘制新的手势密码");
			}
		});

		showMessage("请绘制新的手势密码");
	}

	private void showMessage(CharSequence text) {
		messageText.setText(text);
		ViewAccessibilityCompat.announceForAccessibility(messageText, text);
	}

	@Override
	public void onPatternStart() {
		// A new stroke cancels any clear still pending from a mismatch, so that clear cannot wipe
		// the stroke being drawn.
		removeClearPatternRunnable();
		patternView.setDisplayMode(PatternView.DisplayMode.Correct);
	}

	@Override
	public void onPatternCellAdded(List<PatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<PatternView.Cell> pattern) {
		if (mPattern == null) {
			// A copy is kept, independent of the list the view passes in.
			mPattern = new ArrayList<PatternView.Cell>(pattern);
			showMessage("请再次绘制手势密码");
			patternView.clearPattern();
		} else if (isSamePattern(mPattern, pattern)) {
			// onSetPattern runs before the result is set and the activity finishes.
			onSetPattern(mPattern);
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			showMessage("与第一次绘制的不一致，请再次绘制");
			patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
			// mPattern is kept, so the next drawing is again checked against the first one.
			postClearPatternRunnable();
		}
	}

	private static boolean isSamePattern(List<PatternView.Cell> a, List<PatternView.Cell> b) {
		// Order matters: (0,0),(0,1) and (0,1),(0,0) hold the same cells but do not match.
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).getRow() != b.get(i).getRow() || a.get(i).getColumn() != b.get(i).getColumn()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onPatternCleared() {
		removeClearPatternRunnable();
	}

	/**
	 * Called once the new pattern was drawn twice alike; subclasses store it.
	 */
	protected abstract void onSetPattern(List<PatternView.Cell> pattern);
}
