/*
 * Login screen card with a splash panel, a login form, and radio buttons that pick a server.
 * Constructor callbacks receive the trimmed login and password, forgot-password taps, and the
 * server type after each radio click. The two visibility fields record which panel is showing, so
 * bindView, which can run again for a new view, restores it. showSplash and showAuth update both
 * the fields and the live view. Those two methods, getServerType and setServerSelected return
 * without doing anything while no view is bound.
 */
package presentation.gui.authorization;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback;
import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.callbacks.Callback2;
import com.nortetia.devsupport.tools.ToolsAnimation;
import com.nortetia.devsupport.tools.ToolsView;
import com.nortetia.devsupport.watchers.SimpleTextWatcher;
import com.nortetia.domain.Constants;

import presentation.gui.custom_views.view_manager.NavigationCard;

public class AuthView extends NavigationCard {

    private Callback2<String, String> onLoginClicked;
    private Callback onForgotPassClicked;
    private Callback1<Constants.ServerType> onServerTypeChanged;

    /**
     * Both start as GONE, so a fresh bind shows neither panel until showSplash or showAuth is
     * called.
     */
    private int splashScreenVisibility = View.GONE;
    private int loginContainerVisibility = View.GONE;

    public AuthView(Callback2<String, String> onLoginClicked,
                    Callback onForgotPassClicked,
                    Callback1<Constants.ServerType> onServerTypeChanged) {

        this.onLoginClicked = onLoginClicked;
        this.onForgotPassClicked = onForgotPassClicked;
        this.onServerTypeChanged = onServerTypeChanged;

        restoreKeyboard(true);
    }

    @Override
    public int getLayout() {
        return R.layout.auth_view;
    }

    @Override
    public void bindView(final View view) {
        super.bindView(view);
        // Reapplies the stored visibility, so a rebind keeps whichever panel was last shown.
        view.findViewById(R.id.auth_splash_screen).setVisibility(splashScreenVisibility);
        view.findViewById(R.id.auth_login_container).setVisibility(loginContainerVisibility);

        final EditText loginEditText = view.findViewById(R.id.auth_login_edit_text);
        // The error clears only once non-blank text is typed; whitespace alone keeps it.
        loginEditText.addTextChangedListener(new SimpleTextWatcher(editable -> {
            if (editable.toString().trim().length() > 0) {
                loginEditText.setError(null);
            }
        }));

        final EditText passwordEditText = view.findViewById(R.id.auth_password_edit_text);
        passwordEditText.addTextChangedListener(new SimpleTextWatcher(editable -> {
            if (editable.toString().trim().length() > 0) {
                passwordEditText.setError(null);
            }
        }));

        Button loginBtn = view.findViewById(R.id.auth_login_btn);
        loginBtn.setOnClickListener(v -> {

            // Both values are trimmed, so input made only of spaces counts as empty.
            String login = loginEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();

            // Both checks run before any return, so both empty fields can show their errors at the
            // same time.
            if (login.length() == 0) {
                loginEditText.setError(view.getContext().getString(R.string.login_field_is_empty_error));
            }
            if (password.length() == 0) {
                passwordEditText.setError(view.getContext().getString(R.string.password_field_is_empty_error));
            }
            // The product is zero when either length is zero. For example, login "ann" (3) and
            // password "" (0) give 0, so nothing is sent.
            if (login.length() * password.length() == 0) {
                return;
            }
            ToolsView.hideKeyboard(view.findFocus());

            onLoginClicked.callback(login, password);
        });

        // On KITKAT and older, the button gets the fake_material_button drawable as its
        // background.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            loginBtn.setBackgroundResource(R.drawable.fake_material_button);
        }
        TextView forgetPasswordTextView = view.findViewById(R.id.auth_forgot_password_text_view);
        forgetPasswordTextView.setOnClickListener(v -> onForgotPassClicked.callback());
        // All four radio buttons share one listener, which reports the selection after any of them
        // is clicked.
        for (int id : new int[]{R.id.auth_radio_btn_test_server_test_nortetia, R.id.auth_radio_btn_test_server_ms1_nortetia, R.id.auth_radio_btn_test_server_x_nortetia, R.id.auth_radio_btn_work_server})
            view.findViewById(id).setOnClickListener(radioButtonOnClickListener);
    }

    /**
     * The checked button is read at click time. getServerType may return null, and that null is
     * passed to the callback as is.
     */
    private final View.OnClickListener radioButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onServerTypeChanged.callback(getServerType());
        }
    };

    public void showSplash() {
        if (view == null) return;
        loginContainerVisibility = View.GONE;
        view.findViewById(R.id.auth_login_container).setVisibility(loginContainerVisibility);
        splashScreenVisibility = View.VISIBLE;
        view.findViewById(R.id.auth_splash_screen).setVisibility(splashScreenVisibility);
    }

    public void showAuth() {
        if (view == null) return;
        final View splash = view.findViewById(R.id.auth_splash_screen);
        // The splash fades out, and its field becomes GONE only when the animation ends, so a
        // rebind during the fade still shows the splash.
        ToolsAnimation.toAlpha(splash, 100, () -> {
            splashScreenVisibility = View.GONE;
            splash.setVisibility(splashScreenVisibility);
        });
        // The login container's field is set to VISIBLE only in the end callback of its fade-in.
        ToolsAnimation.fromAlpha(view.findViewById(R.id.auth_login_container), 100, () -> {
            loginContainerVisibility = View.VISIBLE;
        });
    }

    /**
     * Buttons are checked in a fixed order and the first checked one wins. The result is null when
     * no view is bound or no button is checked.
     */
    private Constants.ServerType getServerType() {
        if (view == null) return null;
        if (((RadioButton) view.findViewById(R.id.auth_radio_btn_test_server_test_nortetia)).isChecked())
            return Constants.ServerType.TEST;

        if (((RadioButton) view.findViewById(R.id.auth_radio_btn_test_server_ms1_nortetia)).isChecked())
            return Constants.ServerType.TEST_MS1;

        if (((RadioButton) view.findViewById(R.id.auth_radio_btn_test_server_x_nortetia)).isChecked())
            return Constants.ServerType.TEST_X_NORTETIA;

        if (((RadioButton) view.findViewById(R.id.auth_radio_btn_work_server)).isChecked())
            return Constants.ServerType.PRODUCTION;

        return null;
    }

    public void setServerSelected(Constants.ServerType selectedServerType) {
        if (view == null) return;
        // Switching on a null enum throws NullPointerException, so selectedServerType must not be
        // null. setChecked does not fire click listeners, so this does not call
        // onServerTypeChanged.
        switch (selectedServerType) {
            case TEST:
                ((RadioButton) view.findViewById(R.id.auth_radio_btn_test_server_test_nortetia)).setChecked(true);
                break;
            case TEST_MS1:
                ((RadioButton) view.findViewById(R.id.auth_radio_btn_test_server_ms1_nortetia)).setChecked(true);
                break;
            case TEST_X_NORTETIA:
                ((RadioButton) view.findViewById(R.id.auth_radio_btn_test_server_x_nortetia)).setChecked(true);
                break;
            case PRODUCTION:
                ((RadioButton) view.findViewById(R.id.auth_radio_btn_work_server)).setChecked(true);
                break;
        }
    }
}
