/*
 * Holds constants the app shares: timing values, intent actions and bundle keys, type and
 * user-role codes, and the names of the tabs. Every field is static final and set once when the
 * class loads.
 */
package ams.cleaning.oxford;

import android.os.Build;

/**
 * Global configuration settings
 */
public final class Config {

    /**
     * Emulator builds report a fingerprint starting with "generic"; the check runs once when the
     * class loads.
     */
    public static final boolean IS_EMULATOR = Build.FINGERPRINT.startsWith("generic");


    public static final int     CON_UPDATE_INTERVAL = 30000;
    public static final boolean ENABLE_CON_NAME  = true;
    public static final boolean ENABLE_SCANNER  = true;

    public static final Long    DEFAULT_TIMEOUT     = 100000L;

    // dialog extra data keys
    public static final String BUNDLE_TASKS_SELECTED = "ams.cleaning.oxford.tasksList";
    public static final String BUNDLE_PREVIEW_IMAGE  = "ams.cleaning.oxford.previewImage";
    public static final String BUNDLE_PICS_TAKEN     = "ams.cleaning.oxford.picsTaken";


    public static final String VERSION_DEFAULT      = "0.1";
    public static final boolean DEBUG_MODE          = true;
    public static final String TENANT_GUID          = "449CE1BE-240B-4886-99BF-13E0529CE9B3";
    /**
     * Action of the broadcast that InactiveTimer sends when its countdown reaches zero.
     */
    public static final String INTENT_TIMEOUT       = "TimeoutOccured";

    public static final String PatrolType           = "TTPATROL";
    public static final String InspectionType       = "TTINSPECTION";
    public static final String SupervisorType       = "TTSUPERVISOR";
    public static final String ExteriorType         = "TTEXTERIOR";


    public static final String CLEANING_USER        = "UTCLEANER";
    public static final String SUPERVISOR_USER      = "UTSUPERVISOR";
    public static final String SECURITY_USER        = "UTSECURITY";


    /**
     * Simulation uses the supervisor role; SIMULATION_MODE below decides whether it applies.
     */
    public static final String SIMULATION_USER_MODE  = SUPERVISOR_USER;
    public static final boolean SIMULATION_MODE    = false;

    public static final int PIC_DELETE_TIMEOUT  = 3;
    public static final int AUTO_RETRY_COUNT    = 3;


    public static final byte MessagingHandlerType = 30;

    public static final String APP_LOG_TAG      = "OxfordCleaningApp";
    /**
     * InactiveTimer sleeps this many milliseconds per step and takes the same amount off its
     * countdown each time.
     */
    public static final int UPDATE_INTERVAL = 2000; // 2 sec


    /**
     * String.valueOf on a Class gives "class " plus the name, so the action is "class
     * ams.cleaning.oxford.Config.connectionChanged".
     */
    public static final String INTENT_ACTION_CONNECTION_CHANGED = String.valueOf(Config.class) + ".connectionChanged";
    /**
     * The extra key is built by adding ".alertType" to that action string.
     */
    public static final String EXTRA_ALERT_TYPE = INTENT_ACTION_CONNECTION_CHANGED + ".alertType";

    // we have 3 types of tabs in this app
    public static final String TAB_SECTION1        = "patrol";
    public static final String TAB_SECTION2        = "def";
    public static final String TAB_SECTION3        = "repair";



}
