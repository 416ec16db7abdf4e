/*
 * Supplies the one xUtils DaoConfig that the app's DbManager is built from. The first call to
 * getDaoConfigInstance creates it and applies the default name, version and ROOT_CACHE directory;
 * later calls return the same object. DBConfig writes into the shared config, so it must run after
 * that config exists.
 */
package com.raldero.scrapsquare.db;

import com.raldero.scrapsquare.common.Commons;
import com.raldero.scrapsquare.utils.LogUtils;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.common.util.FileUtil;

public class DBFactory {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "chaichefang.db";

	private static final String TAG = DBFactory.class.getSimpleName();

    private static final File dbPath = new File(Commons.ROOT_CACHE);

    private static DbManager.DaoConfig daoConfig;

    public static DbManager.DaoConfig getDaoConfigInstance() {

        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig();
            DBDefultConfig();
        }

        // Logs the config on every call, not only on the call that creates it.
        LogUtils.e(TAG,daoConfig.toString());

        return daoConfig;
    }

    public static void DBDefultConfig() {
        // With no SD card nothing is set, so the config keeps whatever values a new DaoConfig
        // starts with.
        if (FileUtil.existsSdcard()) {
            DBConfig(DB_NAME, DB_VERSION, dbPath);
        }
    }

    public static void DBConfig(String dbName, int DBVersion, File path) {
        daoConfig.setDbName(dbName)
                .setDbDir(path)
                .setDbVersion(DBVersion)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                });
    }
}
