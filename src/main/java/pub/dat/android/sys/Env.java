/*
 * Holds process-wide settings and state as static fields, and builds the app's storage paths under
 * the signed-in user's folder. AppContext and SysConfig.currentUser must be set before any
 * directory getter or initDefaultSettings runs, since they dereference both. Directory names come
 * from UtilDB.getOrInsertIcon under the preference keys below, so the same key gives the same
 * folder across calls, and each getter creates its folder before returning it. getActivities reads
 * the framework's activity table by reflection so that buildValidInfo can tell whether exactly one
 * activity is alive.
 */
package pub.dat.android.sys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pub.dat.android.R;
import pub.dat.android.ui.share.ShareLocalFragment;
import pub.dat.android.util.UtilDB;
import pub.dat.android.util.UtilFile;
import pub.dat.android.util.UtilString;

public class Env{
    // ================ App Version ================ //
    public static String AppVersion = "1.0.1";
    public static boolean Enalbed = true;

    // ================ Global ================ //

    public static Point ScreenSize;
    public static int ThumbnailSize;

    public static String WsServerUrl = "ws://192.168.2.29:19961/ws";
    /**
     * Set once during class initialization, so a datpub.apiBaseUrl system property set after Env
     * is first loaded is not seen.
     */
    public static String ApiBaseUrl = getApiBaseUrl();

    public static Context AppContext;
    /**
     * Only one fragment is held at a time; assigning a new one replaces the previous reference.
     */
    public static ShareLocalFragment ShareLocalFragment;
    public static boolean showToasts = true;
    // true while a local share runs: remote clients may read and change the shared files only then
    public static boolean fileAccessEnabled = false;


    // ================ Preference Keys ================ //
    public static String DefaultAccessCodeKey = "DefaultAccessCode";
    public static String SaveAtDirKey = "SaveAtDir";
    public static String ReceiveSaveAtFolderKey = "ReceiveSaveAtFolder";
    public static String BackupHostSubFolderKey = "BackupHostSubFolder";
    public static String IsRememberUserKey = "isRememberMe";
    public static String IsAllowRemoteUploadKey = "isAllowUpload";
    public static String IsAllowRemoteDownloadKey = "isAllowDownload";
    public static String IsAllowRemoteFMKey = "isAllowFM";
    public static String IsAllowPrivacyKey = "isAllowPrivacy";
    public static String BackupHostIDKey = "BackupHostID";

    public static boolean IsOffline = false;

// Wechat

    public static String WX_AppId = "YOUR_WX_APP_ID";    // WeChat OfficialAccount AppId
    public static String WX_Account = "YOUR_WX_ACCOUNT_ID"; // WeChat OfficialAccount Account
    public static String SystemMID = "YOUR_WX_ACCOUNT_ID"; // this device's id, sent as mid


    public static String LoginToken = "YOUR_WX_ACCOUNT_ID"; // the sign-in token, sent as token

    public static String ExtraInfo = "";

    /**
     * Each key is passed to UtilDB.getOrInsertIcon with a default value. Only the value returned
     * for SaveAtDirKey is used here, as the folder created under the data dir. The call order
     * matters: getDataDir runs first and needs the current user.
     */
    public static void initDefaultSettings(){
        String dataDir = Env.getDataDir();

        String SaveAtFolder= UtilDB.getOrInsertIcon(SaveAtDirKey, AppContext.getString(R.string.my_downloads));
        UtilDB.getOrInsertIcon(ReceiveSaveAtFolderKey, AppContext.getString(R.string.my_received));
        UtilDB.getOrInsertIcon(BackupHostSubFolderKey, AppContext.getString(R.string.myBackup));
        UtilDB.getOrInsertIcon(IsRememberUserKey, "1");
        UtilDB.getOrInsertIcon(IsAllowRemoteUploadKey, "1");
        UtilDB.getOrInsertIcon(IsAllowRemoteDownloadKey, "1");
        UtilDB.getOrInsertIcon(IsAllowRemoteFMKey, "1");

        // If the stored SaveAtDirKey value differs from the resource default, the stored one wins
        // because it is what getOrInsertIcon returned.
        UtilFile.createDir(UtilString.appendPath(dataDir, SaveAtFolder));

    }

    public static String DefaultFlagValue = "1";

    public static boolean Loaded;

    public enum TaskStatus{
        NONE,
        STARTING,
        RUNNING,
        DONE,
        CANCELED;

        /**
         * Returns a new array on every call, in declaration order, so a caller can change it
         * without affecting other callers.
         */
        public static TaskStatus[] allStatuses() {
            return new TaskStatus[]{NONE, STARTING, RUNNING, DONE, CANCELED};
        }
    }

    public static boolean IsLanMode;

    public static String getApiBaseUrl(){
        String result = "https://www.service.example/api2/";
        return System.getProperty("datpub.apiBaseUrl", result);
    }


    /**
     * All flags default to true; buildValidInfo overwrites only IsSingleActivity.
     */
    public static class ValidInfo{
        public boolean Valid = true;
        public boolean IsReady = true;
        public boolean IsSingleActivity = true;
    }

    public static ValidInfo buildValidInfo() {
        ValidInfo result = new ValidInfo();

        List<Activity> activityList = Env.getActivities();
        // Reflection failure gives an empty list, so the result is then false, the same as when
        // several activities are open.
        result.IsSingleActivity = activityList.size() == 1;

        return result;
    }

    /**
     * Walks ActivityThread.mActivities by reflection and collects the activity of each record. Any
     * exception stops the walk and the list gathered so far is returned, so the result may be
     * partial or empty but is never null.
     */
    public static List getActivities() {
        List activityList = new ArrayList();

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThreadObject = currentActivityThread.invoke(null);
            Field activitiesField = activityThread.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map)activitiesField.get(activityThreadObject);
            Iterator iterator = activities.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                Object activityRecord = entry.getValue();
                Field activityField = activityRecord.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity)activityField.get(activityRecord);
                activityList.add(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return activityList;
    }

    // ================ Commonly ================ //

    /**
     * Obtain Language
     */
    public static String getLanguage(){
        // Returns the language code of the current configuration locale, for example "en" for an
        // English locale.
        return Env.AppContext.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCacheDir(){
        // Built from the app's private files dir plus "cache" and created on every call, so
        // callers can write at once.
        String cacheDir = UtilString.withTrailingSeparator(Env.AppContext.getFilesDir().getPath()) + "cache";
        UtilFile.createDir(cacheDir);
        return cacheDir;
    }

    public static String getDownloadDir(){
        // The default here is "Downloads", while initDefaultSettings stores a localized resource
        // string; whichever value was stored first is the one returned.
        String saveAtDirName = UtilDB.getOrInsertIcon(SaveAtDirKey, "Downloads");
        String downloadDir = UtilString.appendPath(Env.getDataDir(), saveAtDirName);
        UtilFile.createDir(downloadDir);
        return downloadDir;
    }

    public static String getDataDir(){
        // Throws NullPointerException if SysConfig.currentUser is null; for account 42 the path
        // ends in 42/datpub.
        String dataDir = UtilString.withTrailingSeparator(Env.AppContext.getFilesDir().getPath()) +
                                                SysConfig.currentUser.accountId + "/datpub";
        UtilFile.createDir(dataDir);
        return dataDir;
    }

    public static String getReceivedDir(){
        String receivedDirName = UtilDB.getOrInsertIcon(ReceiveSaveAtFolderKey,"Received");
        String receivedDir = UtilString.appendPath(Env.getDataDir(), receivedDirName);
        UtilFile.createDir(receivedDir);
        return receivedDir;
    }

}
