/*
 * Supplies fixed placeholder menu data to the EntyMenuSourceBase contract: no menu names and no
 * activities, five-element int arrays left at zero for ids, backgrounds and font colors, and 1
 * from every selected-drawable query.
 */
package com.quarilia.commons.entity;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.widget.bottommenu.entity.EntyMenuSourceBase;

/**
 * 加载菜单数据方法 暂时用于测试
 */
public class EntyMenuSource extends EntyMenuSourceBase {

    /**
     * makeTag with true yields "EntyMenuSource".
     */
    private static final String TAG = Log.makeTag(EntyMenuSource.class,true);

    /**
     * The tag is not stored, so every instance returns the same values.
     */
    public EntyMenuSource(String tag) {

    }

    @Override
    protected String[] returnMenuName() {
        return new String[0];
    }

    @Override
    protected int[] returnMenuid() {
        return new int[5];
    }

    @Override
    protected int[] returnBgRes() {
        return new int[5];
    }

    @Override
    protected int[] returnFontColor() {
        return new int[5];
    }

    public Class<?>[] getActivities() {
        return new Class[0];
    }

    @Override
    public int getSelectedBgdrawable() {
        return 1;
    }

    @Override
    public int getSelectedBgdrawable(int i) {
        return 1;
    }

    @Override
    public int getSelectedFontdrawable() {
        return 1;
    }

}
