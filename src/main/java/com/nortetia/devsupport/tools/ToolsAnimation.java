/*
 * Fades views in and out through the view's property animator, with overloads defaulting the
 * duration to ANIM_TIME and the completion callback to null. Each fade first clears the animator
 * listener and any view Animation, so an earlier fade's end handler is detached before the new one
 * is set.
 */
package com.nortetia.devsupport.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.nortetia.devsupport.callbacks.Callback;

public class ToolsAnimation {

    public static final long FAST = 70;
    /**
     * Default fade duration in milliseconds, passed to setDuration.
     */
    public static final long ANIM_TIME = 300;

    public static void fromAlpha(View view) {
        fromAlpha(view, ANIM_TIME, null);
    }

    public static void fromAlpha(View view, Callback onLoadCallback) {
        fromAlpha(view, ANIM_TIME, onLoadCallback);
    }

    public static void fromAlpha(View view, long time) {
        fromAlpha(view, time, null);
    }

    public static void fromAlpha(final View view, long time, final Callback onLoadCallback) {

        clearAnimation(view);

        // a hidden view with full alpha starts fading in from transparent
        if (view.getAlpha() == 1 && (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE)) {
            view.setAlpha(0);
        }
        // Made visible before animating; otherwise the alpha change would not be seen.
        view.setVisibility(View.VISIBLE);

        // The callback fires from onAnimationEnd; this listener stays attached until the next
        // clearAnimation call.
        view.animate().alpha(1).setDuration(time).setInterpolator(new FastOutLinearInInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onLoadCallback != null) {
                    onLoadCallback.callback();
                }
            }
        });
    }

    public static void toAlpha(View view) {
        toAlpha(view, ANIM_TIME, null);
    }

    public static void toAlpha(View view, Callback onLoadCallback) {
        toAlpha(view, ANIM_TIME, onLoadCallback);
    }

    public static void toAlpha(View view, long time) {
        toAlpha(view, time, null);
    }

    public static void toAlpha(final View view, long time, final Callback onLoadCallback) {

        clearAnimation(view);
        view.animate().alpha(0).setDuration(time).setInterpolator(new LinearOutSlowInInterpolator()).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaches this listener, then restores alpha to 1 and hides the view, so a later
                // fromAlpha sees a hidden view at full alpha and restarts from transparent.
                view.animate().setListener(null);
                view.setAlpha(1f);
                view.setVisibility(View.INVISIBLE);

                if (onLoadCallback != null)
                    onLoadCallback.callback();
            }

        });
    }


    public static void clearAnimation(View view) {

        // Only the animator listener is removed; a running property animation keeps going, while a
        // view Animation, if any, is cancelled.
        view.animate().setListener(null);

        if (view.getAnimation() != null)
            view.getAnimation().cancel();
    }

}
