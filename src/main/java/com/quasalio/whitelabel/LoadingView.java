package com.quasalio.whitelabel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * <b>LoadingView</b> is a simple <i>View</i> that displays an image
 * with a spinning animation inside a parent <i>RelativeLayout</i>.
 *
 */
public class LoadingView extends ImageView {

    /**
     * @param context Activity context
     */
    LoadingView(Context context) {
        // Package-private. Used only for creating the view in code.
        super(context);
    }

    /**
     * @param context Activity context
     * @param attributes XML attributes of the view
     */
    public LoadingView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    /**
     * @param context Activity context
     * @param attributes XML attributes of the view
     * @param defStyle See View superclass documentation
     */
    public LoadingView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }

    /**
     * Display this view in the center of the parent RelativeLayout.
     *
     */
    public void show() {
        // getLayoutParams must be RelativeLayout.LayoutParams. Otherwise, or when it is null, the
        // exception is logged and nothing is shown.
        try {
            // Position the view...
            RelativeLayout.LayoutParams pos = (RelativeLayout.LayoutParams)getLayoutParams();

            // Passing 0 removes the top and left alignment rules set by show(x, y). Otherwise they
            // would compete with centering.
            pos.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            pos.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            pos.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pos.addRule(RelativeLayout.CENTER_VERTICAL);
            setLayoutParams(pos);

            startAnimation();
        } catch (Exception x) {
            Util.log("Exception (LoadingView.show): " + x.getMessage());
        }
    }

    /**
     * Center the view on the given coordinates within the parent
     * and set it into motion.
     *
     * @param x Desired x coordinate relative to the parent <i>RelativeLayout</i>.
     * @param y Desired y coordinate relative to the parent <i>RelativeLayout</i>.
     */
    public void show(float x, float y) {
        try {
            // Position the view...
            RelativeLayout.LayoutParams pos = (RelativeLayout.LayoutParams)getLayoutParams();

            // Before we set explicit margins clear any existing
            // center rules.
            pos.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            pos.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            // Set to layout relative to the top and to the left...
            pos.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pos.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Now set the margins...
            pos.leftMargin = (int)x - getWidth() / 2;
            pos.topMargin  = (int)y - getHeight() / 2;
            setLayoutParams(pos);

            startAnimation();
        } catch (Exception x1) {
            Util.log("Exception (LoadingView.show(x, y)): " + x1.getMessage());
        }
    }

    /**
     * Bring the view to the front, make it visible and spin it
     * continuously around its center.
     */
    private void startAnimation() {
        // Draws above sibling views in the parent.
        this.bringToFront();
        this.setVisibility(View.VISIBLE);

        // Both pivots are 0.5 relative to the view itself, so it spins about its own center.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    
        // Linear, infinite, 1000 ms: one full turn per second at constant speed until hide()
        // clears it.
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(Util.MS_PER_SEC);
    
        startAnimation(anim);        
    }

    /**
     * Simply hide the view.
     *
     */
    public void hide() {
        try {
            // The rotation repeats forever, so it must be cleared explicitly. INVISIBLE still
            // keeps the view's space in the layout.
            clearAnimation();
            this.setVisibility(View.INVISIBLE);
        } catch (Exception x) {
            Util.log("Exception (LoadingView.hide): " + x.getMessage());
        }
    }

}
