// Stand-in for EasyPhotos' album screen: a plain list of the media files in the shared folders.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Builds a plain checklist by walking the DCIM, Movies and Pictures folders, plus the top level of
 * external storage, with File.listFiles. EasyPhotos instead reads the MediaStore and shows a grid
 * of thumbnails. The builder and callback reach onCreate through static fields that start sets.
 */
public class EasyPhotosActivity extends Activity {
    private static final List<String> VIDEO = Arrays.asList("mp4", "mov", "mkv", "avi", "3gp", "webm");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "webp");
    private static AlbumBuilder pendingBuilder;
    private static SelectCallback pendingCallback;

    private AlbumBuilder builder;
    private SelectCallback callback;
    private final ArrayList<Photo> photos = new ArrayList<>();
    /** The checked files in the order they were tapped. */
    private final ArrayList<Photo> tapped = new ArrayList<>();
    private ListView list;

    public static void start(Activity from, AlbumBuilder builder, SelectCallback callback) {
        pendingBuilder = builder;
        pendingCallback = callback;
        from.startActivity(new Intent(from, EasyPhotosActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builder = pendingBuilder;
        callback = pendingCallback;
        pendingBuilder = null;
        pendingCallback = null;
        if (builder == null) {
            finish();
            return;
        }
        List<File> files = new ArrayList<>();
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_PICTURES})
            collect(Environment.getExternalStoragePublicDirectory(dir), true, files);
        collect(Environment.getExternalStorageDirectory(), false, files);
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> labels = new ArrayList<>();
        for (File f : files) {
            Photo p = toPhoto(f);
            if (p == null) continue;
            photos.add(p);
            labels.add(p.name + (p.duration > 0 ? "  " + p.duration / 1000 + "s" : ""));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > builder.count) list.setItemChecked(position, false);
            tapped.remove(photos.get(position));
            if (list.isItemChecked(position)) tapped.add(photos.get(position));
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> done());
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private static void collect(File dir, boolean deep, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.isFile()) out.add(f);
            else if (deep && f.isDirectory()) collect(f, true, out);
        }
    }

    /** Null when the builder's filters reject the file. */
    private Photo toPhoto(File f) {
        String name = f.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (VIDEO.contains(ext)) {
            if (!builder.onlyVideo && !builder.video) return null;
            long ms;
            try {
                FFmpegMediaMetadataRetriever r = new FFmpegMediaMetadataRetriever();
                r.setDataSource(f.getAbsolutePath());
                ms = Long.parseLong(r.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                return null;
            }
            if (ms < builder.videoMinSecond * 1000L || ms > builder.videoMaxSecond * 1000L) return null;
            return new Photo(name, f.getAbsolutePath(), "video/" + ext, f.length(), ms);
        }
        boolean image = IMAGE.contains(ext) || (builder.gif && ext.equals("gif"));
        if (!image || builder.onlyVideo) return null;
        return new Photo(name, f.getAbsolutePath(), "image/" + ext, f.length(), 0);
    }

    private void done() {
        ArrayList<Photo> picked = new ArrayList<>(tapped);
        if (picked.isEmpty()) return;
        SelectCallback cb = callback;
        callback = null;
        finish();
        // The second argument tells whether the original-image option was chosen. It is always
        // false here because this screen has no such option, unlike EasyPhotos.
        if (cb != null) cb.onResult(picked, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback != null && isFinishing()) callback.onCancel();
        callback = null;
    }
}
