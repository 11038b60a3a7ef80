/*
 * Entry activity that hosts StartFragment. It reads a password code parameter from the launch
 * intent and from later intents and hands non-blank codes to the fragment. fromNewIntent tells the
 * fragment which path delivered the code.
 */
package presentation.gui.authorization;

import android.content.Intent;
import android.os.Bundle;

import com.nortetia.R;
import com.nortetia.devsupport.tools.ToolsIntent;

import presentation.gui._root.activity.BaseActivity;

public class StartActivity extends BaseActivity {

    private StartFragment startFragment;

    private final String PARAM_PASS_CODE = "forgotten_password_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startFragment = (StartFragment) initFragment(StartFragment.class, R.id.base_fragment);

        // The launch intent is checked only while the fragment reports no received code, so
        // onCreate does not apply a code the fragment already has.
        if (!startFragment.isPassCodeReceived()) {
            checkForIntent(getIntent(), false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every later intent is checked, and fromNewIntent is true.
        checkForIntent(intent, true);
    }

    private void checkForIntent(Intent intent, boolean fromNewIntent) {
        // Ignore intents replayed when the activity is relaunched from recents
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
            return;
        String code = ToolsIntent.getParameter(intent, PARAM_PASS_CODE);

        // Null or blank codes are ignored.
        if (code != null && code.trim().length() > 0) {
            startFragment.setPasswordCode(code, fromNewIntent);
        }
    }
}
