// Stand-in for the vendored pattern lock library: its accessibility helper.
package com.quarilia.third.patternlock;

import android.os.Build;
import android.view.View;

public class ViewAccessibilityCompat {

    /** Has the text spoken by accessibility services; View offers this from API 16 on. */
    public static void announceForAccessibility(View view, CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.announceForAccessibility(text);
        }
    }
}
