// Stand-in for the chart library's doubletap.DefaultOnDoubleTapListener: a double tap resets the zoom.
package com.quarilia.third.achartengine.doubletap;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.quarilia.third.achartengine.MyGraphicalView;

public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {
	private final MyGraphicalView mView;

	public DefaultOnDoubleTapListener(MyGraphicalView view) {
		mView = view;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		mView.zoomReset();
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
