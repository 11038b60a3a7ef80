/*
 * Card that takes a login to start a password reset. Next passes the field's untrimmed text to
 * onNextClicked only when the text is not blank. The typed login survives a rebind: onStop copies
 * it into the login field and bindView writes it back.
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

public class PasswordResetView extends NavigationCard {

    private Callback1<String> onNextClicked;
    /**
     * Null until onStop first runs with a bound view.
     */
    private String login;
    private String title;

    public PasswordResetView(String title, Callback1<String> onNextClicked) {
        this.title = title;
        this.onNextClicked = onNextClicked;
        restoreKeyboard(true);
    }

    @Override
    public int getLayout() {
        return R.layout.password_reset_view;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The text is saved while the view is still bound, so the next bindView can restore it.
        if (view != null)
            login = ((EditText) view.findViewById(R.id.password_reset_login_edit_text)).getText().toString();
    }

    @Override
    public void bindView(final View view) {
        super.bindView(view);

        final EditText loginEditText = view.findViewById(R.id.password_reset_login_edit_text);
        ToolsView.showKeyboard(loginEditText);
        loginEditText.addTextChangedListener(new SimpleTextWatcher(editable -> {
            if (editable.toString().trim().length() > 0) {
                loginEditText.setError(null);
            }
        }));

        loginEditText.setText(login);
        // Puts the cursor after the restored text. With no saved login the position is 0.
        loginEditText.setSelection(login != null ? login.length() : 0);

        Button nextBtn = view.findViewById(R.id.password_reset_next_btn);
        nextBtn.setOnClickListener(v -> {

            // Blank is checked on trimmed text, but the untrimmed text is passed on. For example,
            // " bob " is sent with its spaces.
            if (loginEditText.getText().toString().trim().length() == 0) {
                loginEditText.setError(view.getContext().getString(R.string.login_field_is_empty_error));
                return;
            }

            onNextClicked.callback(loginEditText.getText().toString());
        });

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            nextBtn.setBackgroundResource(R.drawable.fake_material_button);
        }
    }
}
