/*
 * Exercises AppInfoManager, the store of recommended apps, under Robolectric. The tests cover
 * saving and counting records, picking a recommendation, detecting installed packages, and
 * round-tripping AppInfo through JSON. Each test starts the local test server and takes the
 * manager for the test application. Records come from the app helper with versionCode 3,
 * versionName "1.2", and an APK path in the files directory.
 */
package com.quamelia.recommendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.quamelia.recommendation.bean.AppInfo;
import com.quamelia.recommendation.dao.AppInfoManager;
import com.quamelia.zjy.TestSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** Job 13: the store of recommended apps in recommend_info.db. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private Context app;
    private AppInfoManager store;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        store = AppInfoManager.getInstance(app);
    }

    /**
     * Builds a record whose name equals its package and whose APK path is apkName inside the files
     * directory. The file itself is not created, so each test decides which APKs exist.
     */
    private AppInfo app(String packageName, boolean downloaded, String apkName) throws Exception {
        AppInfo info = new AppInfo();
        info.packageName = packageName;
        info.appName = packageName;
        info.versionCode = 3;
        info.versionName = "1.2";
        info.isDownloadedComplete = downloaded;
        info.apkLocalPath = new File(app.getFilesDir(), apkName).getPath();
        return info;
    }

    @Test
    public void pickTakesADownloadedAppWhoseApkExistsAndDropsVanishedOnes() throws Exception {
        AppInfo present = app("com.example.present", true, "present.apk");
        // Only the present app's APK is written, as an empty file, while gone.apk and part.apk
        // never exist.
        new FileOutputStream(present.apkLocalPath).close();
        store.saveApps(Arrays.asList(present, app("com.example.vanished", true, "gone.apk"),
                app("com.example.unfinished", false, "part.apk")));
        assertEquals(3, store.getAllApps().size());

        // Of the three records, pick must return the one that is downloaded and whose file exists.
        // The count then falls from 3 to 2, meaning the downloaded record whose file vanished was
        // removed while the unfinished one stayed.
        assertEquals("com.example.present", store.pickRecommendedApp().packageName);
        assertEquals(2, store.getAllApps().size());

        // Once the picked app is marked installed and saved, it counts among the downloaded
        // installed apps, and pick finds nothing left to recommend.
        present.isInstalled = true;
        store.saveApp(present);
        assertEquals(1, store.getDownloadedInstalledApps().size());
        assertNull(store.pickRecommendedApp());
    }

    @Test
    public void scanDropsUnfinishedRecordsOfInstalledApps() throws Exception {
        store.saveApps(Arrays.asList(app("com.example.installed", false, "a.apk"), app("com.example.waiting", false, "b.apk")));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Registers a package named like the first record with Robolectric's package manager, so
        // the store sees it as installed while the second stays uninstalled.
        shadowOf(app.getPackageManager()).installPackage(installed);

        List<AppInfo> apps = store.getNonSystemApps();
        // The installed package must appear exactly once among non-system apps. After that scan,
        // the incomplete list must hold only the waiting record.
        assertEquals(1, apps.stream().filter(a -> a.packageName.equals("com.example.installed")).count());
        List<AppInfo> unfinished = store.getIncompleteInfo();
        assertEquals(1, unfinished.size());
        assertEquals("com.example.waiting", unfinished.get(0).packageName);
    }

    @Test
    public void appsGoToJsonAndBack() throws Exception {
        // Serializes one record and checks the packageName key. It then adds an icon address that
        // the helper never set and parses the array back, checking that version, name and icon all
        // survive.
        JSONArray json = AppInfo.toJsonArray(Arrays.asList(app("com.example.json", true, "c.apk")));
        assertEquals("com.example.json", json.getJSONObject(0).getString("packageName"));
        json.getJSONObject(0).put("appIconUrl", "http://app.example/icon.png");
        AppInfo back = AppInfo.fromJsonArray(json).get(0);
        assertEquals("com.example.json", back.packageName);
        assertEquals(3, back.versionCode);
        assertEquals("1.2", back.versionName);
        assertEquals("http://app.example/icon.png", back.appIconUrl);
    }
}
