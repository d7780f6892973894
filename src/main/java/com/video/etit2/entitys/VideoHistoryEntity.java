/*
 * One saved output in the history list. type 0 is an editor output, type 1 an AI-effects result.
 */
package com.video.etit2.entitys;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room maps this class to a table named after it, reading and writing the private fields through
 * the getter and setter pairs below.
 */
@Entity
public class VideoHistoryEntity {
    /**
     * Room fills in id on insert when it is 0, so new records leave it unset.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String video_name;
    private String path;
    /**
     * duration, size and time are stored as text and shown as they are by HistoryAdapter, so they
     * hold display strings rather than numbers.
     */
    private String duration;
    private String size;
    private String time;
    private int type;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getVideo_name() { return video_name; }
    public void setVideo_name(String video_name) { this.video_name = video_name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
