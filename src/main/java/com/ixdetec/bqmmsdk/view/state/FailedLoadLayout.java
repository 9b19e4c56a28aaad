/*
 * Builds the failure view in code: a grey message above a retry button, centred in a vertical
 * LinearLayout that stays GONE until a caller shows it.
 */
package com.ixdetec.bqmmsdk.view.state;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The failed state of a store list: a message and a retry button; hidden at first.
 */
public class FailedLoadLayout extends LinearLayout {
    /**
     * Public and final so the owner can attach a click action; the layout itself sets no listener
     * on it.
     */
    public final Button retryButton;

    public FailedLoadLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        TextView message = new TextView(context);
        message.setText("加载失败");
        message.setTextColor(0xFF666666);
        addView(message);
        retryButton = new Button(context);
        retryButton.setText("重试");
        addView(retryButton);
    }
}
