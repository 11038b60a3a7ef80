/*
 * Extends MaterialDialog with a detailed-text area that the user can reveal or hide. The view
 * found under the dialog_cancel id is repurposed as a "learn more" toggle: every setOnCancel
 * variant funnels into the String-plus-callback method, which labels the button, shows it and
 * installs a click listener that fades the detailed text in or out and then calls the callback.
 * The title, text and OK setters still delegate to the parent, narrowing only the return type.
 */
package presentation.gui.custom_views.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.tools.ToolsAnimation;

public class MaterialDialogLearnMore extends MaterialDialog {

    private TextView vDetailedText;
    private Button vLearnMore;

    /**
     * Holds the last callback passed to setOnCancel; the click listener itself uses the callback
     * captured when it was installed.
     */
    private Callback1<BaseDialog> onCancel;

    //---------------------------------------------------------------------------------------------

    public MaterialDialogLearnMore(Context context) {
        super(context);
        // Both views are looked up once, from the layout view the parent built in its constructor,
        // so the layout must contain these ids.
        vDetailedText = view.findViewById(R.id.dialog_text_detailed);
        // The dialog's cancel button is reused as the learn-more toggle.
        vLearnMore = view.findViewById(R.id.dialog_cancel);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public MaterialDialogLearnMore setTitle(int textId) {
        return (MaterialDialogLearnMore) super.setTitle(textId);
    }

    @Override
    public MaterialDialogLearnMore setTitle(String title) {
        return (MaterialDialogLearnMore) super.setTitle(title);
    }

    @Override
    public MaterialDialogLearnMore setText(int textId) {
        return (MaterialDialogLearnMore) super.setText(textId);
    }

    @Override
    public MaterialDialogLearnMore setText(String text) {
        return (MaterialDialogLearnMore) super.setText(text);
    }

    public MaterialDialogLearnMore setDetailedText(int textId) {
        // The resource id is resolved through the layout view's context.
        vDetailedText.setText(view.getContext().getString(textId));
        return this;
    }

    public MaterialDialogLearnMore setDetailedText(String text) {
        vDetailedText.setText(text);
        return this;
    }

    @Override
    public MaterialDialogLearnMore setCancelable(boolean useCancelable) {
        return (MaterialDialogLearnMore) super.setCancelable(useCancelable);
    }

    @Override
    public MaterialDialogLearnMore setAutoHideOnCancel(boolean autoHideOnCancel) {
        return (MaterialDialogLearnMore) super.setAutoHideOnCancel(autoHideOnCancel);
    }

    @Override
    public MaterialDialogLearnMore setCallbackCancelOnTouchOutside(boolean enable) {
        return (MaterialDialogLearnMore) super.setCallbackCancelOnTouchOutside(enable);
    }

    @Override
    public MaterialDialogLearnMore setOnCancel(int textRes) {
        // The int and callback-less overloads resolve the text and delegate to setOnCancel(String,
        // Callback1), so none of them reaches BaseDialog's cancel handling.
        return setOnCancel(view.getContext().getString(textRes), null);
    }

    @Override
    public MaterialDialogLearnMore setOnCancel(int textRes, Callback1<BaseDialog> onCancel) {
        return setOnCancel(view.getContext().getString(textRes), onCancel);
    }

    @Override
    public MaterialDialogLearnMore setOnCancel(String text) {
        return setOnCancel(text, null);
    }

    @Override
    public MaterialDialogLearnMore setOnCancel(String text, Callback1<BaseDialog> onCancel) {
        this.onCancel = onCancel;
        // Null, empty or whitespace-only text leaves the button as it was: its visibility, text
        // and any earlier listener are kept, although the callback field is still replaced.
        if (text != null && text.trim().length() > 0) {
            vLearnMore.setText(text);
            vLearnMore.setVisibility(View.VISIBLE);
            vLearnMore.setOnClickListener(view -> {
                // A GONE text fades in; in any other state it fades out and is set to GONE only
                // once the fade completes, so a click during the fade-out still finds it visible
                // and fades it out again.
                if (vDetailedText.getVisibility() == View.GONE) ToolsAnimation.fromAlpha(vDetailedText);
                else ToolsAnimation.toAlpha(vDetailedText, () -> vDetailedText.setVisibility(View.GONE));
                // The callback runs on every click, after the toggle starts, and receives this
                // dialog; nothing here hides the dialog.
                if (onCancel != null) onCancel.callback(this);
            });
        }
        return this;
    }

    @Override
    public MaterialDialogLearnMore setAutoHideOnOk(boolean autoHideOnOk) {
        // The remaining overrides only narrow the return type for chaining.
        return (MaterialDialogLearnMore) super.setAutoHideOnOk(autoHideOnOk);
    }

    @Override
    public MaterialDialogLearnMore setOnOk(int textRes) {
        return (MaterialDialogLearnMore) super.setOnOk(textRes);
    }

    @Override
    public MaterialDialogLearnMore setOnOk(int textRes, Callback1<BaseDialog> onOk) {
        return (MaterialDialogLearnMore) super.setOnOk(textRes, onOk);
    }

    @Override
    public MaterialDialogLearnMore setOnOk(String text) {
        return (MaterialDialogLearnMore) super.setOnOk(text);
    }

    @Override
    public MaterialDialogLearnMore setOnOk(String text, Callback1<BaseDialog> onOk) {
        return (MaterialDialogLearnMore) super.setOnOk(text, onOk);
    }

    @Override
    public MaterialDialogLearnMore setEnabled(boolean isEnabled) {
        return (MaterialDialogLearnMore) super.setEnabled(isEnabled);
    }

}
