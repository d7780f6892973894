// Stand-in for the maker's edit module (com.example.videoedit): a TextureView that hands its SurfaceTexture to the screen; the GL filter preview renderer is not rebuilt (setFilter only stores the filter, export applies it).
package com.example.videoedit.videoeffect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.example.videoedit.videoeffect.filter.GlFilter;

public class GlVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    public interface SurfaceCallback { void onSurfaceCreated(SurfaceTexture surfaceTexture); }

    private SurfaceCallback callback;
    private GlFilter filter;

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** cb gets the SurfaceTexture once it exists (at once if it already does). */
    public void init(SurfaceCallback cb) {
        callback = cb;
        if (isAvailable()) cb.onSurfaceCreated(getSurfaceTexture());
    }

    public void setFilter(GlFilter filter) { this.filter = filter; }

    public GlFilter getFilter() { return filter; }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (callback != null) callback.onSurfaceCreated(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { return true; }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
}
