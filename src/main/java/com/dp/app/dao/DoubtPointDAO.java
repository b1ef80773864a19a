package com.dp.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import doubtpoint.DaoMaster;
import doubtpoint.DaoSession;

/**
 * Opens the app's local database, whose tables greenDAO generates from the doubtpoint schema.
 */
public class DoubtPointDAO {

    public static DaoSession setupDatabase(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "doubtpoint-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Tag and Doubt have int keys, which the default Long identity scope cannot hold.
        return new DaoMaster(db).newSession(IdentityScopeType.None);
    }
}
