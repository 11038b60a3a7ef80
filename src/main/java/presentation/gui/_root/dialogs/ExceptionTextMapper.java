package presentation.gui._root.dialogs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nortetia.R;
import com.nortetia.data.exception.InternetAccessException;
import com.nortetia.domain.exception.payments.DeferredDiscountActionException;
import com.nortetia.domain.exception.payments.SumIsNotANumberZeroOrLessException;

import presentation.gui.custom_views.dialogs.MaterialDialog;

/**
 * Words exceptions for the user and shows them in a message dialog with an OK button.
 */
public class ExceptionTextMapper {

    private static final String TAG = "ExceptionTextMapper";

    /**
     * Shows the text in a dialog with one OK button. Without a context, or with a finishing
     * activity, the text is only logged.
     */
    public static void showMessage(Context context, String message) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            Log.w(TAG, "showMessage() without a window: " + message);
            return;
        }
        new MaterialDialog(context)
                .setText(message)
                .setOnOk(R.string.ok_btn)
                .show();
    }

    public static void showError(Context context, Exception exception) {
        showMessage(context, exceptionToMessage(context, exception));
    }

    /**
     * Exceptions with a text of their own in the resources get that text; every other exception
     * is worded by its message, or by its class name when it carries no message.
     */
    public static String exceptionToMessage(Context context, Exception exception) {
        if (exception == null) return "";

        if (context != null) {
            if (exception instanceof InternetAccessException) {
                return context.getString(R.string.error_internet);
            }
            if (exception instanceof SumIsNotANumberZeroOrLessException) {
                return context.getString(R.string.error_sum_is_not_a_number_zero_or_less);
            }
            // Only the five-value form carries what the text needs; the other constructors leave
            // the values null and fall through to the message.
            if (exception instanceof DeferredDiscountActionException
                    && ((DeferredDiscountActionException) exception).getCurrentDiscount() != null) {
                DeferredDiscountActionException e = (DeferredDiscountActionException) exception;
                return context.getString(R.string.error_deferred_discount_action,
                        e.getCurrentDiscount(),
                        e.getCurrentPeriod(),
                        e.getAmount(),
                        e.getPayDiscount(),
                        e.getStartNextDate());
            }
        }

        String message = exception.getMessage();
        if (message == null || message.trim().isEmpty()) {
            return exception.getClass().getSimpleName();
        }
        return message;
    }
}
