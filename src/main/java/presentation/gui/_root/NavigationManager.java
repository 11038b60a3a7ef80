/*
 * Keeps a back stack of NavigationCard screens whose last entry is the current screen, shown
 * inside a root ViewGroup. set, to, replace and back change the stack, and resetCurrentView then
 * inflates and binds the current card and reports its title and the card through the callbacks.
 * Lifecycle calls reach only the current card, but onDestroy destroys every card. With no root the
 * stack still changes, and a later setRootView builds the view.
 */
package presentation.gui._root;

import android.view.View;
import android.view.ViewGroup;

import com.nortetia.devsupport.callbacks.Callback1;

import java.util.ArrayList;

import presentation.gui.custom_views.view_manager.NavigationCard;

public class NavigationManager {

    private ViewGroup vRoot;
    private ArrayList<NavigationCard> backStack;
    private Callback1<String> onTitleChanged;
    private Callback1<NavigationCard> onBindViewFinish;


    public NavigationManager() {
        backStack = new ArrayList<>();
    }

    public void setRootView(ViewGroup v) {
        vRoot = v;
        if (getCurrent() != null)
            resetCurrentView();
    }

    public void destroyView() {
        setRootView(null);
    }

    /**
     * Destroys and drops the whole stack before pushing, so the new card becomes the only entry.
     */
    public void set(NavigationCard screen) {
        onDestroy();
        backStack.add(screen);
        resetCurrentView();
        onStart();
    }

    /**
     * Stops the current card but keeps it on the stack, so back can return to it.
     */
    public void to(NavigationCard screen) {
        onStop();
        backStack.add(screen);
        resetCurrentView();
        onStart();
    }

    public void replace(NavigationCard screen) {
        if (getCurrent() != null) {
            getCurrent().onDestroy();
            backStack.remove(backStack.size() - 1);
        }
        backStack.add(screen);
        resetCurrentView();
        onStart();
    }

    /**
     * The top card is destroyed and popped first. With a stack of one card the stack ends empty
     * and back returns false; otherwise the card below is rebuilt and started.
     */
    public boolean back() {
        if (getCurrent() != null) {
            getCurrent().onDestroy();
            backStack.remove(backStack.size() - 1);
        }

        if (getCurrent() != null) {
            if (vRoot != null) {
                vRoot.removeAllViews();
            }

            resetCurrentView();
            onStart();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The loop stops before the last index, so a matching current card is left to back, which also
     * rebuilds the card below. The i-- keeps the index on the entry that slid into the freed slot.
     */
    public void remove(Class<? extends NavigationCard> screenClass) {
        for (int i = 0; i < backStack.size() - 1; i++) {
            if (backStack.get(i).getClass() == screenClass) {
                backStack.get(i).onDestroy();
                backStack.remove(i);
                i--;
            }
        }

        if (getCurrent() != null && getCurrent().getClass() == screenClass) {
            back();
        }
    }

    private void resetCurrentView() {
        if (vRoot == null || getCurrent() == null) {
            return;
        }
        vRoot.removeAllViews();
        // Old views are removed, then the view is inflated with the root's context, bound, and
        // attached.
        View guiRoot = getCurrent().instanceView(vRoot.getContext());
        getCurrent().bindView(guiRoot);
        vRoot.addView(guiRoot);

        String title = getCurrent().getTitle();
        if (title != null && onTitleChanged != null) {
            onTitleChanged.callback(title);
        }
        if (onBindViewFinish != null) {
            onBindViewFinish.callback(getCurrent());
        }
    }

    public void onStart() {
        if (getCurrent() != null) {
            getCurrent().onStart();
        }
    }

    public void onResume() {
        if (getCurrent() != null) {
            getCurrent().onResume();
        }
    }

    public void onPause() {
        if (getCurrent() != null) {
            getCurrent().onPause();
        }
    }

    public void onStop() {
        if (getCurrent() != null) {
            getCurrent().onStop();
        }
    }

    public void onDestroy() {
        for (NavigationCard screen : backStack) {
            screen.onDestroy();
        } 
        backStack.clear();
    }

    public void setOnTitleChanged(Callback1<String> onTitleChanged) {
        this.onTitleChanged = onTitleChanged;
    }

    public void setOnBindViewFinish(Callback1<NavigationCard> onBindViewFinish) {
        this.onBindViewFinish = onBindViewFinish;
    }

    public NavigationCard getCurrent() {
        return backStack.isEmpty() ? null : backStack.get(backStack.size() - 1);
    }

    public ViewGroup getRoot() {
        return vRoot;
    }

    public boolean isCurrent(Class<? extends NavigationCard> screenClass) {
        return getCurrent() != null && getCurrent().getClass() == screenClass;
    }

    @SuppressWarnings("unchecked")
    public <K> K get(Class<K> screenClass) {
        // Searches from the top, so the most recent card of exactly that class wins and subclasses
        // never match.
        for (int i = backStack.size() - 1; i > -1; i--) {
            if (backStack.get(i).getClass() == screenClass)
                return (K) backStack.get(i);
        }
        return null;
    }
}
