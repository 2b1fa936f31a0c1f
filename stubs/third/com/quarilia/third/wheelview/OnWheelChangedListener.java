// Stand-in for the vendored wheel picker library: listener told when a wheel's current item changes.
package com.quarilia.third.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
