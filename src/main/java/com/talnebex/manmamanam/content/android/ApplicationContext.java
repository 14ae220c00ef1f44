/*
 * Application subclass used as a process-wide singleton: onCreate stores the instance and then
 * sets up crash reporting, logging, the main-thread handler, the HTTP user agent, storage folders,
 * fonts, a periodic memory check and push-token registration, and other code reaches all of this
 * through getInstance. Static helpers cover connectivity checks, runtime permission checks and
 * their dialogs, memory figures and sharing. Instance methods keep server and NTP clock offsets
 * and hold three thread pools, the download pool being resized by network type. They also build
 * media file paths under the chosen base folder and read and write one SharedPreferences file,
 * optionally encrypted through a lazily built Encryption object. Many static helpers call
 * getInstance, so they need onCreate to have run first.
 */
package com.talnebex.manmamanam.content.android;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.belvotix.core.android.widget.calendar.dateutil.CLocale;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talnebex.manmamanam.content.android.logging.InAppLog;
import com.talnebex.manmamanam.content.android.notification.MyFirebaseMessagingService;
import com.talnebex.manmamanam.content.android.ntp.SntpClient;
import com.talnebex.manmamanam.content.common.Encryption;
import com.talnebex.manmamanam.content.common.Util;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.IntroData;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;
import com.talnebex.manmamanam.content.model.server.local.LocalServerManager;
import com.talnebex.manmamanam.content.service.AbsService;
import com.talnebex.manmamanam.content.service.SettingsService;
import com.talnebex.manmamanam.content.service.UserService;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ApplicationContext extends Application
{
    /// Constants

    // Permissions
    public static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] SMS_PERMISSIONS = {
            Manifest.permission.RECEIVE_SMS};
    /**
     * Holds the SMS and storage entries together, so one request or check call can cover both
     * groups.
     */
    public static String[] ALL_NEEDED_PERMISSIONS = {
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] AUDIO_RECORD_PERMISSION = {
            Manifest.permission.RECORD_AUDIO};
    public static String[] CALL_PHONE_PERMISSION = {
            Manifest.permission.CALL_PHONE};

    /**
     * Assigned in onCreate and null before it, so any static helper that calls getInstance earlier
     * throws a NullPointerException.
     */
    private static ApplicationContext instance;
    /**
     * Built on the main looper in onCreate, so work posted to it runs on the UI thread; it stays
     * null until onCreate has run.
     */
    public static volatile Handler applicationHandler = null;
    /**
     * Read from PowerManager in postInitApplication; callers see false until that method has run.
     */
    public static volatile boolean isScreenOn = false;
    /**
     * Guard that lets the body of postInitApplication run only once per process.
     */
    private static volatile boolean applicationInited = false;

    private static final String PREFS_NAME = "MAN_MAMANAM_CONFIG";
    private static final String key = "ENCRYPTION_KEY_PLACEHOLDER";

    /**
     * Starting size of the download pool only; adjustThreadCount later resizes the pool from 1 to
     * 4 threads by network type.
     */
    private static final int DEFAULT_DOWNLOAD_THREAD_COUNT = 3;

    public Random random = new Random(System.currentTimeMillis());
    public Bitmap profilePicPlaceholder = null;

    /**
     * Device clock minus server clock in milliseconds, written by setServerTime; zero until then,
     * so getServerTime returns device time.
     */
    private long timeDifference;
    /**
     * Device clock minus NTP clock in milliseconds, kept in preferences under ntp_time_diff so
     * that it survives restarts.
     */
    private long timeDifferenceByNTP;
    private CLocale locale = new CLocale("fa_IR@calendar=persian");
    public Typeface iransansBoldTypeFace;
    public Typeface iransansNormalTypeFace;
    public String baseDirPath;
    public String appBaseFolder;
    private byte[] iv = {0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
    private Encryption encryption;
    private PackageInfo pInfo = null;

    /**
     * Cached pool for commands: it creates threads as needed and reuses idle ones.
     */
    private ThreadPoolExecutor applicationCommandThreadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    private ThreadPoolExecutor applicationDownloadThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_DOWNLOAD_THREAD_COUNT);
    /**
     * A single thread takes uploads from a FIFO queue, so uploads run one at a time in the order
     * they were submitted.
     */
    private ThreadPoolExecutor applicationUploadThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    /**
     * Starts as true and changes only through setStateConnected; nothing in this class measures
     * it.
     */
    private boolean isStateConnected = true;
    private Activity mCurrentActivity = null;
    private IntroData cachedIntroData;

    /// Static Methods
    public static ApplicationContext getInstance()
    {
        // Returns null if called before onCreate has assigned the instance.
        return instance;
    }

    /**
     * Returns the first connected network it finds, or null when none is found; callers check the
     * result with isNetworkOnline.
     */
    public static NetworkInfo getNetworkInfo()
    {
        ConnectivityManager cm = (ConnectivityManager) getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // On API 21 and above, every network is scanned and the first connected one wins, whatever
        // its type.
        if (Build.VERSION.SDK_INT >= 21) {
            NetworkInfo netInfo;
            for (Network network : cm.getAllNetworks()) {
                netInfo = cm.getNetworkInfo(network);
                if (netInfo != null && netInfo.isConnected()) {
                    return netInfo;
                }
            }
        } else {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // The active network is accepted even when it is only available and not connected, so
            // isNetworkOnline can still return false for the result.
            if (netInfo != null && (netInfo.isConnected() || netInfo.isAvailable())) {
                return netInfo;
            }

            // Falls back to mobile data and then Wi-Fi when the active network is missing or
            // unusable.
            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.isConnected()) {
                return netInfo;
            }

            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.isConnected()) {
                return netInfo;
            }
        }
        return null;
    }

    public static boolean isNetworkOnline(NetworkInfo netInfo)
    {
        // A null NetworkInfo counts as offline.
        return (netInfo != null && netInfo.isConnected());
    }

    public static boolean isNetworkOnline()
    {
        boolean isOnline = false;
        NetworkInfo netInfo = getNetworkInfo();
        isOnline = isNetworkOnline(netInfo);
        return isOnline;
    }

    /**
     * True only if every listed permission is granted; the loop stops at the first denied one, and
     * an empty list gives true.
     */
    public static boolean checkGroupPermissions(String... permissions)
    {
        boolean permission = true;
        for(String str: permissions)
        {
            if (ContextCompat.checkSelfPermission(getInstance(),str)!= PackageManager.PERMISSION_GRANTED) {
                permission = false;
                break;
            }
        }
        return permission;
    }

    /**
     * Starts the system request; the result comes back to the activity's permission callback with
     * this requestCode.
     */
    public static void getGroupPermissions(Activity activity,int requestCode,String...permissions)
    {
        ActivityCompat.requestPermissions(activity,permissions,requestCode);
    }

    /**
     * True if any listed permission needs a rationale shown; an empty list gives false.
     */
    public static boolean shouldShowRequestPermissionGroup(Activity activity,String... permissions)
    {
        boolean permission = false;
        for(String str: permissions)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,str))
            {
                permission = true;
                break;
            }
        }
        return permission;
    }

    /**
     * The positive button opens this app's details page in system settings, where the user can
     * grant permissions; Cancel only dismisses.
     */
    public static void createPermissionDialog(final Activity context, String appName, String permissionDescription){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(appName);
        builder.setMessage(permissionDescription);
        builder.setPositiveButton(context.getString(R.string.OpenSettings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI selects this app's settings page; a failure to start the
                    // screen is printed and ignored.
                    intent.setData(Uri.parse("package:" + getInstance().getPackageName()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.CANCEL), null);
        builder.show();
    }

    /**
     * Same dialog pattern as createPermissionDialog, but the button opens the system date settings
     * and the message is fixed in code.
     */
    public static void createSetTimeDialog(final Activity context, String appName){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(appName);
        String permissionDescription ="تاریخ سیستم شما تنظیم نیست. برای استفاده از امکانات برنامه شما می بایست ابتدا تاریخ سیستم خود را تنظیم کنید.";
        builder.setMessage(permissionDescription);
        builder.setPositiveButton(context.getString(R.string.OpenSettings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.CANCEL), null);
        // Skips showing when the activity is finishing, so no dialog window is attached to an
        // activity that is going away.
        if (!context.isFinishing())
            builder.show();
    }


    /**
     * Returns SNTP time and logs its offset from the device clock; nothing is stored here, so a
     * caller must pass the value to setNTPTime.
     */
    public static long getSntpTime(){

        long now= SntpClient.currentTimeMillis();
        long current=System.currentTimeMillis();
        Log.i("Time","Now: "+now+" Current Time: "+current+" dif: "+(now-current));
        return now;
    }


    /**
     * getMemoryClass gives megabytes, which are turned into bytes; with the large-heap manifest
     * flag the large memory class is used, e.g. 256 MB gives 268,435,456.
     */
    public static int calculateAvailableMemorySize(Context context) {
        ActivityManager am = getService(context, Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        if (Build.VERSION.SDK_INT >= 11 && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
            memoryClass = am.getLargeMemoryClass();
        }
        return 1024 * 1024 * memoryClass;
    }

    public static int calculateMemoryCacheSize(Context context) {
        int memoryClass = calculateAvailableMemorySize(context);
        // A quarter of the heap budget, e.g. 268,435,456 bytes gives 67,108,864 for the cache.
        return memoryClass / 4;
    }

    static <T> T getService(Context context, String service) {
        // Unchecked cast: the type comes from the assignment target, so a wrong target fails with
        // ClassCastException at the caller.
        return (T) context.getSystemService(service);
    }

    /**
     * Produces "client/versionCode MODEL/RELEASE (MANUFACTURER;BRAND;PRODUCT)"; the version code
     * falls back to 1 when package info could not be read.
     */
    public static String getDefaultUserAgent() {
        String clientName = getInstance().getString(R.string.user_agent_client_name);
        StringBuilder ua = new StringBuilder(clientName);
        ua.append('/').append(getInstance().getVersionCode()).append(' ');
        ua.append(android.os.Build.MODEL).append('/').append(android.os.Build.VERSION.RELEASE).append(" (");
        ua.append(android.os.Build.MANUFACTURER).append(';');
        ua.append(android.os.Build.BRAND).append(';');
        ua.append(android.os.Build.PRODUCT).append(')');
        return ua.toString();
    }

    public static long getUsedMemorySize() {
        long size = -1;
        try {
            Runtime info = Runtime.getRuntime();
            long free = info.freeMemory();
            // Maximum heap minus free memory of the current heap; e.g. max 256 MB and free 10 MB
            // give 246 MB; -1 if the Runtime call throws.
            size = info.maxMemory() - free;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    public static long getFreeMemorySize() {
        long size = -1;
        try {
            Runtime info = Runtime.getRuntime();
            // Free space in the allocated heap plus room the heap can still grow; e.g. max 256,
            // total 100, free 20 MB gives 20 + 156 = 176 MB; max() keeps the growth term
            // non-negative.
            size = info.freeMemory() + Math.max(info.maxMemory() - info.totalMemory(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static long getTotalMemorySize() {
        // Based on the memory class in bytes, not on Runtime figures, so it need not match used
        // plus free.
        return calculateAvailableMemorySize(getInstance());
    }

    /**
     * One-time setup of the screen receiver, the messaging service and the initial screen state;
     * each step has its own try so one failure does not skip the rest.
     */
    public static void postInitApplication() {
        if (applicationInited) {
            return;
        }

        applicationInited = true;

        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            BroadcastReceiver mReceiver = new ScreenReceiver();
            instance.registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Services are matched by fully qualified class name, so the service is started only when
        // no running instance is found.
        if (!getInstance().isMyServiceRunning(MyFirebaseMessagingService.class)) {
            try {
                instance.startService(new Intent(instance, MyFirebaseMessagingService.class));
            } catch (Exception e) {
                // If starting fails, the same service is stopped so it does not stay half started.
                instance.stopService(new Intent(instance, MyFirebaseMessagingService.class));
            }
        }

        try {
            PowerManager pm = (PowerManager) instance.getSystemService(Context.POWER_SERVICE);
            isScreenOn = pm.isScreenOn();
            Log.e("tmessages","screen state = " + isScreenOn);
        } catch (Exception e) {
            Log.e("tmessages", e.getMessage());
        }
    }

    public static void startPushService() {
        try {
            instance.startService(new Intent(instance, NotificationsService.class));
        } catch (Exception e) {
            // On a start failure the same service is stopped.
            stopPushService();
        }
    }

    public static void stopPushService() {
        instance.stopService(new Intent(instance, NotificationsService.class));
    }

    public static void  share(Context context, String shareTitle, String shareData) {

        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            // The wildcard type lets any app that takes ACTION_SEND appear in the chooser, which
            // is titled shareTitle; only the text extra is attached.
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_TEXT, shareData);

            context.startActivity(Intent.createChooser(share, shareTitle));
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /// Non Static Public Methods
    public boolean isStateConnected() {
        return isStateConnected;
    }

    public void setStateConnected(boolean stateConnected) {
        isStateConnected = stateConnected;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public long getServerTime() {
        // Device time corrected by the stored offset, e.g. device 1,000,500 minus offset 500 gives
        // 1,000,000.
        return System.currentTimeMillis()-timeDifference;
    }

    public void setServerTime(long serverTime) {
        // Stores the offset, not the time, so later calls follow the device clock; e.g. device
        // 1,000,500 and server 1,000,000 store 500.
        timeDifference= System.currentTimeMillis()-serverTime;
    }

    public long getNTPTime() {
        return System.currentTimeMillis()-timeDifferenceByNTP;
    }

    public void setNTPTime(long ntpTime) {
        timeDifferenceByNTP= System.currentTimeMillis()-ntpTime;
        // Saved unencrypted, so loadNTPTimeFromSharedPreferences can restore it after a restart.
        saveInPreferences("ntp_time_diff",String.valueOf(timeDifferenceByNTP),false);
    }

    public void loadNTPTimeFromSharedPreferences() {
        // A missing key gives a zero offset, which is also the case after clearSharedPreferences;
        // a non-numeric stored value makes parseLong throw NumberFormatException.
        timeDifferenceByNTP =Long.parseLong(getFromPreferences("ntp_time_diff", "0", false));
    }

    public int getStatusBarHeight()
    {
        return getResources().getDimensionPixelSize(R.dimen.status_bar_height);
    }

    /// Overrided Methods
    @Override
    public void onCreate() {
        // Crashlytics is set up first, so failures in the later steps are reported.
        super.onCreate();

        // Fabric Initialization
        Fabric.with(this, new Crashlytics());

        // Log Management
        UserConfig.DEBUG_MODE = false;
        // DEBUG_MODE is set false just above, so Log output is off and the memory task below
        // always takes the releaseAll branch.
        Log.setEnable(UserConfig.DEBUG_MODE);

        // Logging
        InAppLog.log("Application started.");

        // Application Instance
        instance = this;
        // instance is assigned just above; getDefaultUserAgent, localLogout and
        // registerFCMTokenToServer below go through getInstance and need it.
        LocalServerManager.context = instance;
        try {
            // On failure pInfo stays null, so getVersionCode returns 1 and getVersionName returns
            // null.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Application Handler
        applicationHandler = new Handler(getMainLooper());

        // HttpRequests UserAgent Header Setup
        HttpRequest.USER_AGENT = getDefaultUserAgent();

        // Directories Creation
        prepareDirectories();

        // Typefaces
        iransansBoldTypeFace = Typeface.createFromAsset(getAssets(), "fonts/IRANYekanMobileBold.ttf");
        // Both typefaces are loaded once here and shared through public fields instead of being
        // created again per view.
        iransansNormalTypeFace = Typeface.createFromAsset(getAssets(), "fonts/IRANYekanMobileRegular.ttf");

        // Memory Check
        TimerTask memoryCheckTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; below 50 MB (52,428,800 bytes) of free memory,
                // media held by MediaController is released.
                long freeMem = getFreeMemorySize();
                if (freeMem < 50 * 1024 * 1024) {
                    if (UserConfig.DEBUG_MODE) {
                        long freedSize = MediaController.getInstance().releaseAndReturn();
                        // Bytes to megabytes, e.g. 5,242,880 gives 5.0.
                        double memorySize = (double) freedSize / (1024 * 1024);
                        if (memorySize > 0)
                            Log.i("ApplicationContext", "Released: " + memorySize + "MB from ram");
                    } else {
                        MediaController.getInstance().releaseAll();
                    }
                }
            }
        };

        Timer memoryCheckTimer = new Timer();
        // First check after 10,000 ms and then every 10,000 ms; at a fixed rate, late runs are
        // caught up.
        memoryCheckTimer.scheduleAtFixedRate(memoryCheckTask, 10000, 10000);

        // Decoded once and shared through the public field.
        profilePicPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.samplepic_2);

        startPushService();

        // A missing installation id (for example an empty preferences file) triggers localLogout,
        // which clears local state and writes a new id, so later starts skip this.
        String installationId=ApplicationContext.getInstance().getFromPreferences("PREF_INSTALLATION_ID",null,false);
        if(installationId==null)
            localLogout();

        // Runs in the background and sends the push token only when its stored hash differs from
        // the last one sent.
        registerFCMTokenToServer();
    }

    /**
     * The order matters: push registration and preferences are cleared first, then local user
     * data; observers are notified before a new id is stored.
     */
    public void localLogout() {
        ApplicationContext.getInstance().unregisterFCM();
        ApplicationContext.getInstance().clearSharedPreferences();

        UserService userService = ApplicationContext.getInstance().getService(UserService.class);
        userService.clearLocal(ApplicationContext.getInstance());

        CallbackCenter.getInstance().notifyObservers(CallbackCenter.userLoggedOut);

        // Written after clearSharedPreferences; clearing later would remove it and make the next
        // start log out again.
        String installationId= UUID.randomUUID().toString();
        ApplicationContext.getInstance().saveInPreferences("PREF_INSTALLATION_ID",installationId,false);

        AndroidUtilities.resetCMC();
    }

    /**
     * Maps the network to download threads: Wi-Fi, WiMAX or Ethernet 4; GPRS or EDGE 1; UMTS, CDMA
     * and EVDO 2; other mobile, other types, or no connection 3.
     */
    public void adjustThreadCount(NetworkInfo info) {
        if (info != null && info.isConnectedOrConnecting()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_ETHERNET:
                    setThreadCount(4);
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            setThreadCount(1);
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            setThreadCount(2);
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            setThreadCount(3);
                            break;
                        default:
                            setThreadCount(3);
                            break;
                    }
                    break;
                default:
                    setThreadCount(3);
                    break;
            }
        } else {
            setThreadCount(3);
        }
    }

    /**
     * Core and maximum size are set together so the fixed pool really changes size; the maximum
     * is raised first, so the core never exceeds it on the way.
     */
    private void setThreadCount(int threadCount) {
        // Worked example from 3 to 1 thread: max becomes max(1,3)=3, core 1, max 1; from 3 to 4:
        // max 4, core 4, max 4.
        applicationDownloadThreadPool.setMaximumPoolSize(Math.max(threadCount, applicationDownloadThreadPool.getCorePoolSize()));
        applicationDownloadThreadPool.setCorePoolSize(threadCount);
        applicationDownloadThreadPool.setMaximumPoolSize(threadCount);
    }

    public int calculateMemoryCacheSize() {
        return calculateMemoryCacheSize(this);
    }

    public void initEncryptionLibrary() {
        // Builds the cipher from the key, a hex string of AndroidUtilities.getCMC() and iv;
        // encrypt and decrypt call this on first use and then reuse the object.
        encryption = Encryption.getDefault(key, Util.convertToHexString(AndroidUtilities.getCMC()), iv);
    }

    /**
     * Chooses the app's base folder, creates its media subfolders, and sets baseDirPath and
     * appBaseFolder; both must be set before any path getter is used.
     */
    public void prepareDirectories() {
        File internalBaseDir = getFilesDir();
        File baseFile;

        // From API 23 on, storage needs runtime permission; without it, or without mounted
        // external storage, the internal files dir is used; older versions go to external storage
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!checkGroupPermissions(STORAGE_PERMISSIONS) || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.getExternalStorageDirectory().exists())) {
            baseFile = internalBaseDir;
            baseDirPath = internalBaseDir.getPath();
        } else {
            String storage = Environment.getExternalStorageDirectory().toString();
            baseFile = new File(storage, getResources().getString(R.string.app_name));
            // On the external branch baseDirPath is the storage root, while appBaseFolder becomes
            // the app-named folder under it.
            baseDirPath = storage;
        }

        // mkdir returns false when the folder already exists, so isDirectory tells that apart from
        // a real failure; only a failed external folder falls back to internal storage.
        if (!baseFile.mkdir() && !baseFile.isDirectory() && !baseFile.equals(internalBaseDir)) {
            baseFile = internalBaseDir;
            baseFile.mkdir();
        }

        if (baseFile.exists() && baseFile.isDirectory()) {
            String path = baseFile.getPath();
            // Both paths are given a trailing slash so the getters can append names, e.g. "/x/App"
            // becomes "/x/App/" and getImagesPath gives "/x/App/Images/".
            baseDirPath = baseDirPath.endsWith("/") ? baseDirPath : baseDirPath + '/';
            appBaseFolder = path.endsWith("/") ? path : path + '/';
            createDirectories();
        } else {
            // Thrown from onCreate when no usable base folder exists, which stops the application
            // from starting.
            throw new IllegalStateException("Unable to create " + getString(R.string.atomic_app_name) + " base folder.");
        }
    }

    public String getAudiosPath() {
        return appBaseFolder + "Audios/";
    }

    public String getVoicePath() {
        return appBaseFolder + "Voices/";
    }

    public String getEmojiesPath() {
        // Always under internal storage, whatever base folder was chosen, and not created by
        // createDirectories.
        return getFilesDir().getPath() +"/emoji/";
    }


    public String getVideosPath() {
        return appBaseFolder + "Videos/";
    }

    public String getImagesPath() {
        return appBaseFolder + "Images/";
    }

    public String getTempPath() {
        return appBaseFolder + "Temp/";
    }

    public File getDatabaseFile() {
        // Resolved through the Android database path for the app, not under appBaseFolder.
        return ApplicationContext.getInstance().getDatabasePath("Dootak.db");
    }

    public String getLocalPath(Media media) {
        String path;
        // Media type is a bit mask: audio 4, video 2, picture 1, voice 0x40
        if ((media.Type & 4) != 0)
            path = getAudiosPath();
        else if ((media.Type & 2) != 0)
            path = getVideosPath();
        else if ((media.Type & 1) != 0)
            path = getImagesPath();
        else if ((media.Type & 0x40) != 0)
            path = getVoicePath();
        else
            path = getTempPath();

        return path + getMediaFileName(media);
    }

    public String getMediaFileName(Media media) {
        String mediaUrl = media.mediaUrl;
        // The extension is taken after the later of the last '.' or '/', e.g. ".../b.mp4?x=1"
        // gives "mp4?x=1", then "mp4"; a URL without a dot yields its last path segment; a null
        // URL gives "jpg".
        String extension = mediaUrl != null ? mediaUrl.substring(Math.max(mediaUrl.lastIndexOf('.'), mediaUrl.lastIndexOf('/')) + 1) : "jpg";
        int indexOfQuestionMark = extension.indexOf("?");
        if (indexOfQuestionMark != -1) {
            extension = extension.substring(0, indexOfQuestionMark);
        }
        // Named by media id, so the same media always maps to the same file.
        return media.getMediaId() + "." + extension;
    }

    /**
     * Single-level mkdir calls under appBaseFolder, which prepareDirectories has already checked;
     * failures, including folders that already exist, are ignored.
     */
    private void createDirectories() {
        new File(getAudiosPath()).mkdir();
        new File(getVoicePath()).mkdir();
        new File(getVideosPath()).mkdir();
        new File(getImagesPath()).mkdir();
        new File(getTempPath()).mkdir();
    }

    public SharedPreferences getSharedPreferences() {
        // Mode 0 is MODE_PRIVATE; every preference helper below uses this one file.
        return getSharedPreferences(PREFS_NAME, 0);
    }

    public void clearSharedPreferences() {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        // commit writes synchronously; the clear removes every key, including the installation id,
        // token hashes and ntp_time_diff.
        editor.commit();
    }

    public void removeFromPreferences(String key) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        // apply writes in the background, unlike the commit used by the save and clear methods.
        editor.apply();
    }

    public void saveInPreferences(String key, String value, boolean isEncrypted) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        // Encrypted only when asked; if encryption throws, encrypt returns the input, so the plain
        // value is stored.
        editor.putString(key, isEncrypted ? encrypt(value) : value);
        editor.commit();
    }

    public String getFromPreferences(String key, String defaultValue, boolean hasDecrypt) {
        SharedPreferences settings = getSharedPreferences();
        String data = settings.getString(key, defaultValue);
        // The caller must pass the same flag that was used when saving; a non-null default is also
        // sent through decrypt when the key is missing.
        if (hasDecrypt && data != null) {
            data = decrypt(data);
        }
        return data;
    }

    public String encrypt(String data) {
        // Built lazily on first use and then shared by encrypt and decrypt.
        if (encryption == null) {
            initEncryptionLibrary();
        }
        String encrypted;
        try {
            encrypted = encryption.encrypt(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the input is returned unchanged, so the result alone does not show
            // whether encryption happened.
            encrypted = data;
        }
        return encrypted;
    }

    public String decrypt(String data) {
        if (encryption == null) {
            initEncryptionLibrary();
        }
        String decrypted;
        try {
            decrypted = encryption.decrypt(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the stored text is returned as is, e.g. a value that was saved
            // unencrypted.
            decrypted = data;
        }
        return decrypted;
    }

    /**
     * Creates a new service through its no-argument constructor on every call, with no caching,
     * and returns null if that fails.
     */
    public <T extends AbsService> T getService(Class<T> clz) {
        try {
            return clz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing for a null or finishing activity; otherwise replaces whatever is in viewId, and
     * with isBackStack the entry is named by the fragment class name.
     */
    public void loadFragment(FragmentActivity callingActivity, Fragment fragment, int viewId, boolean isBackStack, int animExit, int animEnter) {

        if (callingActivity != null && !callingActivity.isFinishing()) {

            FragmentManager fragmentManager = callingActivity.getSupportFragmentManager();

            if (!isBackStack) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The enter and exit animations are reused for pop enter and pop exit; note that
                // the signature takes animExit before animEnter.
                fragmentTransaction.setCustomAnimations(animEnter, animExit, animEnter, animExit);
                fragmentTransaction.replace(viewId, fragment).commit();
            } else {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(animEnter, animExit, animEnter, animExit);
                fragmentTransaction.replace(viewId, fragment)
                        .addToBackStack(fragment.getClass().getName()).commit();
            }
        }
    }

    public void removeFragment(FragmentActivity callingActivity, Fragment fragment, int animExit, int animEnter) {

        // Same guard as loadFragment, so removing from a finishing activity is skipped.
        if (callingActivity != null && !callingActivity.isFinishing()) {

            FragmentManager fragmentManager = callingActivity.getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(animEnter, animExit, animEnter, animExit);
            fragmentTransaction.remove(fragment).commit();
        }
    }

    public CLocale getLocale() {
        return locale;
    }

    public int getVersionCode() {
        // Falls back to 1 when the package info could not be read in onCreate.
        return (pInfo != null ? pInfo.versionCode : 1);
    }

    public String getVersionName()
    {
        return (pInfo != null?pInfo.versionName:null);
    }

    public void registerFCMTokenToServer() {
        // Only hashCode values of the token are stored: PREF_REGISTRATION_TOKEN holds the current
        // one and PREF_LAST_REGISTRATION_TOKEN the last one the server accepted.
        new CAsyncTask<Void, Void, String>() {
            // Created when the task object is built on the calling thread, before doInBackground
            // runs.
            SettingsService settingsService = ApplicationContext.this.getService(SettingsService.class);

            @Override
            protected String doInBackground(Void... params) {
                String currentTokenHash = ApplicationContext.this.getFromPreferences("PREF_REGISTRATION_TOKEN", null, false);
                String lastTokenHash = ApplicationContext.this.getFromPreferences("PREF_LAST_REGISTRATION_TOKEN", null, false);
                String result = null;
                // Sends unless both hashes exist and match; e.g. current "123" with last null
                // sends, and after success both are "123", so the next run returns "OK".
                if (currentTokenHash == null || lastTokenHash == null || !currentTokenHash.equals(lastTokenHash)) {

                    if (currentTokenHash == null) {
                        // We don't have a token, so try to get one
                        String token = ApplicationContext.this.getRegistrationID();
                        // If we got it, set currentTokenHash
                        if (token != null)
                            ApplicationContext.this.saveInPreferences("PREF_REGISTRATION_TOKEN",String.valueOf(token.hashCode()),false);
                    }

                    // Send the current token to the server
                    sendTokenToServer();
                }
                else
                {
                    result = "OK";
                }
                return result;
            }

            private void sendTokenToServer() {
                // Get/refresh the token
                String token = ApplicationContext.this.getRegistrationID();
                // A null token (none issued yet) means nothing is sent, and the last hash stays
                // unset, so the next call tries again.
                if (token != null) {
                    // Try to send to server
                    boolean updated = settingsService.updateNotificationToken(token);
                    // The last hash is saved only after the server accepts the token; a failed
                    // update leaves it unset, so the next call tries again.
                    if (updated) {
                        // Store the hash of the sent token so it is not sent again while unchanged
                        ApplicationContext.this.saveInPreferences("PREF_LAST_REGISTRATION_TOKEN",String.valueOf(token.hashCode()),false);
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {

            }
        }.execute();
    }

    public void unregisterFCM() {
        try {
            // Both exception types are printed and swallowed so that localLogout goes on to clear
            // the rest of local state.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (SecurityException secEx) {
            secEx.printStackTrace();
        }
    }

    public String getRegistrationID() {
        // May return null before Firebase has issued a token; callers above check for this.
        return FirebaseInstanceId.getInstance().getToken();
    }

    public ThreadPoolExecutor getApplicationCommandThreadPool() {
        return applicationCommandThreadPool;
    }

    public ThreadPoolExecutor getApplicationDownloadThreadPool() {
        return applicationDownloadThreadPool;
    }

    public ThreadPoolExecutor getApplicationUploadThreadPool() {
        return applicationUploadThreadPool;
    }

    public IntroData getCachedIntroData() {
        return cachedIntroData;
    }

    public void setCachedIntroData(IntroData cachedIntroData) {
        this.cachedIntroData = cachedIntroData;
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Services are compared by fully qualified class name against the running services
        // reported by ActivityManager.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
