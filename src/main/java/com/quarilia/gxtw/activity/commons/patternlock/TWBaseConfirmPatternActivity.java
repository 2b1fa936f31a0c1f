/*
 * Confirms a drawn unlock pattern on top of the views bound by TWBasePatternActivity. onCreate
 * sets the prompt, hides the preview grid and registers this activity as the pattern listener.
 * Each finished pattern goes to isPatternCorrect. A match sets RESULT_OK and finishes. A miss
 * shows the wrong-pattern message, turns the grid Wrong, schedules a delayed clear and counts the
 * attempt. The failure count survives activity recreation through the saved-instance bundle. The
 * left button opens the pattern management screen, and the right button finishes with
 * RESULT_FORGOT_PASSWORD.
 */
package com.quarilia.gxtw.activity.commons.patternlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.patternlock.TWAtyPatternLock;
import com.quarilia.third.patternlock.PatternView;
import com.quarilia.third.patternlock.ViewAccessibilityCompat;

import java.util.List;

/**
 * Base class for activities of pattern-confirmation.
 */
public class TWBaseConfirmPatternActivity extends TWBasePatternActivity
		implements PatternView.OnPatternListener {
	/**
	 * Equal to RESULT_FIRST_USER, so the caller can tell it apart from RESULT_OK and
	 * RESULT_CANCELED.
	 */
	public static final int RESULT_FORGOT_PASSWORD = RESULT_FIRST_USER;
	private static final String KEY_NUM_FAILED_ATTEMPTS = "num_failed_attempts";
	/**
	 * Wrong patterns drawn on this screen; raised by onWrongPattern and saved in
	 * onSaveInstanceState so a rotation does not reset it.
	 */
	protected int numFailedAttempts;
	/**
	 * The ButtonType intent extra as a boxed Integer; the value 3 makes the manage button open the
	 * management screen with type "trade".
	 */
	protected Integer tradeOrApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views used below are the fields assigned in TWBasePatternActivity.initView, so they
		// must be bound by this point.
		super.onCreate(savedInstanceState);

		// activity init
		messageText.setText(R.string.pl_draw_pattern_to_unlock);
		patternView.setInStealthMode(isStealthModeEnabled());
		patternView.setOnPatternListener(this);
		// The preview grid is not used when confirming, so it is hidden.
		flayoutPreviewPL.setVisibility(View.GONE);

		leftButton.setText("管理手势");
		tradeOrApp =  (Integer) getIntent().getSerializableExtra("ButtonType");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(TWBaseConfirmPatternActivity.this,
						TWAtyPatternLock.class);
				// Only ButtonType 3 adds type=trade; any other value opens the management screen
				// without a type extra.
				if (tradeOrApp.intValue() == 3) {
					intent.putExtra("type", "trade");
				}
				TWBaseConfirmPatternActivity.this.startActivity(intent);
				// No result is set before finishing, so the caller gets the default
				// RESULT_CANCELED, and going back from the management screen does not return here.
				TWBaseConfirmPatternActivity.this.finish();
			}
		});

		rightButton.setText(R.string.pl_forgot_pattern);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onForgotPassword();
			}
		});

		// init accessibility text
		ViewAccessibilityCompat.announceForAccessibility(messageText, messageText.getText());

		// A fresh start begins at zero; after recreation the saved count is restored.
		if (savedInstanceState == null) {
			numFailedAttempts = 0;
		} else {
			numFailedAttempts = savedInstanceState.getInt(KEY_NUM_FAILED_ATTEMPTS);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_NUM_FAILED_ATTEMPTS, numFailedAttempts);
	}

	/**
	 * Determine if confirm-pattern-animation should use normal-mode or
	 * stealth-mode
	 */
	protected boolean isStealthModeEnabled() {
		// The default draws the path visibly; subclasses return true to hide it.
		return false;
	}

	@Override
	public void onPatternStart() {
		// A new stroke cancels any pending clear from the last wrong attempt, so the grid is not
		// wiped while the user is drawing.
		removeClearPatternRunnable();
		patternView.setDisplayMode(PatternView.DisplayMode.Correct);
	}

	@Override
	public void onPatternDetected(List<PatternView.Cell> pattern) {
		if (isPatternCorrect(pattern)) {
			onConfirmed();
		} else {
			messageText.setText(R.string.pl_wrong_pattern);
			patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
			// The wrong pattern stays red for the base-class delay of 2000 ms and is then cleared.
			postClearPatternRunnable();
			ViewAccessibilityCompat.announceForAccessibility(messageText, messageText.getText());
			// This is a subclass hook; the base version only raises numFailedAttempts.
			onWrongPattern();
		}
	}

	@Override
	public void onPatternCellAdded(List<PatternView.Cell> pattern) {
	}

	@Override
	public void onPatternCleared() {
		// Once the grid is already cleared, a queued clear would do nothing more.
		removeClearPatternRunnable();
	}

	protected void onConfirmed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	protected void onWrongPattern() {
		numFailedAttempts++;
	}

	protected void onCancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	protected void onForgotPassword() {
		setResult(RESULT_FORGOT_PASSWORD);
		finish();
	}

	/**
	 * Whether the drawn pattern is accepted; subclasses compare it with the stored one.
	 */
	protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
		// Returning true means the base class confirms any drawn pattern.
		return true;
	}
}
