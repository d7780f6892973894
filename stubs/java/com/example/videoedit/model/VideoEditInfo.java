// Stand-in for the maker's edit module (com.example.videoedit): one extracted frame (image path, time in ms).
package com.example.videoedit.model;

public class VideoEditInfo {
    public String path;
    public long time;
}
