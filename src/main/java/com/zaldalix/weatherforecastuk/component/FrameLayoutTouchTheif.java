/*
 * FrameLayout that claims every touch: onInterceptTouchEvent always returns true, so gestures go
 * to this layout's own onTouchEvent and its children never receive them.
 */
package com.zaldalix.weatherforecastuk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FrameLayoutTouchTheif extends FrameLayout {

    public FrameLayoutTouchTheif(Context context){
        super(context);
    }

    public FrameLayoutTouchTheif(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutTouchTheif(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
