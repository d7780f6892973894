// Stand-in for EasyPhotos' Photo: one picked media file.
package com.huantansheng.easyphotos.models.album.entity;

public class Photo {
    public String name;
    public String path;
    public String type;
    /** bytes */
    public long size;
    /** ms; 0 for images */
    public long duration;

    public Photo(String name, String path, String type, long size, long duration) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.size = size;
        this.duration = duration;
    }
}
