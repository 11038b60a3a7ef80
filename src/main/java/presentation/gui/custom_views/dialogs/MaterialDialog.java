/*
 * Builds a dialog on BaseDialog with the dialog_material layout, sized from the screen width: a
 * percentage of it that depends on orientation and on tablet versus phone, plus a width cap. Every
 * builder method is overridden only to narrow its return type to MaterialDialog, so chained calls
 * keep the subclass type and its extra methods stay reachable. Each override delegates to
 * BaseDialog and casts the returned value; the is* getters simply pass through.
 */
package presentation.gui.custom_views.dialogs;

import android.content.Context;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback1;

import presentation.controllers.ControllerApp;

public class MaterialDialog extends BaseDialog {

    public MaterialDialog(Context context) {
        super(context, R.layout.dialog_material);
        // Measuring against the screen instead of the dialog window's parent keeps the percentages
        // below relative to the display width.
        setUseScreenWidthAsParent(true);
        // Tablets get a smaller share of the screen in portrait (80 vs 90) and in landscape (50 vs
        // 60) so the dialog doesn't stretch across a wide display.
        setMaxWidthParentPercentPort(ControllerApp.isTablet() ? 80 : 90);
        setMaxWidthParentPercentLand(ControllerApp.isTablet() ? 50 : 60);
        // Caps the width after the percentage is applied, so on a wide screen the percentage
        // result is cut down to this limit.
        setMaxWidth(600);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public MaterialDialog setTitle(int textId) {
        // The cast holds only when BaseDialog's method returns this instance; every override below
        // relies on the same pattern.
        return (MaterialDialog) super.setTitle(textId);
    }

    @Override
    public MaterialDialog setTitle(String title) {
        return (MaterialDialog) super.setTitle(title);
    }

    @Override
    public MaterialDialog setText(int textId) {
        return (MaterialDialog) super.setText(textId);
    }

    @Override
    public MaterialDialog setText(String text) {
        return (MaterialDialog) super.setText(text);
    }

    @Override
    public MaterialDialog setCancelable(boolean useCancelable) {
        // The cancel setters here just pass through, unlike the subclass that routes them to its
        // own button.
        return (MaterialDialog) super.setCancelable(useCancelable);
    }

    @Override
    public MaterialDialog setCancelableOnTouchOutside(boolean useCancelableOnTouchOutside) {
        return (MaterialDialog) super.setCancelableOnTouchOutside(useCancelableOnTouchOutside);
    }

    @Override
    public MaterialDialog setAutoHideOnCancel(boolean autoHideOnCancel) {
        return (MaterialDialog) super.setAutoHideOnCancel(autoHideOnCancel);
    }

    @Override
    public MaterialDialog setCallbackCancelOnTouchOutside(boolean enable) {
        return (MaterialDialog) super.setCallbackCancelOnTouchOutside(enable);
    }

    @Override
    public MaterialDialog setOnCancel(int textRes) {
        return (MaterialDialog) super.setOnCancel(textRes);
    }

    @Override
    public MaterialDialog setOnCancel(int textRes, Callback1<BaseDialog> onCancel) {
        return (MaterialDialog) super.setOnCancel(textRes, onCancel);
    }

    @Override
    public MaterialDialog setOnCancel(String text) {
        return (MaterialDialog) super.setOnCancel(text);
    }

    @Override
    public MaterialDialog setOnCancel(String text, Callback1<BaseDialog> onCancel) {
        return (MaterialDialog) super.setOnCancel(text, onCancel);
    }

    @Override
    public MaterialDialog setAutoHideOnOk(boolean autoHideOnOk) {
        return (MaterialDialog) super.setAutoHideOnOk(autoHideOnOk);
    }

    @Override
    public MaterialDialog setOnOk(int textRes) {
        return (MaterialDialog) super.setOnOk(textRes);
    }

    @Override
    public MaterialDialog setOnOk(int textRes, Callback1<BaseDialog> onOk) {
        return (MaterialDialog) super.setOnOk(textRes, onOk);
    }

    @Override
    public MaterialDialog setOnOk(String text) {
        return (MaterialDialog) super.setOnOk(text);
    }

    @Override
    public MaterialDialog setOnOk(String text, Callback1<BaseDialog> onOk) {
        return (MaterialDialog) super.setOnOk(text, onOk);
    }

    @Override
    public MaterialDialog setEnabled(boolean isEnabled) {
        return (MaterialDialog) super.setEnabled(isEnabled);
    }

    @Override
    public MaterialDialog show() {
        // Returns the same instance typed as MaterialDialog, so show can end a chain.
        return (MaterialDialog) super.show();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public boolean isCancelable() {
        // These getters add nothing to BaseDialog's behaviour and return its values unchanged.
        return super.isCancelable();
    }

    @Override
    public boolean isAutoHideOnCancel() {
        return super.isAutoHideOnCancel();
    }

    @Override
    public boolean isAutoHideOnOk() {
        return super.isAutoHideOnOk();
    }

}
