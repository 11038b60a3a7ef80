/*
 * Hosts the notifications pager fragment in the base fragment container of a drawer screen; the
 * constant names an intent flag for entry from the schedule legend.
 */
package presentation.gui.notifications;

import android.os.Bundle;

import com.nortetia.R;

import presentation.gui.nav_drawer.BaseNavigationDrawerActivity;

public class NotificationsActivity extends BaseNavigationDrawerActivity {

    public static final String FROM_SCHEDULE_LEGEND = "from_schedule_legend";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment(NotificationsPagerFragment.class, R.id.base_fragment);
    }

}
