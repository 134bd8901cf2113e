/*
 * Finds optional modules by class name from ModuleRegistry and creates each one by reflection. It
 * initializes only those whose version string matches the core version. Each initialized module's
 * type code sets a static loaded flag, appends a numeric code to moduleTypeList, or both; some
 * types first check that a third-party class is on the classpath. All state is static, so
 * loadModules must run before the getters or moduleTypeList report anything, and a separate check
 * records whether the MiaoZhen monitor class is present.
 */
package com.ak.torch.base.module;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public final class ModuleManager {

    /**
     * Set only by loadModules and read through the static getters below; each flag stays false
     * until its module has initialized, or for MiaoZhen until its class is found.
     */
    private static boolean plakLoaded = false;
    private static boolean gdtApiLoaded = false;
    private static boolean miaoZhenLoaded = false;
    private static boolean ttAdLoaded = false;
    private static boolean oppoAdLoaded = false;

    /**
     * Appended to and never cleared, so each loadModules call adds its codes again; the added
     * numbers are not the type codes, e.g. type 0x2 adds 1 and type 0x200 adds 9.
     */
    public static List<Integer> moduleTypeList = new ArrayList<>();
    private static final class SingletonHolder {
        static ModuleManager instance = new ModuleManager();
    }

    public static ModuleManager getInstance() {
        return SingletonHolder.instance;
    }

    public static void loadModules() {
        // Modules whose reported version differs from this string are logged and skipped: they are
        // neither initialized nor recorded.
        String baseCoreVersion = "5.12.3140";
        for (String str : ModuleRegistry.moduleClassNames) {
            try {
                // A class that cannot be resolved yields null with a warning, so absent optional
                // modules are skipped and the loop continues.
                Class<?> moduleClass = loadClass(str, "Module does not exist: " + str);
                if (moduleClass != null) {
                    Module module = (Module) moduleClass.newInstance();
                    if (!baseCoreVersion.equals(module.onModuleVersion())) {
                        ErrorLogger.warn("The version of the module is different ==> baseCore  V " + baseCoreVersion + " module type: " + module.getModuleType() + " V: " + module.onModuleVersion());
                    } else {
                        module.onInit(AppContext.get());
                        // Types 0x10, 0x20 and 0x200 are recorded only if the third-party class
                        // they depend on resolves; unknown types are initialized but not recorded.
                        switch (module.getModuleType()) {
                            case 0x00000002:
                                plakLoaded = true;
                                moduleTypeList.add(1);
                                break;
                            case 0x00000004:
                                gdtApiLoaded = true;
                                moduleTypeList.add(2);
                                break;
                            case 0x00000010:
                                if (loadClass("com.qq.e.ads.nativ.NativeAD", "缺少GDT的依赖Jar包") != null) {
                                    moduleTypeList.add(6);
                                }
                                break;
                            case 0x00000020:
                                oppoAdLoaded = loadClass("com.oppo.mobad.api.MobAdManager", "缺少OPPO的依赖Jar包") != null;
                                if (oppoAdLoaded) {
                                    moduleTypeList.add(4);
                                }
                                break;
                            case 0x00000200:
                                ttAdLoaded = loadClass("com.bytedance.sdk.openadsdk.TTAdManager", "缺少穿山甲的依赖Jar包") != null;
                                if (ttAdLoaded) {
                                    moduleTypeList.add(9);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (Throwable e) {
                // Catching per entry means a failing constructor, cast or init skips only that
                // module, and the remaining registry entries still load.
                ErrorLogger.error(e);
            }
        }
        // Runs after the loop and independently of the registry; any lookup failure is logged as a
        // warning and leaves the flag false.
        try {
            if (Class.forName("com.miaozhen.mzmonitor.MZMonitor") != null) {
                miaoZhenLoaded = true;
                ErrorLogger.info("MiaoZhen module is loaded");
            } else {
                ErrorLogger.warn("未找到秒针模块");
            }
        } catch (Throwable e) {
            ErrorLogger.warn("秒针模块加载error " + e.getMessage());
        }
    }

    /**
     * Wraps Class.forName so that any failure to resolve the class logs the caller's message and
     * returns null instead of throwing.
     */
    private static Class<?> loadClass(String className, String errMsg) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            ErrorLogger.warn(errMsg);
            return null;
        }
    }


    public static boolean isPlakLoaded() {
        return plakLoaded;
    }

    public static boolean isGdtApiLoaded() {
        return gdtApiLoaded;
    }

    public static boolean isMiaoZhenLoaded() {
        return miaoZhenLoaded;
    }

    public static boolean isTtAdLoaded() {
        return ttAdLoaded;
    }

    public static boolean isOppoAdLoaded() {
        return oppoAdLoaded;
    }
}
