// Stand-in for the vendored auto-scroll view pager library: its list helper.
package com.quarilia.third.autoscrollviewpager;

import java.util.List;

public class ListUtils {

    /** The size of the list, 0 for null. */
    public static <V> int getSize(List<V> sourceList) {
        return sourceList == null ? 0 : sourceList.size();
    }
}
