/*
 * Wraps an AppCompatDialog that shows the progress_dialog layout and cannot be dismissed by
 * touching outside or by cancelling, so it stays up until its abort button is pressed or cancel is
 * called. The abort button cancels the dialog and then runs the optional callback. The
 * constructors differ only in what they pass to the full one.
 */
package presentation.gui.custom_views.dialogs;

import android.content.Context;
import android.os.Build;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback;

public class ProgressDialog {

    private AppCompatDialog dialog;

    //---------------------------------------------------------------------------------------------

    public ProgressDialog(Context context) {
        // -1 marks "no custom text", which selects the default app_abort string.
        this(context, -1, null);
    }

    public ProgressDialog(Context context, int abortTextRes) {
        this(context, abortTextRes, null);
    }

    public ProgressDialog(Context context, Callback callback) {
        this(context, -1, callback);
    }

    public ProgressDialog(Context context, int abortTextRes, Callback callback) {

        // диалоговое окно

        dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // кнопка отмены

        Button button = dialog.findViewById(R.id.abort_btn);
        // On API 19 and lower the button gets the fake_material_button background instead of the
        // theme's.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) button.setBackgroundResource(R.drawable.fake_material_button);
        button.setText(abortTextRes == -1 ? R.string.app_abort : abortTextRes);
        button.setOnClickListener(view -> {
            // The dialog is cancelled before the callback runs, so the callback sees it already
            // closed.
            dialog.cancel();
            if (callback != null) callback.callback();
        });
    }

    //---------------------------------------------------------------------------------------------

    public void show() {
        dialog.show();
    }

    public void cancel() {
        // Closing through this method does not run the abort callback; only the button does.
        dialog.cancel();
    }

    //---------------------------------------------------------------------------------------------

}
