/*
 * Card that asks for a new password twice and shows the title it was given. The change button
 * checks both fields and passes the confirmed password to onChangePassClicked only when both are
 * non-blank and equal.
 */
package presentation.gui.authorization;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.tools.ToolsView;
import com.nortetia.devsupport.watchers.SimpleTextWatcher;

import presentation.gui.custom_views.view_manager.NavigationCard;

public class PasswordChangeView extends NavigationCard {

    private String title;
    private Callback1<String> onChangePassClicked;


    public PasswordChangeView(String title, Callback1<String> onChangePassClicked) {
        this.title = title;
        this.onChangePassClicked = onChangePassClicked;
        restoreKeyboard(true);
    }

    @Override
    public int getLayout() {
        return R.layout.password_change_view;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void bindView(final View view) {
        super.bindView(view);
        final EditText passwordNew = view.findViewById(R.id.password_change_new_password);
        // The keyboard opens for the new-password field each time the view is bound.
        ToolsView.showKeyboard(passwordNew);
        passwordNew.addTextChangedListener(new SimpleTextWatcher(editable -> {
            if (editable.toString().trim().length() > 0) {
                passwordNew.setError(null);
            }
        }));
        final EditText passwordConfirm = view.findViewById(R.id.password_change_confirm_password);
        passwordConfirm.addTextChangedListener(new SimpleTextWatcher(editable -> {
            if (editable.toString().trim().length() > 0) {
                passwordConfirm.setError(null);
            }
        }));
        Button changeBtn = view.findViewById(R.id.password_change_change_btn);
        changeBtn.setOnClickListener(v -> {

            // The values stay untrimmed; trimming is used only for the blank check. Spaces
            // therefore count in the comparison: "abc " and "abc" do not match.
            String password = passwordNew.getText().toString();
            String passwordCheck = passwordConfirm.getText().toString();

            if (password.trim().length() == 0) {
                passwordNew.setError(view.getContext().getString(R.string.auth_specify_new_password));
            }
            if (passwordCheck.trim().length() == 0) {
                passwordConfirm.setError(view.getContext().getString(R.string.auth_specify_new_password_confirm));
            }
            // Either field being blank stops here, after both errors have been set.
            if (password.trim().length() * passwordCheck.trim().length() == 0) {
                return;
            }

            if (!password.equals(passwordCheck)) {
                // A mismatch is reported on the confirm field.
                passwordConfirm.setError(view.getContext().getString(R.string.auth_passwords_are_not_equals));
                return;
            }

            // passwordCheck equals password at this point, so either could be sent.
            onChangePassClicked.callback(passwordCheck);
        });

        // Same old-API button background as the other authorization cards.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            changeBtn.setBackgroundResource(R.drawable.fake_material_button);
        }
    }
}
