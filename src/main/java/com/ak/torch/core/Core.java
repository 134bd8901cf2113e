/*
 * Process-wide singleton that starts the SDK and exposes static entry points into it. init always
 * sets the app context and OAID, and only on its first run installs the crash handler, optionally
 * logs a runtime check, loads modules, configures logging and starts the download, notification,
 * thread, update, device, cache, stats, profile, log-reupload and strategy work. Most static
 * helpers forward to AdFactory.invoke with a fixed numeric code and cast the result. ensureLoaded
 * runs init on demand, and the instance also holds a custom UI and a type array set by the host.
 */
package com.ak.torch.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.image.ImageLoader;
import com.ak.base.log.ErrorLogger;
import com.ak.base.log.LogTagProvider;
import com.ak.base.utils.AppInfoUtils;
import com.ak.base.utils.AppUtils;
import com.ak.base.utils.ThreadUtils;
import com.ak.download.DownloadSettings;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.module.ModuleManager;
import com.ak.torch.base.notify.NotificationHelper;
import com.ak.torch.base.oaid.OAIDUtil;
import com.ak.torch.base.util.InnerActionUtil;
import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.download.AdDownloadManager;
import com.ak.torch.core.loader.splash.WifiDownloadManager;
import com.ak.torch.core.logupload.LogReporter;
import com.ak.torch.core.logupload.LogReuploadTask;
import com.ak.torch.core.profile.ProfileConfigTask;
import com.ak.torch.core.stats.StatsTask;
import com.ak.torch.core.strategy.StrategyRefresher;
import com.ak.torch.core.task.ClearCacheTask;
import com.ak.torch.core.task.CrashHandler;
import com.ak.torch.core.task.DeviceCollectTask;
import com.ak.torch.core.task.update.CoreUpdateTask;
import com.ak.torch.core.view.TorchCustomUI;
import com.ak.torch.shell.leave.LeaveAppListener;

public class Core implements LogTagProvider {
    private TorchCustomUI customUI;
    /**
     * Stored as the varargs array passed in, and getTypes returns that same reference.
     */
    private int[] types;
    /**
     * Created on first call, with a second null check inside the lock so that concurrent first
     * calls build only one instance.
     */
    public static Core getInstance() {
        if (instance == null) {
            synchronized (Core.class) {
                if (instance == null) {
                    instance = new Core();
                }
            }
        }
        return instance;
    }
    private static Core instance;

    private Core() {

    }

    /**
     * Set before the one-time steps run, so later calls return early even if an earlier run failed
     * partway.
     */
    private boolean initialized = false;

    /**
     * 调用SDK初始化方法
     *
     * @param context Application Context
     */
    public final void init(Context context) {
        // These two steps run on every call, before the initialized check, so a repeated init
        // still refreshes the app context and OAID.
        AppContext.init(context);
        OAIDUtil.getInstance().initOAID();
        if (initialized) {
            return;
        }
        initialized = true;
        ErrorLogger.info("reInitSDK return");
        CrashHandler.install();
        ErrorLogger.setTagProvider(this);

        // When sdkInitialized is set, a report is logged listing the context, package name,
        // application context and files dir, the TorchProvider authority, and whether
        // TorchActivity is declared.
        if (GlobalConfig.sdkInitialized) {
            StringBuilder builder = new StringBuilder();
            builder.append(" \n-------------------SDK Runtime inspection start-------------------\n");
            if (context == null) {
                builder.append("[devContext] null\n");
            } else {
                builder.append("[devContext]").append(context).append("\n");
                builder.append("[package Name]").append(context.getPackageName()).append("\n");
                Context appContext = context.getApplicationContext();
                if (appContext == null) {
                    builder.append("[appContext] null\n");
                } else {
                    builder.append("[appContext]").append(appContext).append("\n");
                    builder.append("[private file dir]").append(appContext.getFilesDir()).append("\n");
                }
                String authorities = AppUtils.getProviderAuthority("com.ak.torch.shell.provider.TorchProvider", ".torchadsdkprovider");
                builder.append("[TorchProvider Authorities]").append(authorities).append("\n");
                boolean activityRegistered = ActivityChecker.isActivityRegistered("com.ak.torch.shell.landingpage.TorchActivity");
                builder.append("[TorchActivity is reg]").append(activityRegistered).append("\n");
            }
            builder.append("-------------------SDK Runtime inspection end-------------------\n");
            ErrorLogger.warn(builder.toString());
        }

        ModuleManager.getInstance();
        ModuleManager.loadModules();

        boolean hasDebugTools = false;
        // A failed package lookup leaves hasDebugTools false instead of stopping init.
        try {
            hasDebugTools = AppUtils.hasPackage("com.ak.debug.tools");
        } catch (Throwable e) {
            ErrorLogger.warn(e);
        }

        // Logging is turned on when the debug tools package is installed or sdkInitialized is set.
        ErrorLogger.configure(hasDebugTools || GlobalConfig.sdkInitialized, GlobalConfig.debugEnabled);
        ErrorLogger.info("isDebugModel:" + GlobalConfig.sdkInitialized + ",isTestAd:"
                + GlobalConfig.sdkReady + ",hasDebugTools:" + hasDebugTools);

        //初始化下载database名称
        DownloadSettings.init("AKTorchDownload.db", "AKTorchDownload");

        NotificationHelper.init("torch");
        GlobalConfig.getSdkVersion();
        GlobalConfig.getFingerPrint();

        // The thread utilities and the network thread are set up before the tasks below are
        // started or scheduled.
        ThreadUtils.init();
        ThreadUtils.create("network");
        CoreUpdateTask.start();
        AppInfoUtils.init();
        DeviceCollectTask.schedule();
        ClearCacheTask.start();

        StatsTask.schedule();

        ProfileConfigTask.schedule();
        LogReuploadTask.schedule();

        WifiDownloadManager.getInstance();

        StrategyRefresher.refresh();

        ErrorLogger.info("initSDK");
        ImageLoader.init(context);
    }

    /**
     * Runs init with the application context if it has not run yet.
     */
    public static void ensureLoaded() {
        if (!getInstance().initialized) {
            getInstance().init(AppContext.getContext());
        }
    }

    public void setCustomUI(TorchCustomUI customUI){
        this.customUI = customUI;
    }

    public void setTypes(int... types) {
        this.types = types;
    }

    public int[] getTypes() {
        return types;
    }

    public TorchCustomUI getCustomUI(){ return customUI; }

    public static BridgeObject getVideoBridge(Activity activity, String key) {
        // Only API levels above HONEYCOMB_MR2, that is 14 and up, get a bridge; otherwise a
        // warning is logged and callers receive null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            return (BridgeObject) AdFactory.getInstance().invoke(103004, activity, key, true);
        }
        ErrorLogger.warn("视频广告播放器仅支持 Android 4.0 及以上版本");
        return null;
    }

    public static Object invokeCore(Object... objs) {
        // All arguments travel as one array under code 103002; the semi-native adapter's
        // changeDownloadStatus calls this.
        return AdFactory.getInstance().invoke(103002, objs);
    }

    public static Object invokeLog(Object... objs) {
        return LogReporter.report(objs);
    }

    /**
     * 桥接类获取方法，key 为 4 时走单独的桥接入口
     *
     * @param key key
     * @return 桥接对象
     */
    public static ActivityBridge getActivityBridge(int key) {
        AdFactory factory = AdFactory.getInstance();
        Object[] args = {key};
        // Key 4 goes through code 8004, and every other key goes through 103003.
        if (((Integer) args[0]).intValue() == 4) {
            return (ActivityBridge) factory.invoke(8004, args);
        }
        return (ActivityBridge) factory.invoke(103003, args);
    }

    public static InnerActionUtil getInnerAction(String key) {
        return (InnerActionUtil) AdFactory.getInstance().invoke(103007, key);
    }

    public static boolean invokeBoolean(String key, String value) {
        // The result is unboxed, so a null result from invoke throws NullPointerException here;
        // the same holds for invokeBooleanWide.
        return (boolean) AdFactory.getInstance().invoke(103005, key, value);
    }

    public static boolean invokeBooleanWide(String key, String value, String data, String channel) {
        return (boolean) AdFactory.getInstance().invoke(103006, key, value, data, channel);
    }

    public static void setConfigHost(String placementId) {
        // The value passed as placementId is stored as the global app id.
        GlobalConfig.appId = placementId;
    }

    /**
     * 离开当前 app 接口
     */
    public static void setLeaveListener(LeaveAppListener listener) {
        // A null listener is passed on too, which sets the download manager's leave listener to
        // null.
        if (null != listener) {
            AdDownloadManager.getInstance().setLeaveAppListener(listener);
        } else {
            AdDownloadManager.getInstance().setLeaveAppListener(null);
        }
    }

    @Override
    public String getLogTag() {
        // An empty or failing version lookup gives an empty tag; a version abc gives
        // "TORCH"_[abc.3140], with the quotes included.
        try {
            String sdkVersion = GlobalConfig.getSdkVersion();
            if (TextUtils.isEmpty(sdkVersion)) {
                return "";
            } else {
                return "\"TORCH\"_[" + sdkVersion + ".3140]";
            }
        } catch (Throwable e) {
        }
        return "";
    }

}
