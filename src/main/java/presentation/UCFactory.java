/*
 * Builds domain use cases for the presentation layer from one shared set of repositories, services
 * and executors. A static initializer creates every dependency once, when the class is first
 * touched, mostly through the implementations' getInstance calls and an app context from
 * NortetiaApp. Each public factory method then constructs a new use case around a subset of those
 * shared objects. Callers therefore get a fresh use case on every call, while the repositories and
 * services behind it stay shared. Every use case receives the same ThreadExecutor and
 * PostExecutionThread, supplied by JobExecutor and UIThread.
 */
package presentation;

import com.nortetia.data.repository.CameraRepositoryImpl;
import com.nortetia.data.repository.PersonalRepositoryImpl;
import com.nortetia.data.repository.SnapshotRepositoryImpl;
import com.nortetia.data.repository.StreamRepositoryImpl;
import com.nortetia.data.repository.UserRepositoryImpl;
import com.nortetia.data.services.HttpAccountServiceImpl;
import com.nortetia.data.services.HttpCamerasServiceImpl;
import com.nortetia.data.services.HttpPaymentsServiceImpl;
import com.nortetia.data.services.HttpPushProviderServiceImpl;
import com.nortetia.data.storage.AndroidFileManager;
import com.nortetia.data.storage.FileManager;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.repository.CameraRepository;
import com.nortetia.domain.repository.PersonalRepository;
import com.nortetia.domain.repository.SnapshotRepository;
import com.nortetia.domain.repository.StreamRepository;
import com.nortetia.domain.repository.UserRepository;
import com.nortetia.domain.services.AccountService;
import com.nortetia.domain.services.ApplicationService;
import com.nortetia.domain.services.CamerasService;
import com.nortetia.domain.services.PaymentsService;
import com.nortetia.domain.services.PushProviderService;
import com.nortetia.domain.usecases.account.AddTokenAndUserIdToPushProvider;
import com.nortetia.domain.usecases.account.GetNewPasswordEmailLinkUseCase;
import com.nortetia.domain.usecases.account.GetProfileUseCase;
import com.nortetia.domain.usecases.account.IsLoginUseCase;
import com.nortetia.domain.usecases.account.LoginUseCase;
import com.nortetia.domain.usecases.account.LogoutUseCase;
import com.nortetia.domain.usecases.account.PasswordChangeUseCase;
import com.nortetia.domain.usecases.account.RemoveTokenAndUserIdFromPushProvider;
import com.nortetia.domain.usecases.applications.GetApplicationsByPhraseUseCase;
import com.nortetia.domain.usecases.archive.GetArchiveCalendarDaysUseCase;
import com.nortetia.domain.usecases.archive.GetArchiveTimeIntervalsUseCase;
import com.nortetia.domain.usecases.archive.GetMotionDetectionVideoUrlUseCase;
import com.nortetia.domain.usecases.cameras.GetCameraListProfileUseCase;
import com.nortetia.domain.usecases.cameras.GetCameraSupportFunctionsUseCase;
import com.nortetia.domain.usecases.cameras.GetDefaultCameraForProfileUseCase;
import com.nortetia.domain.usecases.cameras.GetSnapshotStreamCameraUseCase;
import com.nortetia.domain.usecases.cameras.GetSourceArchiveCameraUseCase;
import com.nortetia.domain.usecases.cameras.MonitoringSourceStreamCameraUseCase;
import com.nortetia.domain.usecases.cameras.SendAudioToCameraUseCase;
import com.nortetia.domain.usecases.payments.GetPaymentListUseCase;
import com.nortetia.domain.usecases.payments.GetPaymentUrlUseCase;
import com.nortetia.domain.usecases.settings.GetNoticeCameraUseCase;
import com.nortetia.domain.usecases.settings.GetNoticeProfileUseCase;
import com.nortetia.domain.usecases.settings.GetScheduleCameraUseCase;
import com.nortetia.domain.usecases.settings.SetNoticeForAllCamerasUseCase;
import com.nortetia.domain.usecases.settings.SetNoticeForCameraUseCase;
import com.nortetia.domain.usecases.settings.SetNoticeForProfileUseCase;
import com.nortetia.domain.usecases.settings.SetScheduleForCameraUseCase;

import presentation.executor.JobExecutor;
import presentation.executor.UIThread;
import presentation.gui._root.NortetiaApp;
import presentation.services.ApplicationsServiceImpl;

public class UCFactory {


    /**
     * Built on the app context and passed to the cameras service and the snapshot repository; no
     * factory method uses it directly.
     */
    private static final FileManager fileManager;
    private static final StreamRepository streamRepository;
    private static final PersonalRepository personalRepository;
    /**
     * Together with postExecutionThread, this executor is passed unchanged to every use case built
     * below.
     */
    private static final ThreadExecutor threadExecutor;
    private static final PostExecutionThread postExecutionThread;
    /**
     * More factory methods below use this dependency than any other: camera lists, schedules,
     * notices, archive queries, audio and motion video URLs.
     */
    private static final CamerasService camerasService;
    private static final CameraRepository cameraRepository;
    private static final AccountService accountService;
    private static final UserRepository userRepository;
    private static final SnapshotRepository snapshotRepository;
    private static final PaymentsService paymentsService;
    private static final ApplicationService applicationService;
    private static final PushProviderService pushProviderService;

    static {
        // This block runs once, when the class is first used, so NortetiaApp.getAppContext() must
        // already return a context by then. fileManager is assigned first because camerasService
        // and snapshotRepository take it. Java refuses to read a static final by simple name
        // before it is assigned, so those two lines cannot move above this one.
        fileManager = new AndroidFileManager(NortetiaApp.getAppContext());
        // The stream and personal repositories come from getInstance calls on the app context.
        // ControllerCamera calls PersonalRepositoryImpl.getInstance with the same context for its
        // own reference.
        streamRepository = StreamRepositoryImpl.getInstance(NortetiaApp.getAppContext());
        personalRepository = PersonalRepositoryImpl.getInstance(NortetiaApp.getAppContext());
        // JobExecutor and UIThread are both taken through their own singleton accessors.
        threadExecutor = JobExecutor.getInstance();
        postExecutionThread = UIThread.getInstance();
        camerasService = HttpCamerasServiceImpl.getInstance(fileManager);
        cameraRepository = CameraRepositoryImpl.getInstance(NortetiaApp.getAppContext());
        accountService = HttpAccountServiceImpl.getInstance();
        userRepository = UserRepositoryImpl.getInstance(NortetiaApp.getAppContext());
        snapshotRepository = SnapshotRepositoryImpl.getInstance(fileManager);
        paymentsService = HttpPaymentsServiceImpl.getInstance();
        // The applications service is given the platform PackageManager, obtained from the app
        // context, instead of the context itself.
        applicationService = ApplicationsServiceImpl.instance(NortetiaApp.getAppContext().getPackageManager());
        // The push provider service takes a fixed string argument instead of a context.
        pushProviderService = HttpPushProviderServiceImpl.getInstance("NorteTia");
    }

    /**
     * Returns a new use case on each call. It passes the two repositories before the executors, as
     * monitoringSourceStreamCameraUseCase does, while most other constructors here take the
     * executors first.
     */
    public static GetSourceArchiveCameraUseCase getSourceArchiveCameraUseCase(){
        return new GetSourceArchiveCameraUseCase(streamRepository, personalRepository,
                                                 threadExecutor, postExecutionThread);
    }


    /**
     * Combines the cameras service with the camera repository. PushHandler keeps one instance of
     * this use case in a static field and reuses it for every push.
     */
    public static GetCameraListProfileUseCase getCameraListProfileUseCase(){
        return new GetCameraListProfileUseCase(threadExecutor,  postExecutionThread,
                camerasService,  cameraRepository);
    }
    /**
     * Adds the personal repository to the camera-list dependencies; ControllerCamera.saveCamera
     * writes channel ids into that same repository.
     */
    public static GetDefaultCameraForProfileUseCase getDefaultCameraForProfileUseCase(){
        return new GetDefaultCameraForProfileUseCase(threadExecutor, postExecutionThread,
                camerasService, cameraRepository, personalRepository);
    }
    /**
     * Pairs the account service with the user repository.
     */
    public static GetProfileUseCase getProfileUseCase(){
        return new GetProfileUseCase(threadExecutor, postExecutionThread, accountService, userRepository);
    }

    /**
     * Pairs the cameras service with the snapshot repository; both were built with the same
     * fileManager instance.
     */
    public static GetSnapshotStreamCameraUseCase getSnapshotStreamCameraUseCase(){
        return new GetSnapshotStreamCameraUseCase(threadExecutor, postExecutionThread,
                camerasService, snapshotRepository);
    }


    /**
     * isLogin and login take identical dependencies: the account service plus the camera and user
     * repositories.
     */
    public static IsLoginUseCase isLoginUseCase(){
        return new IsLoginUseCase(threadExecutor,  postExecutionThread,
                accountService, cameraRepository, userRepository);
    }
    public static LoginUseCase loginUseCase(){
        return new LoginUseCase(threadExecutor,  postExecutionThread,
                accountService, cameraRepository, userRepository);
    }
    /**
     * Logout takes the snapshot repository, not the user repository that login uses.
     */
    public static LogoutUseCase logoutUseCase(){
        return new LogoutUseCase(threadExecutor, postExecutionThread,
                accountService, snapshotRepository);
    }
    /**
     * These two account use cases take the service first and the executors after it, unlike the
     * getProfile and login factories above.
     */
    public static GetNewPasswordEmailLinkUseCase getNewPasswordEmailLinkUseCase(){
        return new GetNewPasswordEmailLinkUseCase(accountService, threadExecutor, postExecutionThread);
    }
    public static PasswordChangeUseCase passwordChangeUseCase(){
        return new PasswordChangeUseCase(accountService, threadExecutor, postExecutionThread);
    }

    /**
     * Same dependencies and argument order as getSourceArchiveCameraUseCase.
     */
    public static MonitoringSourceStreamCameraUseCase monitoringSourceStreamCameraUseCase(){
        return new MonitoringSourceStreamCameraUseCase(streamRepository, personalRepository,
                threadExecutor, postExecutionThread);
    }

    /**
     * Both payment use cases depend only on the payments service plus the executors.
     */
    public static GetPaymentListUseCase getPaymentListUseCase(){
        return new GetPaymentListUseCase(threadExecutor,  postExecutionThread, paymentsService);
    }

    public static GetPaymentUrlUseCase getPaymentUrlUseCase(){
        return new GetPaymentUrlUseCase(threadExecutor,  postExecutionThread, paymentsService);
    }

    public static GetCameraSupportFunctionsUseCase getCameraSupportFunctionsUseCase(){
        return new GetCameraSupportFunctionsUseCase(threadExecutor,  postExecutionThread,camerasService);
    }

    public static SendAudioToCameraUseCase sendAudioToCameraUseCase(){
        return new SendAudioToCameraUseCase(threadExecutor, postExecutionThread, camerasService);
    }

    /**
     * Reading a schedule also needs the camera repository, while the setter below gets only the
     * cameras service.
     */
    public static GetScheduleCameraUseCase getScheduleCameraUseCase(){
        return new GetScheduleCameraUseCase(threadExecutor , postExecutionThread , camerasService,
                cameraRepository);
    }

    /**
     * This setter factory carries a get prefix; the camera notice setter below has no such prefix,
     * so callers must use these exact names.
     */
    public static SetScheduleForCameraUseCase getSetScheduleForCameraUseCase (){
        return new SetScheduleForCameraUseCase(threadExecutor , postExecutionThread , camerasService);
    }

    /**
     * Profile-level notice settings go through the account service, while camera-level ones below
     * go through the cameras service.
     */
    public static GetNoticeProfileUseCase getNoticeProfileUseCase(){
        return new GetNoticeProfileUseCase(threadExecutor,  postExecutionThread, accountService);
    }

    public static SetNoticeForProfileUseCase getSetNoticeForProfileUseCase (){
        return new SetNoticeForProfileUseCase(threadExecutor,  postExecutionThread, accountService);
    }

    public static GetNoticeCameraUseCase getNoticeCameraUseCase(){
        return new GetNoticeCameraUseCase(threadExecutor, postExecutionThread, camerasService);
    }

    public static SetNoticeForCameraUseCase setNoticeForCameraUseCase(){
        return new SetNoticeForCameraUseCase(threadExecutor,  postExecutionThread, camerasService);
    }

    /**
     * Applies notice settings across cameras through the cameras service alone; no camera
     * repository is passed.
     */
    public static SetNoticeForAllCamerasUseCase setNoticeForAllCamerasUseCase(){
        return new SetNoticeForAllCamerasUseCase(threadExecutor,  postExecutionThread, camerasService);
    }

    /**
     * Uses the PackageManager-backed applications service created in the static block.
     */
    public static GetApplicationsByPhraseUseCase getApplicationsByPhraseUseCase(){
        return new GetApplicationsByPhraseUseCase(threadExecutor,  postExecutionThread, applicationService);
    }

    /**
     * Both archive queries use only the cameras service.
     */
    public static GetArchiveCalendarDaysUseCase getArchiveCalendarDaysUseCase(){
        return new GetArchiveCalendarDaysUseCase(threadExecutor, postExecutionThread, camerasService);
    }

    public static GetArchiveTimeIntervalsUseCase getArchiveTimeIntervalsUseCase(){
        return new GetArchiveTimeIntervalsUseCase(threadExecutor, postExecutionThread, camerasService);
    }

    /**
     * Add and remove share the single push provider service that was built with a fixed string
     * argument.
     */
    public static AddTokenAndUserIdToPushProvider addTokenAndUserIdToPushProvider(){
        return new AddTokenAndUserIdToPushProvider(threadExecutor, postExecutionThread, pushProviderService);
    }

    public static RemoveTokenAndUserIdFromPushProvider removeTokenAndUserIdFromPushProvider(){
        return new RemoveTokenAndUserIdFromPushProvider(threadExecutor, postExecutionThread, pushProviderService);
    }

    /**
     * Motion-detection video URLs also come from the cameras service alone, with no repository
     * involved.
     */
    public static GetMotionDetectionVideoUrlUseCase getMotionDetectionVideoUrlUseCase(){
        return new GetMotionDetectionVideoUrlUseCase(threadExecutor, postExecutionThread, camerasService);
    }



}
