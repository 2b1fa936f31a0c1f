package com.quarilia.commons.widget.dialog;

import android.content.Context;

/**
 * <li>功能描述：只有确定按钮的消息对话框</li><br>
 * The Builder shows only the positive button unless a negative one is set.
 */
public class WidgetCustomDialogOk extends WidgetCustomDialogStandard {

    public WidgetCustomDialogOk(Context context) {
        super(context);
    }

    public static class Builder extends WidgetCustomDialogStandard.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public WidgetCustomDialogOk create() {
            return build(new WidgetCustomDialogOk(context), contentView);
        }
    }
}
