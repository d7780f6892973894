// Stand-in for EasyPhotos' AlbumBuilder: the picker's filters; start() opens EasyPhotosActivity.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class AlbumBuilder {
    private final Activity activity;
    public int count = 1;
    public boolean onlyVideo, video, gif;
    public int videoMinSecond = 0, videoMaxSecond = Integer.MAX_VALUE;

    public AlbumBuilder(Activity activity) {
        this.activity = activity;
    }

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public AlbumBuilder onlyVideo() {
        onlyVideo = true;
        return this;
    }

    public AlbumBuilder setVideo(boolean video) {
        this.video = video;
        return this;
    }

    public AlbumBuilder setGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    public AlbumBuilder setVideoMinSecond(int seconds) {
        videoMinSecond = seconds;
        return this;
    }

    public AlbumBuilder setVideoMaxSecond(int seconds) {
        videoMaxSecond = seconds;
        return this;
    }

    public void start(SelectCallback callback) {
        EasyPhotosActivity.start(activity, this, callback);
    }
}
