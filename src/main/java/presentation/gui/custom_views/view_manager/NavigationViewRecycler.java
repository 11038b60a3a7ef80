/*
 * Card showing a list with pull-to-refresh, a floating button, a progress indicator and a message
 * with an action. Loading, message and button state live in fields, so they may be set before a
 * view is bound. updateMessage and updateVisibility return early until bindView stores the view,
 * and bindView then applies the stored state. Each bind rewires the recycler, refresh layout and
 * button found in the layout.
 */
package presentation.gui.custom_views.view_manager;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import presentation.gui._root.NortetiaApp;
import presentation.gui.custom_views.view_manager.adapters.RecyclerCardAdapter;

public class NavigationViewRecycler extends NavigationCard{

    private Callback onRefresh;
    private Callback onFabClicked;
    /**
     * -1 means no button; updateVisibility shows it only for a positive resource id.
     */
    private int fabIcon = -1;

    private boolean isLoading = false;
    private String messageText;
    private String messageAction;
    private Callback onMessageActionClicked;

    public NavigationViewRecycler(Callback onRefresh) {
        this.onRefresh = onRefresh;
    }

    /**
     * Called on every bind; returning null leaves the recycler without an adapter, so a subclass
     * overrides this to supply one.
     */
    protected RecyclerCardAdapter instanceAdapter(){
        return null;
    }

    protected void initFab(int icon, Callback onClick){
        this.fabIcon = icon;
        this.onFabClicked = onClick;
    }

    public void hideMessage(){
        // With the text null the message and action are hidden and the list shows again unless
        // loading.
        showMessage(null, null, null);
    }

    public void showMessage(int textRes, int actionRes, Callback onActionClick){
        // Both resources are resolved through the app context, so this form always yields a
        // visible action.
        showMessage(
                NortetiaApp.getAppContext().getString(textRes),
                NortetiaApp.getAppContext().getString(actionRes),
                onActionClick);
    }

    public void showMessage(String text, String action, Callback onActionClick){
        this.messageText = text;
        this.messageAction = action;
        this.onMessageActionClicked = onActionClick;
        updateMessage();
        updateVisibility();
    }

    public void showLoading(){
        isLoading = true;
        updateVisibility();
    }

    public void hideLoading(){
        isLoading = false;
        updateVisibility();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        final RecyclerView recycler = view.findViewById(R.id.recycler);
        final SwipeRefreshLayout refresh = view.findViewById(R.id.refresh);
        final FloatingActionButton fab = view.findViewById(R.id.fab);

        RecyclerCardAdapter adapter = instanceAdapter();
        if(adapter != null)
            recycler.setAdapter(adapter);

        refresh.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once; ongoing loading is shown through showLoading
            // instead.
            refresh.setRefreshing(false);
            if(onRefresh != null)
                onRefresh.callback();
        });

        recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));

        fab.setOnClickListener(v -> {
            if(onFabClicked != null){
                onFabClicked.callback();
            }
        });
        // Only a positive id is set, matching the visibility rule in updateVisibility.
        if(fabIcon > 0)
            fab.setImageResource(fabIcon);

        updateMessage();
        updateVisibility();
    }

    protected void updateMessage(){
        if(view == null) return;
        TextView message = view.findViewById(R.id.message);
        TextView action = view.findViewById(R.id.action);

        message.setText(messageText);

        action.setText(messageAction);
        action.setOnClickListener(v -> {
            onMessageActionClicked.callback();
        });
    }

    protected void updateVisibility(){
        if(view == null) return;
        View refresh = view.findViewById(R.id.refresh);
        // The list hides while loading or when a message is set; for example loading with no
        // message hides the list and shows progress, while a message with no loading hides both
        // and shows the text. INVISIBLE keeps each view's layout space.
        refresh.setVisibility(isLoading || messageText != null ? View.INVISIBLE : View.VISIBLE);

        View fab = view.findViewById(R.id.fab);
        fab.setVisibility(fabIcon > 0 ? View.VISIBLE : View.INVISIBLE);

        View loading = view.findViewById(R.id.progress);
        loading.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);

        View message = view.findViewById(R.id.message);
        message.setVisibility(messageText != null ? View.VISIBLE : View.INVISIBLE);

        View action = view.findViewById(R.id.action);
        action.setVisibility(messageAction != null ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getLayout() {
        return R.layout.navigation_view_recycler;
    }
}
