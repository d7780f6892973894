// Stand-in for the maker's edit module (com.example.videoedit): names, thumbnails and filter objects per type.
package com.example.videoedit.videoeffect.helper;

import com.example.videoedit.R;
import com.example.videoedit.videoeffect.filter.GlFilter;
import com.example.videoedit.videoeffect.utils.ConfigUtils;

public class MagicFilterFactory {
    // Indexed by MagicFilterType.ordinal().
    private static final int[] NAMES = {R.string.ve_filter_none, R.string.ve_filter_invert,
            R.string.ve_filter_sepia, R.string.ve_filter_blackandwhite, R.string.ve_filter_temperature,
            R.string.ve_filter_overlay, R.string.ve_filter_barrelblur, R.string.ve_filter_posterize,
            R.string.ve_filter_contrast, R.string.ve_filter_gamma, R.string.ve_filter_hue,
            R.string.ve_filter_crossprocess, R.string.ve_filter_grayscale, R.string.ve_filter_cgacolorspace};
    private static final int[] THUMBS = {R.drawable.ve_thumb_none, R.drawable.ve_thumb_invert,
            R.drawable.ve_thumb_sepia, R.drawable.ve_thumb_blackandwhite, R.drawable.ve_thumb_temperature,
            R.drawable.ve_thumb_overlay, R.drawable.ve_thumb_barrelblur, R.drawable.ve_thumb_posterize,
            R.drawable.ve_thumb_contrast, R.drawable.ve_thumb_gamma, R.drawable.ve_thumb_hue,
            R.drawable.ve_thumb_crossprocess, R.drawable.ve_thumb_grayscale, R.drawable.ve_thumb_cgacolorspace};

    public static int filterType2Name(MagicFilterType type) { return NAMES[type.ordinal()]; }

    public static int filterType2Thumb(MagicFilterType type) { return THUMBS[type.ordinal()]; }

    /** A filter for the type currently set in ConfigUtils. */
    public static GlFilter getFilter() {
        return new GlFilter(ConfigUtils.getInstance().getMagicFilterType());
    }
}
