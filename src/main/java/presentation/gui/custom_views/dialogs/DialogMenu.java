package presentation.gui.custom_views.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortetia.devsupport.callbacks.Callback1;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with a title and a list of rows, each a label with an optional icon. Clicking a row
 * dismisses the dialog and then passes that row's item to its callback.
 */
public class DialogMenu<T> {

    /**
     * Icon side in dp.
     */
    private static final int ICON_SIZE_DP = 40;

    private final Activity activity;
    private String title;
    private boolean cancelableOnTouchOutside;
    private final List<Row<T>> rows = new ArrayList<>();

    public DialogMenu(Activity activity) {
        this.activity = activity;
    }

    /**
     * null shows no title. Returns this so it can be chained.
     */
    public DialogMenu<T> setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogMenu<T> setCancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
        return this;
    }

    /**
     * Rows are shown in the order added. icon is an encoded image (for example PNG) or null for a
     * row without icon; onClick may be null.
     */
    public DialogMenu<T> add(String label, T item, Callback1<T> onClick, byte[] icon) {
        rows.add(new Row<>(label, item, onClick, icon));
        return this;
    }

    /**
     * Builds a new dialog from the rows added so far and shows it. With no rows only the title
     * shows.
     */
    public DialogMenu<T> show() {
        final int iconSize = (int) (ICON_SIZE_DP * activity.getResources().getDisplayMetrics().density + 0.5f);
        final List<String> labels = new ArrayList<>();
        for (Row<T> row : rows) labels.add(row.label);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.select_dialog_item, android.R.id.text1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = view.findViewById(android.R.id.text1);
                // Set on every bind, so a reused row never keeps another row's icon.
                Drawable icon = rows.get(position).icon(activity, iconSize);
                text.setCompoundDrawables(icon, null, null, null);
                text.setCompoundDrawablePadding(icon != null ? iconSize / 3 : 0);
                return view;
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setAdapter(adapter, (d, which) -> {
                    d.dismiss();
                    Row<T> row = rows.get(which);
                    if (row.onClick != null) row.onClick.callback(row.item);
                })
                .create();
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.show();
        return this;
    }

    private static class Row<T> {
        private final String label;
        private final T item;
        private final Callback1<T> onClick;
        private final byte[] iconBytes;
        private Drawable icon;

        Row(String label, T item, Callback1<T> onClick, byte[] iconBytes) {
            this.label = label;
            this.item = item;
            this.onClick = onClick;
            this.iconBytes = iconBytes;
        }

        /**
         * Decoded once; null when there are no bytes or they are not an image.
         */
        Drawable icon(Activity activity, int size) {
            if (icon == null && iconBytes != null && iconBytes.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                if (bitmap != null) {
                    icon = new BitmapDrawable(activity.getResources(), bitmap);
                    icon.setBounds(0, 0, size, size);
                }
            }
            return icon;
        }
    }
}
