/*
 * Maps a layout resource id to the binding class for that layout, so an inflate call on any
 * binding here, which goes through DataBindingUtil, comes back as the matching typed object built
 * on the inflated root view. Only the single-root lookup does real work; the multi-root lookup,
 * the tag lookup and the BR-name lookup return null or 0 for every input. A layout that needs a
 * binding must have a case in the switch below as well as its own class, or its inflate returns
 * null.
 */
package androidx.databinding;

import android.view.View;
import com.video.etit2.R;
import com.video.etit2.databinding.*;

// Stands in for the class the data-binding compiler generates: layout id -> hand-written binding.
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent c, View v, int layoutId) {
        // Switching on R.layout values needs them to be compile-time constants. Each case builds
        // its binding from v, the root of the inflated layout, and ignores c. An id with no case
        // falls to the default and yields null, and a typed inflate passes that null on to its
        // caller.
        switch (layoutId) {
            case R.layout.activity_audio_extract2: return new ActivityAudioExtract2Binding(v);
            case R.layout.activity_camera: return new ActivityCameraBinding(v);
            case R.layout.activity_compress_video: return new ActivityCompressVideoBinding(v);
            case R.layout.activity_crop_size: return new ActivityCropSizeBinding(v);
            case R.layout.activity_denoise: return new ActivityDenoiseBinding(v);
            case R.layout.activity_detail: return new ActivityDetailBinding(v);
            case R.layout.activity_doodle: return new ActivityDoodleBinding(v);
            case R.layout.activity_emoji: return new ActivityEmojiBinding(v);
            case R.layout.activity_filter: return new ActivityFilterBinding(v);
            case R.layout.activity_launcher: return new ActivityLauncherBinding(v);
            case R.layout.activity_main: return new ActivityMainBinding(v);
            case R.layout.activity_remove_watermark: return new ActivityRemoveWatermarkBinding(v);
            case R.layout.activity_speed: return new ActivitySpeedBinding(v);
            case R.layout.activity_transcod: return new ActivityTranscodBinding(v);
            case R.layout.activity_upend: return new ActivityUpendBinding(v);
            case R.layout.activity_video_anim: return new ActivityVideoAnimBinding(v);
            case R.layout.activity_video_play: return new ActivityVideoPlayBinding(v);
            case R.layout.activity_video_to_gif: return new ActivityVideoToGifBinding(v);
            case R.layout.activity_video_to_picture: return new ActivityVideoToPictureBinding(v);
            case R.layout.fra_main_my: return new FraMainMyBinding(v);
            case R.layout.fra_main_one: return new FraMainOneBinding(v);
            case R.layout.fra_main_two: return new FraMainTwoBinding(v);
            case R.layout.vbv_activity_video_montage_2: return new VbvActivityVideoMontage2Binding(v);
            case R.layout.vbv_video_progress: return new VbvVideoProgressBinding(v);
            case R.layout.activity_crop_duration: return new ActivityCropDurationBinding(v);
            case R.layout.activity_subtitle: return new ActivitySubtitleBinding(v);
            case R.layout.activity_video_audio_synthesis: return new ActivityVideoAudioSynthesisBinding(v);
            case R.layout.activity_scale: return new ActivityScaleBinding(v);
            case R.layout.activity_bitmap2_video: return new ActivityBitmap2VideoBinding(v);
            default: return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent c, View[] v, int layoutId) {
        // Every multi-root request gets null whatever the layout id, so none of these layouts can
        // be bound from several root views.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Every tag maps to 0, so no layout can be found from a root view's tag through this
        // mapper.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
