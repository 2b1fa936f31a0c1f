package com.quarilia.commons.widget.bottommenu;

/**
 * 底部菜单按钮数据: label, font colour, icon and background of one bottom menu button.
 */
public class WidgetBottomBtn {

    private String text;

    private int fontColor;

    private int imageResource;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    /** No menu sets it: 0, i.e. no background. */
    public int getBackgroundResource() {
        return 0;
    }
}
