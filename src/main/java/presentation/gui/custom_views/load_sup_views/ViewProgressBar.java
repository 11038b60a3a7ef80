/*
 * Debounces the progress overlay: show waits 500 before calling the base show, hide waits 400, and
 * each call cancels whichever delayed call is pending. A load that ends within 500 of show
 * therefore cancels the pending show, and the overlay is never added. hideNow cancels both and
 * hides at once.
 */
package presentation.gui.custom_views.load_sup_views;

import com.nortetia.R;
import com.nortetia.devsupport.Subscription;
import com.nortetia.devsupport.tools.ToolsThreads;

public class ViewProgressBar extends RestorableView {

    private Subscription showSubscription;
    private Subscription hideSubscription;

    public ViewProgressBar() {
    }

    public ViewProgressBar(int backColor) {
        super(backColor);
    }

    @Override
    public void show(){
        if(showSubscription != null)
            showSubscription.unsubscribe();

        if(hideSubscription != null)
            hideSubscription.unsubscribe();

        showSubscription = ToolsThreads.main(500L, () -> {
            // Guards against the task running after unsubscribe, so a show cancelled by hide or
            // hideNow does nothing.
            if(showSubscription.isSubscribed())
                super.show();
        });

    }

    @Override
    public void hide(){
        if(showSubscription != null)
            showSubscription.unsubscribe();

        if(hideSubscription != null)
            hideSubscription.unsubscribe();

        hideSubscription = ToolsThreads.main(400L, () -> {
            if(hideSubscription.isSubscribed())
                ViewProgressBar.super.hide();
        });
    }

    public void hideNow(){
        if(showSubscription != null)
            showSubscription.unsubscribe();
        if(hideSubscription != null)
            hideSubscription.unsubscribe();

        super.hide();
    }

    @Override
    protected int getLayout() {
        return R.layout.view_progress_bar;
    }
}
