/*
 * Application-wide constants: an application name, four server API base URLs beside a ServerType
 * enum whose kinds mirror their names, two push endpoints beside a PushSystem enum of NONE, FCM
 * and JPUSH, and integer codes that tell event messages apart.
 */
package com.nortetia.domain;

/**
 * Класс для хранения констант приложения
 */

public class Constants {

    public static final String APPLICATION = "VideoApp";

    public static final String SERVER_TEST = "https://test.service-org.example/mobile/api_native/";
    public static final String SERVER_TEST_MS1 = "https://ms1.service.example/mobile/api_native/";
    public static final String SERVER_TEST_X_NORTETIA = "https://x.service.example/mobile/api_native/";
    public static final String SERVER_PRODUCTION = "https://www.service.example/mobile/api_native/";

    /**
     * NONE sits alongside the four server kinds, so a server choice can be held as unset; the enum
     * itself stores no URL.
     */
    public enum ServerType{
        NONE,
        TEST,
        TEST_MS1,
        TEST_X_NORTETIA,
        PRODUCTION
    }

    public enum PushSystem{
        NONE,
        FCM,
        JPUSH
    }

    public static final String PUSH_TEST = "https://x.service.example/";
    public static final String PUSH_PRODUCTION = "https://push-for-test.vendor.example";

    // Константы сообщений
    public final static int EVENT_MOTION_DETECTION = 1;
    /**
     * The two event codes differ, 1 and 2, so a new event kind needs a value not yet taken.
     */
    public final static int EVENT_TRIGGERING_PIR_SENSOR = 2;
}
