/*
 * Chooses the camera a profile should open by default and reports it to a Callback. run, queued on
 * the ThreadExecutor by execute, posts onStart and reads the camera list from CameraRepository.
 * When the cached list is outdated, it fetches the list from CamerasService and stores it back.
 * getDefaultCamera then loads the personal data from PersonalRepository, picks a camera from the
 * list, saves the chosen channel id into the personal data and posts the camera to onComplete.
 * Errors from either list source are posted to onError, and posted results are dropped after
 * unsubscribe.
 */
package com.nortetia.domain.usecases.cameras;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.PersonalEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.repository.CameraRepository;
import com.nortetia.domain.repository.PersonalRepository;
import com.nortetia.domain.services.CamerasService;

import java.util.List;

public class GetDefaultCameraForProfileUseCase implements Runnable {

    /**
     * Age limit for the cached camera list; when the repository judges its list older than this,
     * onOutdated triggers a fresh fetch from the service.
     */
    private static final long EXPIRATION_TIME = 20000L;

    private final ThreadExecutor threadExecutor;
    private final PostExecutionThread postExecutionThread;
    private final CamerasService camerasService;
    private final CameraRepository cameraRepository;
    private final PersonalRepository personalRepository;

    private Callback callback;
    private boolean unsubscribed = false;

    public GetDefaultCameraForProfileUseCase(ThreadExecutor threadExecutor,
                                             PostExecutionThread postExecutionThread,
                                             CamerasService camerasService,
                                             CameraRepository cameraRepository,
                                             PersonalRepository personalRepository) {

        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.camerasService = camerasService;
        this.cameraRepository = cameraRepository;
        this.personalRepository = personalRepository;
    }

    public void execute(Callback callback) {
        this.unsubscribed = false;
        this.callback = callback;
        threadExecutor.execute(this);
    }

    public void unsubscribe() {
        this.unsubscribed = true;
    }

    public interface Callback {

        void onStart();
        void onComplete(CameraEntity camera);
        void onError(Exception e);
    }

    @Override
    public void run() {
        if (unsubscribed) {
            return;
        }

        postExecutionThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });

        cameraRepository.GetCameraList(EXPIRATION_TIME, new CameraRepository.GetCameraListCallback() {
            @Override
            public void onComplete(List<CameraEntity> cameraList) {
                // Selection and the personal-data save run on whatever thread delivers this
                // callback; only the final onComplete is posted.
                if (unsubscribed) {
                    return;
                }

                getDefaultCamera(cameraList);
            }

            @Override
            public void onOutdated(List<CameraEntity> outdatedCameraList) {
                // The outdated list is not used for selection; only the list freshly fetched from
                // the service is used.
                camerasService.GetCameraList(new CamerasService.GetCameraListCallback() {
                    @Override
                    public void onComplete(List<CameraEntity> cameraList) {
                        // The fresh list is cached before the unsubscribed check, so it is stored
                        // even if the caller has left, while selection is skipped and the personal
                        // data stays untouched.
                        cameraRepository.PutCameraList(cameraList);

                        if (unsubscribed) {
                            return;
                        }

                        getDefaultCamera(cameraList);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (unsubscribed) {
                            return;
                        }

                        postExecutionThread.post(new Runnable() {
                            @Override
                            public void run() {
                                if (unsubscribed) {
                                    return;
                                }

                                callback.onError(e);
                            }
                        });
                    }
                }, false);
            }

            @Override
            public void onError(Exception e) {
                if (unsubscribed) {
                    return;
                }

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unsubscribed) {
                            return;
                        }

                        callback.onError(e);
                    }
                });
            }
        });
    }

    /**
     * Order of choice: the camera whose channel id equals the saved one; if none is saved, the
     * first camera reporting isConnect(); failing either, the first camera in the list; with an
     * empty list, null. Example: with no saved id and cameras A (not connected) and B (connected),
     * B is chosen; with a saved id that matches neither, A is chosen.
     */
    private void getDefaultCamera(final List<CameraEntity> cameraList) {
        // get default channelId from personal data
        personalRepository.FetchPersonal(new PersonalRepository.FetchPersonalCallback() {
            @Override
            public void onComplete(PersonalEntity personalEntity) {
                // try to get default camera
                CameraEntity defaultCameraEntity = null;
                String personalChannelId = personalEntity.getChannelId();
                if (personalChannelId != null) {
                    for (int i = 0; i < cameraList.size(); i++) {
                        // If several cameras share the saved channel id, the first one in list
                        // order wins.
                        if (cameraList.get(i).getChannelId().equals(personalChannelId)) {
                            defaultCameraEntity = cameraList.get(i);
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < cameraList.size(); i++) {
                        // With no saved channel id, a connected camera is preferred over plain
                        // list order.
                        if (cameraList.get(i).isConnect()) {
                            defaultCameraEntity = cameraList.get(i);
                            break;
                        }
                    }
                }

                // if default channelId not found get first camera in list
                if (defaultCameraEntity == null) {
                    // Reached both when nothing was saved and no camera is connected, and when the
                    // saved id matches no camera in the list.
                    if (cameraList.size() > 0) {
                        defaultCameraEntity = cameraList.get(0);
                    }
                }

                // update default channelId in personal data
                final CameraEntity finalCameraEntity = defaultCameraEntity;
                // Writes null when the list is empty, which clears the saved choice; otherwise it
                // stores the chosen camera's id, so a later run with the same list matches it in
                // the first loop.
                personalEntity.setChannelId(finalCameraEntity != null ? finalCameraEntity.getChannelId() : null);
                // Saved before the unsubscribed check, so the choice is kept even when the caller
                // no longer wants the result.
                personalRepository.SavePersonal(personalEntity);

                if (unsubscribed) {
                    return;
                }

                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unsubscribed) {
                            return;
                        }

                        // Receives null when the list was empty, so the callback has to accept a
                        // null camera.
                        callback.onComplete(finalCameraEntity);
                    }
                });
            }
        });
    }
}
