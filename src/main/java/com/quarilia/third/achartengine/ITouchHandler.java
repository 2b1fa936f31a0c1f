package com.quarilia.third.achartengine;

import android.view.MotionEvent;

import com.quarilia.third.achartengine.tools.PanListener;
import com.quarilia.third.achartengine.tools.ZoomListener;

/**
 * All sort of touch events have to be handled using a ITouchHandler
 * implementation. The possible touch actions are &quot;on&quot; and
 * &quot;off&quot;, as well as &quot;moving&quot;.
 */
public interface ITouchHandler {
  /**
   * Handle a touch event.
   * 
   * @param event the touch {@link MotionEvent} instance.
   * @param isMove whether single point horizontal panning is applied
   * @return true if the event was handled, false otherwise.
   */
  public boolean handleTouch(MotionEvent event, boolean isMove);

  /**
   * Add a new zoom listener.
   * 
   * @param listener the new zoom listener
   */
  public void addZoomListener(ZoomListener listener);
  
  /**
	 * Remove a zoom listener.
	 * 
	 * @param listener the zoom listener
	 */
  public void removeZoomListener(ZoomListener listener);
  
  /**
   * Add a new pan listener.
   * 
   * @param listener the new pan listener
   */
  public void addPanListener(PanListener listener);
  
  /**
	 * Remove a pan listener.
	 * 
	 * @param listener the pan listener
	 */
  public void removePanListener(PanListener listener);
}
