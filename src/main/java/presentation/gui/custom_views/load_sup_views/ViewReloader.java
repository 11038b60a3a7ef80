/*
 * Overlay with a reload button that runs the given callback and then hides itself, using an
 * animation time of 100.
 */
package presentation.gui.custom_views.load_sup_views;

import android.view.ViewGroup;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback;

public class ViewReloader extends RestorableView {

    private Callback onClick;

    public ViewReloader(int backColor, Callback onClick) {
        this.onClick = onClick;
        // No view exists yet, so this only stores the color for showNow to apply.
        setBackColor(backColor);
        setAnimTime(100);
    }

    public ViewReloader(Callback onClick) {
        this.onClick = onClick;
        setAnimTime(100);
    }

    @Override
    public void setParent(ViewGroup vParent) {
        super.setParent(vParent);
        // Set after super.setParent because that inflates a fresh view each time, so the listener
        // must be attached again.
        view.findViewById(R.id.reloader).setOnClickListener(v -> {
            if(this.onClick != null)
                this.onClick.callback();
            hide();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.view_realoder;
    }
}
