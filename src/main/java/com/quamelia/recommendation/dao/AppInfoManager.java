/*
 * Keeps the AppInfo table in step with the device and hands out recommendations, as one
 * process-wide instance. Each method borrows the ORMLite DbHelper from OpenHelperManager and
 * releases it in a finally block, and every SQLException is swallowed, so a failed query leaves
 * the method with its empty starting list. getNonSystemApps reads installed packages from
 * PackageManager and prunes unfinished download records, pickRecommendedApp chooses among
 * downloaded but uninstalled apps, and the other methods save or list rows by their download and
 * install flags.
 */
package com.quamelia.recommendation.dao;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quamelia.recommendation.bean.AppInfo;
import com.quamelia.recommendation.db.DbHelper;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppInfoManager {
    private static final String TAG = AppInfoManager.class.getSimpleName();

    private Context context;

    private static AppInfoManager instance;
    private static final Object lock = new Object();

    private AppInfoManager(Context c) {
        this.context = c;
    }

    /**
     * The Context from the first call is kept for the life of the process and later arguments are
     * ignored; the lock makes concurrent first calls create only one instance.
     */
    public static AppInfoManager getInstance(Context c) {
        synchronized (lock) {
            if (instance == null) {
                instance = new AppInfoManager(c);
            }
            return instance;
        }
    }

    /**
     * 获取当前所有的没有系统应用信息
     */
    public final List<AppInfo> getNonSystemApps() {
        List<AppInfo> infoList = new ArrayList<AppInfo>();
        // Unfinished download records are read before the scan so they can be matched against what
        // is installed.
        List<AppInfo> incompleteApps = this.getIncompleteInfo();
        // 获取packagemanager
        PackageManager packageManager = this.context.getPackageManager();
        // 获取系统中安装的所有软件信息
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        int size = installedPackages.size();
        for (int i = 0; i < size; i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            AppInfo temp = new AppInfo();
            //获得应用名称,包名,版本名,版本号
            temp.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            temp.packageName = packageInfo.packageName;
            temp.versionName = packageInfo.versionName;
            temp.versionCode = packageInfo.versionCode;
            /**判断是否是系统应用*/
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                infoList.add(temp);
            }
        }

        //只保留已安装的未下载完成记录
        incompleteApps.retainAll(infoList);
        //删除待移除的非法下载记录
        deleteApps(incompleteApps);

        // The returned records are built fresh from PackageManager, not read from the table, so
        // their URL, path and flag fields are unset.
        return infoList;
    }

    /**
     * Each app is inserted or replaces the row with its package name; a SQLException stops the
     * loop at that app and is dropped.
     */
    public final void saveApps(List<AppInfo> apps) {
        DbHelper helper = OpenHelperManager.getHelper(context, DbHelper.class);
        try {
            Dao dao = helper.getDao(AppInfo.class);
            for (AppInfo app : apps) {
                dao.createOrUpdate(app);
            }
        } catch (SQLException e) {
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    public final List<AppInfo> getIncompleteInfo() {
        List<AppInfo> result = new ArrayList<>();
        DbHelper helper = OpenHelperManager.getHelper(context, DbHelper.class);
        try {
            Dao dao = helper.getDao(AppInfo.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();
            where.eq(AppInfo.FIELD_DOWNLOAD_COMPLETE, false);
            result = queryBuilder.query();
        } catch (SQLException e) {
        } finally {
            OpenHelperManager.releaseHelper();
        }
        return result;
    }

    public final AppInfo pickRecommendedApp() {
        List<AppInfo> all = new ArrayList<>();
        DbHelper helper = OpenHelperManager.getHelper(context, DbHelper.class);
        try {
            Dao dao = helper.getDao(AppInfo.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();
            where.eq(AppInfo.FIELD_DOWNLOAD_COMPLETE, true);
            where.and();
            where.eq(AppInfo.FIELD_IS_INSTALLED, false);
            all = queryBuilder.query();
        } catch (SQLException e) {
        } finally {
            OpenHelperManager.releaseHelper();
        }

        // No candidates, or a failed query, yields null.
        if (all == null || all.size() == 0) {
            /**全装完了，还让我干啥，拿着说明书自己挨个更新吧*/
            return null;
        }

        List<AppInfo> invalidInfo = new ArrayList<>(all.size());
        // A record whose APK file no longer exists at apkLocalPath cannot be offered, so it is
        // deleted from the table and then dropped from the list, matched by package name.
        for (AppInfo info : all) {
            File file = new File(info.apkLocalPath);
            if (!file.exists()) {
                invalidInfo.add(info);
            }
        }
        deleteApps(invalidInfo);
        all.removeAll(invalidInfo);
        if (all == null || all.size() == 0) {
            return null;
        }
        // Uses the clock to spread picks over the candidates: with 3 candidates and a time of
        // 1000000000001 ms the index is 1000000000001 % 3 = 2; the positive time keeps the index
        // in range.
        return all.get((int) (System.currentTimeMillis() % all.size()));
    }

    /**
     * 获取已经成功下成下载和安装了的推荐app集合
     */
    public final List<AppInfo> getDownloadedInstalledApps() {
        List<AppInfo> result = new ArrayList<>();
        DbHelper helper = OpenHelperManager.getHelper(context, DbHelper.class);
        try {
            Dao dao = helper.getDao(AppInfo.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();
            where.eq(AppInfo.FIELD_DOWNLOAD_COMPLETE, true);
            where.and();
            where.eq(AppInfo.FIELD_IS_INSTALLED, true);
            result = queryBuilder.query();
        } catch (SQLException e) {
        } finally {
            OpenHelperManager.releaseHelper();
        }
        return result;
    }

    public final void saveApp(AppInfo app) {
        DbHelper helper = OpenHelperManager.getHelper(context, DbHelper.class);
        try {
            Dao dao = helper.getDao(AppInfo.class);
            dao.createOrUpdate(app);
        } catch (SQLException e) {
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    public final List<AppInfo> getAllApps() {
        DbHelper helper = OpenHelperManager.getHelper(context, DbHelper.class);
        List<AppInfo> result = new ArrayList<>();
        try {
            Dao dao = helper.getDao(AppInfo.class);
            result = dao.queryForAll();
        } catch (SQLException e) {
        } finally {
            OpenHelperManager.releaseHelper();
        }
        return result;
    }

    /**
     * Deletes by primary key, so only the package names of the given records matter.
     */
    private void deleteApps(List<AppInfo> invalids) {
        DbHelper helper = OpenHelperManager.getHelper(context, DbHelper.class);
        try {
            Dao dao = helper.getDao(AppInfo.class);
            dao.delete(invalids);
        } catch (SQLException e) {
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
