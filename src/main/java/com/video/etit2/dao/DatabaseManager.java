/*
 * Holds the one database of the running application. Queries run on the calling thread, which is
 * the main thread everywhere in the app.
 */
package com.video.etit2.dao;

import android.content.Context;

import androidx.room.Room;

public class DatabaseManager {
    private static DatabaseManager instance;
    private final Context appContext;
    private final AppDatabase db;

    private DatabaseManager(Context appContext) {
        this.appContext = appContext;
        db = Room.databaseBuilder(appContext, AppDatabase.class, "video_history.db")
                .allowMainThreadQueries().build();
    }

    /**
     * A new application (e.g. a restarted process) gets a new database handle.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            if (instance != null) instance.db.close();
            instance = new DatabaseManager(app);
        }
        return instance;
    }

    public RecordDao getRecordDao() {
        return db.recordDao();
    }
}
