/*
 * Declares the callback-style contract for the camera service: login, session check, logout,
 * camera list, live and archive stream sources, and snapshots. Each operation reports through its
 * own callback interface, whose completion method carries the parsed result and whose onError
 * method carries the failure.
 */
package com.nortetia.data.network;

import com.nortetia.data.entities.Camera;
import com.nortetia.data.entities.Snapshot;
import com.nortetia.data.entities.Source;
import com.nortetia.data.entities.User;

import java.util.GregorianCalendar;
import java.util.List;

@Deprecated
public interface ServiceApi {

    void Login(String username, String password, LoginCallback callback);

    void IsLogin(IsLoginCallback callback);

    void Logout(LogoutCallback callback);

    /**
     * When checkConnect is true the implementation adds constraint_check=connect to the list
     * query.
     */
    void GetCameraList(GetCameraListCallback callback, boolean checkConnect);

    void GetCameraSource(Camera camera, GetCameraSourceCallback callback);

    void GetCameraSnapshot(Camera camera, GetCameraSnapshotCallback callback);

    /**
     * Asks for a recorded stream of the camera between from and to.
     */
    void GetArchiveCameraSource(Camera camera, GregorianCalendar from, GregorianCalendar to, GetArchiveCameraSourceCallback callback);

    public interface LoginCallback {

        public void onComplete(User user, List<Camera> cameras);

        public void onError(Exception exception);

    }

    public interface IsLoginCallback {

        public void onSuccess(User user, List<Camera> cameras);

        /**
         * Called when the server rejects the session check, as opposed to onError for the other
         * failures.
         */
        public void onFail();

        public void onError(Exception exception);

    }

    public interface LogoutCallback {

        public void onComplete();

        public void onError(Exception exception);

    }

    public interface GetCameraListCallback {

        public void onComplete(List<Camera> cameras);

        public void onError(Exception exception);

    }

    public interface GetCameraSourceCallback {

        public void onComplete(Source source);

        public void onError(Exception exception);

    }

    public interface GetArchiveCameraSourceCallback {

        public void onComplete(Source source);

        public void onError(Exception exception);

    }

    public interface GetCameraSnapshotCallback {

        public void onComplete(Snapshot snapshot);

        public void onError(Exception exception);

    }

}
