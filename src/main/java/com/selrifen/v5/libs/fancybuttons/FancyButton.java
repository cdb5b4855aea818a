package com.selrifen.v5.libs.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A button-like layout for layouts; it holds the child views the layout gives it.
 */
public class FancyButton extends LinearLayout {

    public FancyButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this attribute constructor; without it, inflating from XML fails.
     */
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
