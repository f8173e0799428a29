/*
 * A HorizontalScrollView that gives horizontal drags back to its container once its content is
 * already at an edge. onInterceptTouchEvent always returns true, so every touch reaches
 * onTouchEvent. There, a mostly horizontal move is measured against the last ACTION_DOWN. If it
 * would pull past the left edge or past the right end, the method returns false instead of
 * scrolling.
 */
package com.zaldalix.weatherforecastuk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

//This is needed so that forecast days summary view is able to be used in a view pager
public class HorizontalScrollViewForViewPager extends HorizontalScrollView {


    public HorizontalScrollViewForViewPager(Context context) {
        super(context);
    }

    public HorizontalScrollViewForViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewForViewPager(Context context, AttributeSet attrs,
                                            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Position of the most recent ACTION_DOWN. Each move is measured from this point, not from the
     * previous move, so the direction test uses the total drag so far.
     */
    float old_x, old_y;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                old_x = ev.getX();
                old_y = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX() - old_x;
                float y = ev.getY() - old_y;

                //determine that this motion is horizontal.
                if(Math.abs(x) > Math.abs(y)){
                    // A positive x means the finger moved right, towards earlier content. At
                    // scroll position 0 there is nothing further to the left to reveal.
                    if(x>0 && getScrollX()==0)
                        //move viewpager to previous page
                        return false;

                    // The first child's width is the full scrollable extent. For example, child
                    // 1000px, view 400px and scroll 600px give 600+400 >= 1000, so the right end
                    // is reached.
                    int max_scroll = getChildAt(0).getWidth();
                    int current_scroll = getScrollX();
                    int width = getWidth();

                    if (x<0 && (current_scroll+width)>=max_scroll)
                        //move viewpager to next page
                        return false;
                }
        }

        return super.onTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The super call still runs, but returning true means child views do not receive the touch
        // stream after the down event.
        super.onInterceptTouchEvent(ev);
        return true;
    }
}
