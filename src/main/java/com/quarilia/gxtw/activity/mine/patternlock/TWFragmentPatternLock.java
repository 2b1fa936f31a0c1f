/*
 * Preference fragment whose entries all come from the preferences_pattern_lock XML resource,
 * loaded once when the fragment is created.
 */
package com.quarilia.gxtw.activity.mine.patternlock;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.quarilia.gxtw.R;

/**
 * 手势锁设置界面Fragment
 */
public class TWFragmentPatternLock extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_pattern_lock);
    }

}
