package com.quarilia.commons.widget.bottommenu.entity;

/**
 * 底部菜单数据源基类: subclasses supply parallel arrays (index i describes one button); the
 * getters hand out freshly built arrays, so callers may change an element.
 */
public abstract class EntyMenuSourceBase {

    protected abstract String[] returnMenuName();

    protected abstract int[] returnMenuid();

    protected abstract int[] returnBgRes();

    protected abstract int[] returnFontColor();

    public abstract int getSelectedBgdrawable();

    public abstract int getSelectedBgdrawable(int position);

    public abstract int getSelectedFontdrawable();

    public String[] getMenuName() {
        return returnMenuName();
    }

    public int[] getMenuid() {
        return returnMenuid();
    }

    public int[] getBgRes() {
        return returnBgRes();
    }

    public int[] getFontColor() {
        return returnFontColor();
    }
}
