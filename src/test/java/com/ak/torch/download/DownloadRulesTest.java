/*
 * Checks, one rule per test, the rules the download job rests on: a silent pre-download and the
 * pre-cache file it keeps, the content provider refusing paths outside the SDK folders, a queued
 * download being cancelled and then asked for again, an installer hook receiving the APK, and the
 * task store once its database cannot be opened. The tests run in name order, from preDownload to
 * withoutIts. This matters because the last one replaces the database folder with a plain file and
 * does not restore it.
 */
package com.ak.torch.download;

import static com.ak.torch.download.DownloadJobTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.ak.a.db.DownloadDbHelper;
import com.ak.a.db.DownloadTaskDao;
import com.ak.a.model.DownloadTaskInfo;
import com.ak.android.appIntegration.HookInstaller;
import com.ak.base.app.AppContext;
import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.download.DownloadListener2;
import com.ak.torch.base.download.FileDownloader;
import com.ak.torch.core.cache.ResponseCacheManager;
import com.ak.torch.core.task.update.CloudSwitchCache;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 13: the rules the download job rests on. The pre-download test runs first: Core fetches its switches once. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadRulesTest {

    /** Pre-download (8003) on Wi-Fi for a listed package: silent, and the pre-cache keeps the ad while its APK is there. */
    @Test
    public void preDownloadIsSilentAndThePrecacheKeepsTheAd() throws Exception {
        StandInServer server = TestSupport.startServer();
        String pkg = "com.standin.apppre1";
        // The ad's package is put in the switch list so that its ad qualifies for pre-download.
        server.setSwitch("pre_dl_list", "com.other," + pkg);
        Application app = TestSupport.initSdk();
        TestSupport.waitFor(() -> CloudSwitchCache.getSwitchString("pre_dl_list", "").contains(pkg), 10000);
        // The pre-download only happens on Wi-Fi.
        TestSupport.connect(ConnectivityManager.TYPE_WIFI);

        // The ad is served with clktype 1 and cache_mode 1.
        server.setAds("pre", new JSONObject().put("clktype", 1).put("cache_mode", 1));
        // The ad is only loaded, never clicked; the download starts from the load alone.
        DownloadJobTest.nativeAd("pre");
        String url = server.url("/file/pre-1.apk");
        TestSupport.waitFor(() -> status(url) == 3, 10000);
        // The download is silent: no activity starts and no notification is posted.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // Exactly one pre-cache file, ending in .dat, is expected.
        File[] cached = new File(PathConfig.getPrecacheDirFallback()).listFiles();
        assertEquals(1, cached.length);
        assertTrue(cached[0].getName().endsWith(".dat"));

        // Reloading while the app is not installed keeps the file; after the install, the same
        // reload deletes it.
        ResponseCacheManager.getInstance().loadCacheFiles();
        assertTrue(cached[0].exists());
        TestSupport.install(pkg, "standin");
        ResponseCacheManager.getInstance().loadCacheFiles();
        assertTrue(!cached[0].exists());
    }

    /** The provider opens only existing files under the SDK's APK and pre-cache folders. */
    @Test
    public void providerOpensOnlyFilesOfTheSdkFolders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        File apk = new File(PathConfig.getApkDir(), "a.apk");
        File secret = new File(app.getFilesDir(), "secret.txt");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        Files.write(secret.toPath(), new byte[]{4});
        String base = "content://" + GlobalConfig.getProviderAuthority();

        assertNotNull(app.getContentResolver().openFileDescriptor(Uri.parse(base + apk.getAbsolutePath()), "r"));
        // the secret reached from the APK folder through ".."
        String up = new File(PathConfig.getApkDir()).toPath().relativize(secret.toPath()).toString();
        // The three refused paths are a file outside the SDK folders, the climbing path and a file
        // that does not exist; opening each of them must return null.
        String[] refused = {
                secret.getAbsolutePath(),
                PathConfig.getApkDir() + up,
                PathConfig.getApkDir() + "missing.apk"};
        assertTrue(up, up.startsWith(".."));
        for (String path : refused) {
            assertNull(path, app.getContentResolver().openFileDescriptor(Uri.parse(base + path), "r"));
        }
    }

    /** A download cancelled while it waits in the queue can be asked for again. */
    @Test
    public void queuedDownloadCancelledCanBeAskedForAgain() throws Exception {
        StandInServer server = TestSupport.startServer();
        AppContext.init(RuntimeEnvironment.getApplication());
        // Each file request is slowed by 1 s, so all six downloads are in flight at the same time.
        server.delay("/file", 1000);
        List<String> done = new CopyOnWriteArrayList<>();
        DownloadListener2 listener = new DownloadListener2() {
            public void onSuccess(String key, File file) { done.add(key); }
            public void onFailure(String key, String msg) { done.add("failed " + key); }
        };
        // five run at once, the sixth waits
        for (int i = 1; i <= 6; i++) {
            FileDownloader.getInstance().download(server.url("/file/q" + i + ".apk"), PathConfig.getApkDir(), null, "q" + i, listener);
        }
        // q6 is cancelled while it still waits in the queue, then requested again with the same
        // key.
        FileDownloader.getInstance().cancel("q6");
        FileDownloader.getInstance().download(server.url("/file/q6.apk"), PathConfig.getApkDir(), null, "q6", listener);
        // Waits for six callbacks and then checks that one of them is a success for q6.
        TestSupport.waitFor(() -> done.size() == 6, 10000);
        assertTrue(done.toString(), done.contains("q6"));
    }

    /** When the host's installer is present, the downloaded APK goes to it and no install Intent starts. */
    @Test
    public void theHostInstallerGetsTheApk() throws Exception {
        StandInServer server = TestSupport.startServer();
        Application app = TestSupport.initSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        server.setAds("hook", new JSONObject().put("clktype", 1));
        // A static flag; the finally block resets it so that later tests see the installer
        // switched off.
        HookInstaller.on = true;
        try {
            DownloadJobTest.nativeAd("hook").onAdClick(host, new View(host), new Point(1, 2), new Point(1, 2));
            TestSupport.waitFor(() -> !HookInstaller.installed.isEmpty(), 10000);
        } finally {
            HookInstaller.on = false;
        }
        assertEquals(3, status(server.url("/file/hook-1.apk")));
        String path = HookInstaller.installed.get(0);
        assertTrue(path, path.startsWith(PathConfig.getApkDir()));
        // The path handed to the hook must hold exactly the bytes the server sent.
        assertEquals(StandInServer.md5(StandInServer.file("hook-1.apk")), StandInServer.md5(Files.readAllBytes(new File(path).toPath())));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Runs last: the task database cannot be opened (a file stands where its folder was); storing and deleting fail softly. */
    @Test
    public void withoutItsDatabaseTheTaskStoreFailsSoftly() throws Exception {
        DownloadDbHelper helper = DownloadDbHelper.getInstance();
        // The helper is closed first so that its files can be deleted.
        helper.close();
        File folder = new File(helper.getDatabaseName()).getParentFile();
        for (File f : folder.listFiles()) {
            f.delete();
        }
        folder.delete();
        // An empty file now stands where the folder was, so the database cannot be created again.
        Files.write(folder.toPath(), new byte[0]);
        DownloadTaskDao dao = new DownloadTaskDao();
        // Both calls are expected to return false instead of throwing.
        assertFalse(dao.insertIfAbsent(new DownloadTaskInfo().setKey("k").setUrl("http://127.0.0.1/k.apk")));
        assertFalse(dao.deleteByKey("k"));
    }
}
