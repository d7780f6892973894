/*
 * Image loading for the album picker, done with Glide.
 */
package com.video.etit2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Each method starts from Glide.with(context), so requests follow that context's lifecycle.
 */
public class GlideEngine implements ImageEngine {

    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        Glide.with(context).load(uri).into(imageView);
    }

    public void loadGifAsBitmap(Context context, Uri gifUri, ImageView imageView) {
        // asBitmap decodes a still frame, so the GIF is shown without animation.
        Glide.with(context).asBitmap().load(gifUri).into(imageView);
    }

    public void loadGif(Context context, Uri gifUri, ImageView imageView) {
        Glide.with(context).asGif().load(gifUri).into(imageView);
    }

    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception {
        // Blocks the calling thread until Glide has the bitmap at the requested size; load
        // failures come out of get() as exceptions.
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get();
    }
}
