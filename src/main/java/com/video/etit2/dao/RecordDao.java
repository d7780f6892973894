/*
 * Room access to the history table; queryAll lists one type, newest first.
 */
package com.video.etit2.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.video.etit2.entitys.VideoHistoryEntity;

import java.util.List;

@Dao
public interface RecordDao {
    @Insert
    void insert(VideoHistoryEntity entity);

    @Update
    void update(VideoHistoryEntity entity);

    /**
     * Room matches the row to delete by the entity's primary key; a key with no stored row changes
     * nothing.
     */
    @Delete
    void delete(VideoHistoryEntity entity);

    /**
     * Sorts by id descending; a type with no rows gives an empty list, which Room returns instead
     * of null.
     */
    @Query("SELECT * FROM VideoHistoryEntity WHERE type = :type ORDER BY id DESC")
    List<VideoHistoryEntity> queryAll(int type);
}
