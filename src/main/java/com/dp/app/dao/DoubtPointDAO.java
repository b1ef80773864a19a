package com.dp.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import doubtpoint.DaoMaster;
import doubtpoint.DaoSession;

/**
 * Opens the app's local database, whose tables greenDAO generates from the doubtpoint schema.
 * Every screen shares the one session of its application.
 */
public class DoubtPointDAO {

    private static Context application;
    private static DaoSession daoSession;

    public static synchronized DaoSession setupDatabase(Context context) {
        if (daoSession == null || application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(application, "doubtpoint-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            // Tag and Doubt have int keys, which the default Long identity scope cannot hold.
            daoSession = new DaoMaster(db).newSession(IdentityScopeType.None);
        }
        return daoSession;
    }
}
