/*
 * Lists the installed apps that have a launcher activity and hands them to a callback, either all
 * of them or only those whose label matches a phrase. Both public methods delegate to the private
 * getApps. getApps builds one ApplicationEntity per match, holding its label, package name and
 * icon bytes. It returns null rather than an empty list, so callers route that case to onError
 * with ApplicationsNotFoundException. One shared instance holds the PackageManager, and every
 * lookup runs synchronously on the calling thread before the callback fires.
 */
package presentation.services;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.nortetia.devsupport.tools.ToolsText;
import com.nortetia.devsupport.tools.ToolsView;
import com.nortetia.domain.entities.ApplicationEntity;
import com.nortetia.domain.exception.ApplicationsNotFoundException;
import com.nortetia.domain.services.ApplicationService;

import java.util.ArrayList;
import java.util.List;

public class ApplicationsServiceImpl implements ApplicationService {

    private PackageManager packageManager;
    private static ApplicationsServiceImpl instance;

    private ApplicationsServiceImpl(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /**
     * Lazily creates the single instance. The PackageManager passed on the first call is the one
     * kept; arguments on later calls are ignored.
     */
    public static ApplicationsServiceImpl instance(PackageManager packageManager) {
        if (instance == null) {
            instance = new ApplicationsServiceImpl(packageManager);
        }
        return instance;
    }

    @Override
    public void getAppsList(GetAppsListCallback callback) {
        ArrayList<ApplicationEntity> apps = getApps();
        if (apps != null) {
            callback.onComplete(apps);
        } else {
            callback.onError(new ApplicationsNotFoundException());
        }
    }

    @Override
    public void getAppsByPhrase(GetAppsByPhraseCallback callback, boolean ignoreCase, String... phrase) {
        // Called with no phrase arguments, the varargs arrive as a zero-length array, not null, so
        // filtering still goes through ToolsText.contains.
        ArrayList<ApplicationEntity> apps = getApps(ignoreCase, phrase);
        if (apps != null) {
            callback.onComplete(apps);
        } else {
            callback.onError(new ApplicationsNotFoundException());
        }
    }

    private ArrayList<ApplicationEntity> getApps() {
        // A null phrase turns filtering off, so every launcher activity is returned.
        return getApps(false, null);
    }

    // Returns launcher apps whose label matches the phrase (all apps when phrase is null), or null if none
    private ArrayList<ApplicationEntity> getApps(boolean ignoreCase, String... phrase) {
        ArrayList<ApplicationEntity> apps = null;
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The result has one ResolveInfo per launchable activity, so an app with two launcher
        // activities yields two entities with the same package.
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
        // When the query finds nothing, apps stays null and the caller reports an error.
        if (infoList.size() > 0) {
            ArrayList<ApplicationEntity> appList = new ArrayList<>();
            ApplicationEntity appEntity;
            for (ResolveInfo info : infoList) {
                String label = info.loadLabel(packageManager).toString();
                if (phrase != null) {
                    // Labels that fail the ToolsText.contains check are skipped before any entity
                    // is built.
                    if (!ToolsText.contains(label, ignoreCase, phrase)) {
                        continue;
                    }
                }
                appEntity = new ApplicationEntity();
                appEntity.setLabel(label);
                appEntity.setPackage(info.activityInfo.packageName);
                try {
                    Drawable icon = packageManager.getApplicationIcon(appEntity.getPackage());
                    appEntity.setIcon(ToolsView.drawableToBytes(icon, true));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                appList.add(appEntity);
            }
            // A list left empty by filtering is turned into null, so a phrase that matches no
            // label gives onError, not onComplete.
            if (appList.size() > 0) {
                apps = appList;
            }
        }
        return apps;
    }
}
