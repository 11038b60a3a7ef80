/*
 * Requests one runtime permission at a time from an Activity or Fragment and sends the answer to a
 * grant or deny callback. Pending requests are kept in a map keyed by permission name.
 * onPermissionsResult has to be called with the arguments the host receives in its own
 * permission-result handler. It looks up each answer, runs the matching callback and drops the
 * entry.
 */
package com.nortetia.devsupport.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nortetia.devsupport.callbacks.Callback;

import java.util.HashMap;

public class ToolsPermissions {

	private static final String TAG = "ToolsPermissions";


	/**
	 * Maps each pending permission name to its (onGrant, onDeny) pair, from the request until its
	 * result arrives.
	 */
	private HashMap<String, Pair<Callback, Callback>> map = new HashMap<>();

	private final int REQUEST_CODE = 555;


	public boolean hasPermission(Context context, String permission) {
		int result = ContextCompat.checkSelfPermission(context, permission);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermission(Activity activity, String permission, Callback onGrant, Callback onDeny) {
		getPermission(activity, permission, onGrant, onDeny);
	}

	public void requestPermission(Fragment fragment, String permission, Callback onGrant, Callback onDeny) {
		getPermission(fragment, permission, onGrant, onDeny);
	}

	private void getPermission(Object target, String permission, Callback onGrant, Callback onDeny) {
		// While a permission is pending, any further request for it is ignored, and its callbacks
		// are never stored or called.
		if (!map.containsKey(permission)) {
			map.put(permission, new Pair<>(onGrant, onDeny));
			if (target instanceof Fragment) {
				((Fragment) target).requestPermissions(new String[]{permission}, REQUEST_CODE);

			} else if (target instanceof Activity) {
				ActivityCompat.requestPermissions((Activity) target, new String[]{permission}, REQUEST_CODE);
			}
		}
	}

	public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE) {
			// A cancelled request comes with empty arrays; its pending entries go, so it can be asked again.
			if (permissions.length == 0) map.clear();
			for (int i = 0; i < permissions.length; i++) {
				if (map.get(permissions[i]) != null) {
					// A grant runs the first callback and a denial the second. The entry is
					// removed either way, so the permission can be requested again.
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
						map.get(permissions[i]).first.callback();
					else if (grantResults[i] == PackageManager.PERMISSION_DENIED)
						map.get(permissions[i]).second.callback();
					map.remove(permissions[i]);
				}
			}
		}
	}
}
