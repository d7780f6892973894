/*
 * The app's Room database, holding the history table.
 */
package com.video.etit2.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.video.etit2.entitys.VideoHistoryEntity;

@Database(entities = {VideoHistoryEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract RecordDao recordDao();
}
