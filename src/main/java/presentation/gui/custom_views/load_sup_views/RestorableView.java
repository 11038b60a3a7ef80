/*
 * Keeps an overlay view that a subclass supplies by layout, and attaches it to or detaches it from
 * a parent ViewGroup on request. needShow records whether it should be visible even before a
 * parent is set, so a later setParent can replay it. show and hide pass animTime to
 * ToolsAnimation; hide removes the view only in the animation's end callback. showNow adds the
 * view through a task queued with ToolsThreads.main, which rechecks state before adding.
 */
package presentation.gui.custom_views.load_sup_views;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortetia.devsupport.tools.ToolsAnimation;
import com.nortetia.devsupport.tools.ToolsThreads;

public abstract class RestorableView {

    public static final int TRANSPARENT = Color.TRANSPARENT;
    /**
     * Black at alpha 50 of 255, roughly a fifth opaque, dimming the content behind the overlay.
     */
    public static final int DARK = Color.argb(50, 0, 0, 0);
    public static final int WHITE = Color.WHITE;

    protected View view;
    private ViewGroup vParent;
    /**
     * Returned by the touch listener set in showNow, so while true the overlay consumes touches
     * instead of letting them reach views beneath it.
     */
    private boolean notClickableBack = true;
    private int animTime = 300;
    private int backColor = TRANSPARENT;


    protected RestorableView() {

    }

    protected RestorableView(int backColor) {
        this.backColor = backColor;
    }

    /**
     * The old view is detached from its old parent, and a fresh one is inflated for the new
     * parent. If it was asked to show, it is added here.
     */
    public void setParent(ViewGroup vParent){
        //Удаляем прошлое вью
        if(view != null && this.vParent != null)
            this.vParent.removeView(view);

        this.vParent = vParent;
        // Inflated without a root, so it is attached only by addView in showNow; calling setParent
        // again moves the overlay, which is why the old view is removed first.
        view = LayoutInflater.from(vParent.getContext()).inflate(getLayout(), null, false);

        if(!needShow)
            view.setVisibility(View.GONE);
        else
            showNow();
    }

    public void setBackColor(int backColor){
        this.backColor = backColor;
        if(view != null)
            view.setBackgroundColor(backColor);
    }

    public void destroyView(){
        if(this.view != null && this.vParent != null){
            this.view.setVisibility(View.GONE);
            this.vParent.removeView(this.view);
            this.vParent = null;
            this.view = null;
        }
    }

    private boolean needShow;
    private boolean isShowed;

    public void show(){
        needShow = true;
        // Without a view or parent only the wish is stored, and setParent calls showNow later.
        if(view == null || this.vParent == null) return;

        showNow();
        ToolsAnimation.fromAlpha(view, animTime);
    }

    public void hide(){
        needShow = false;
        if(this.view == null || this.vParent == null) return;

        // isShowed is cleared only when the fade-out ends.
        ToolsAnimation.toAlpha(view, animTime, () -> {
            //Удаляем вью после анимации
            if(RestorableView.this.view != null &&
                    RestorableView.this.vParent != null) {
                RestorableView.this.vParent.removeView(RestorableView.this.view);

                isShowed = false;
            }
        });

    }

    private void showNow() {
        if(view == null || this.vParent == null) return;
        view.setBackgroundColor(backColor);
        view.setOnTouchListener((v, motionEvent) -> notClickableBack);

        ToolsThreads.main(() -> {

            // The null parent check stops a second addView when show is called twice; rechecking
            // needShow drops the add if hide was called before this task ran.
            if(RestorableView.this.view != null && RestorableView.this.view.getParent() == null && needShow) {
                RestorableView.this.vParent.addView(RestorableView.this.view);

                isShowed = true;
            }
        });

    }

    public void setClickableBack(boolean isClickable){
        notClickableBack = !isClickable;
    }

    protected void setAnimTime(int time){
        animTime = time;
    }

    protected abstract int getLayout();
}
