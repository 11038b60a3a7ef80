/*
 * Wraps a layout in an AppCompatDialog with optional title, text, cancel and OK views found by
 * fixed ids. The constructor hides those four views, and the protected fluent setters reveal and
 * fill only the ones a subclass asks for, storing size, cancel and auto-hide options in fields.
 * show() reads those fields to build a fresh dialog, wraps the view in a LayoutMaxSize whose
 * percentages follow the current orientation, calls the onPreShow hook and displays it. Button
 * clicks, setEnabled and hide act on the dialog built by the latest show().
 */
package presentation.gui.custom_views.dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback1;

public class BaseDialog {
    private Context context;
    protected View view;
    protected AppCompatDialog dialog;
    private TextView vTitle, vText;
    private Button vCancel, vOk;
    /**
     * cancelable and cancelableOnTouchOutside reach the dialog only through show() and setEnabled,
     * each time ANDed with enabled; both auto-hide flags start true, so a button click dismisses
     * unless a subclass turns that off.
     */
    private boolean cancelable, autoHideOnCancel = true, autoHideOnOk = true, cancelableOnTouchOutside;
    private Callback1<BaseDialog> onCancel;
    /**
     * Gates onCancel only inside the dialog's cancel listener; the cancel button runs its own
     * captured callback whatever this flag holds.
     */
    private boolean callbackCancelOnTouchOutside;
    private int maxWidth;
    /**
     * False keeps the dialog open but inert, with buttons disabled and cancelling blocked; a
     * button click sets it when auto-hide is off.
     */
    private boolean enabled = true;
    private int maxWidthParentPercentPort, maxWidthParentPercentLand, maxHeightParentPercentPort, maxHeightParentPercentLand;
    private boolean useScreenWidthAsParent, useScreenHeightAsParent;

    /**
     * Any of the four ids may be absent from the layout, so each is null-checked before being
     * reset.
     */
    public BaseDialog(Context context, View view){
        this.context = context;
        this.view = view;

        vTitle = view.findViewById(R.id.dialog_title);
        vText = view.findViewById(R.id.dialog_text);
        vCancel = view.findViewById(R.id.dialog_cancel);
        vOk = view.findViewById(R.id.dialog_ok);

        // hide all because need change only what need
        if(vTitle != null){
            vTitle.setText("");
            vTitle.setVisibility(View.GONE);
        }
        if(vText != null){
            vText.setText("");
            vText.setVisibility(View.GONE);
        }
        if(vCancel != null){
            vCancel.setText("");
            vCancel.setVisibility(View.GONE);
        }
        if(vOk != null){
            vOk.setText("");
            vOk.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates with no root, so the view has no parent until show() adds it to the wrapper.
     */
    public BaseDialog(Context context, @LayoutRes int layoutResid){
        this(context,LayoutInflater.from(context).inflate(layoutResid, null, false));
    }

    public BaseDialog show(){
        // build view
        dialog = new AppCompatDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(enabled && cancelable);
        dialog.setCanceledOnTouchOutside(enabled && cancelableOnTouchOutside);
        // Fires when the dialog is cancelled (back press, or outside touch when allowed) but not
        // on hide(), because dismiss() does not raise the cancel listener; the cancel button's own
        // callback is therefore not repeated here.
        dialog.setOnCancelListener(dialog -> {
            if(onCancel != null && callbackCancelOnTouchOutside){
                onCancel.callback(BaseDialog.this);
            }
        });
        LayoutMaxSize lms = new LayoutMaxSize(context){
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Orientation is read again on each measure, so after a rotation the wrapper
                // switches between the portrait and landscape percentages, e.g. width 90 in
                // portrait and 60 in landscape if those were set.
                setMaxWidthParentPercent(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? BaseDialog.this.maxWidthParentPercentPort : BaseDialog.this.maxWidthParentPercentLand);
                setMaxHeightParentPercent(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? BaseDialog.this.maxHeightParentPercentPort : BaseDialog.this.maxHeightParentPercentLand);
                super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            }
        };
        lms.setUseScreenWidthAsParent(useScreenWidthAsParent);
        lms.setUseScreenHeightAsParent(useScreenHeightAsParent);
        lms.setMaxWidth(maxWidth);
        // A view can have only one parent and addView throws otherwise, so the view is detached
        // from an earlier show()'s wrapper before reuse.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        lms.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(lms);
        // Runs after the content is set but before display, so overrides can reach dialog and view
        // while nothing is on screen.
        onPreShow();
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return this;
    }

    protected void onPreShow(){

    }

    /**
     * Does nothing before the first show() or once the dialog is already closed.
     */
    public void hide(){
        if(dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    protected BaseDialog setUseScreenWidthAsParent(boolean useScreenWidthAsParent) {
        this.useScreenWidthAsParent = useScreenWidthAsParent;
        return this;
    }

    protected BaseDialog setUseScreenHightAsParent(boolean useScreenHightAsParent) {
        this.useScreenHeightAsParent = useScreenHightAsParent;
        return this;
    }

    protected BaseDialog setMaxWidthParentPercentPort(int percent){
        maxWidthParentPercentPort = percent;
        return this;
    }

    protected BaseDialog setMaxWidthParentPercentLand(int percent){
        maxWidthParentPercentLand = percent;
        return this;
    }

    protected BaseDialog setMaxHeightParentPercentPort(int percent){
        maxHeightParentPercentPort = percent;
        return this;
    }

    protected BaseDialog setMaxHeightParentPercentLand(int percent){
        maxHeightParentPercentLand = percent;
        return this;
    }

    protected BaseDialog setMaxWidth(int maxWidthDp){
        maxWidth = maxWidthDp;
        return this;
    }

    protected BaseDialog setTitle(@StringRes int textId){
        return setTitle(context.getString(textId));
    }

    /**
     * A null title hides the view while an empty string leaves it visible and blank; unlike
     * setTitleSize and setTitleColor, this needs the title id in the layout.
     */
    protected BaseDialog setTitle(String title){
        vTitle.setText(title);
        vTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    protected BaseDialog setTitleSize(int sp){
        if (vTitle != null)
            vTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    protected BaseDialog setTitleColor(@ColorInt int color){
        if (vTitle != null)
            vTitle.setTextColor(color);
        return this;
    }

    protected BaseDialog setText(@StringRes int textId){
        return setText(context.getString(textId));
    }

    /**
     * Same null-versus-empty rule as setTitle, and it needs the text id in the layout.
     */
    protected BaseDialog setText(String text){
        vText.setText(text);
        vText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    protected BaseDialog setTextSize(int sp){
        if (vText != null)
            vText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    protected BaseDialog setTextColor(@ColorInt int color){
        if (vText != null)
            vText.setTextColor(color);
        return this;
    }

    protected BaseDialog setCancelable(boolean cancelable){
        this.cancelable = cancelable;
        return this;
    }

    public BaseDialog setCancelableOnTouchOutside(boolean cancelable){
        this.cancelableOnTouchOutside = cancelable;
        return this;
    }

    protected BaseDialog setAutoHideOnCancel(boolean autoHideOnCancel){
        this.autoHideOnCancel = autoHideOnCancel;
        return this;
    }

    protected BaseDialog setCallbackCancelOnTouchOutside(boolean enabled){
        callbackCancelOnTouchOutside = enabled;
        return this;
    }

    protected BaseDialog setOnCancel(@StringRes int textRes){
        return setOnCancel(context.getString(textRes), null);
    }

    protected BaseDialog setOnCancel(@StringRes int textRes, Callback1<BaseDialog> callback){
        return setOnCancel(context.getString(textRes),callback);
    }

    protected BaseDialog setOnCancel(String text){
        return setOnCancel(text, null);
    }

    /**
     * The callback is stored for the cancel listener even when text is null or blank, e.g. "  "
     * trims to length 0, leaving the button hidden with no click listener. A click hides the
     * dialog, or disables it when auto-hide is off, before the callback runs, so the callback may
     * re-enable it with setEnabled(true).
     */
    protected BaseDialog setOnCancel(String text, Callback1<BaseDialog> callback){
        onCancel = callback;
        if(text != null && text.trim().length() > 0){
            vCancel.setText(text);
            vCancel.setVisibility(View.VISIBLE);
            vCancel.setOnClickListener(v -> {
                if(autoHideOnCancel) hide(); else setEnabled(false);
                if(callback != null) callback.callback(this);
            });
        }
        return this;
    }

    protected BaseDialog setAutoHideOnOk(boolean autoHideOnOk){
        this.autoHideOnOk = autoHideOnOk;
        return this;
    }

    protected BaseDialog setOnOk(@StringRes int textRes){
        return setOnOk(context.getString(textRes), null);
    }

    protected BaseDialog setOnOk(@StringRes int textRes, Callback1<BaseDialog> callback){
        return setOnOk(context.getString(textRes), callback);
    }

    protected BaseDialog setOnOk(String text){
        return setOnOk(text, null);
    }

    /**
     * Mirrors setOnCancel but keeps the callback only in the click listener: null or blank text
     * leaves the OK button hidden and unwired.
     */
    protected BaseDialog setOnOk(String text, Callback1<BaseDialog> callback){
        if(text != null && text.trim().length() > 0){
            vOk.setText(text);
            vOk.setVisibility(View.VISIBLE);
            vOk.setOnClickListener(v -> {
                if(autoHideOnOk) hide(); else setEnabled(false);
                if(callback != null) callback.callback(this);
            });
        }
        return this;
    }

    /**
     * Before show() only the flag and views change, and show() later combines the flag with the
     * cancel settings; after show() the live dialog's cancel settings change at once.
     */
    public BaseDialog setEnabled(boolean isEnabled){
        enabled = isEnabled;
        if(vCancel != null) vCancel.setEnabled(isEnabled);
        if(vOk != null) vOk.setEnabled(isEnabled);
        if(vTitle != null) vTitle.setEnabled(isEnabled);
        if(vText != null) vText.setEnabled(isEnabled);
        if(dialog != null){
            dialog.setCancelable(cancelable && isEnabled);
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside && isEnabled);
        }
        return this;
    }

    public boolean isShowing(){
        return dialog != null && dialog.isShowing();
    }

    public boolean isCancelable(){
        return cancelable;
    }

    public boolean isAutoHideOnCancel(){
        return autoHideOnCancel;
    }

    public boolean isAutoHideOnOk(){
        return autoHideOnOk;
    }
}
