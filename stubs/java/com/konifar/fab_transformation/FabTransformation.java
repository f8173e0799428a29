package com.konifar.fab_transformation;

import android.view.View;

/**
 * Stand-in for fab-transformation's FabTransformation: transformTo hides the floating action button
 * and fades the target view in over the duration; transformFrom hides the target and fades the
 * button back in.
 */
public class FabTransformation {
    private final View fab;
    private long duration = 300;

    private FabTransformation(View fab) {
        this.fab = fab;
    }

    public static FabTransformation with(View fab) {
        return new FabTransformation(fab);
    }

    public FabTransformation duration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    public void transformTo(View transformView) {
        swap(fab, transformView);
    }

    public void transformFrom(View transformView) {
        swap(transformView, fab);
    }

    private void swap(View hide, View show) {
        hide.setVisibility(View.INVISIBLE);
        show.setAlpha(0f);
        show.setVisibility(View.VISIBLE);
        show.animate().alpha(1f).setDuration(duration);
    }
}
