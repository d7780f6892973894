// Stand-in for the maker's edit module (com.example.videoedit): a filter = its type + the ffmpeg -vf expression doing it.
package com.example.videoedit.videoeffect.filter;

import com.example.videoedit.videoeffect.helper.MagicFilterType;

public class GlFilter {
    private static final String POSTER = "trunc(val/64)*64";
    private static final String CGA = "trunc(val/128)*255";
    private final MagicFilterType type;

    public GlFilter(MagicFilterType type) { this.type = type; }

    public MagicFilterType getType() { return type; }

    /** The ffmpeg filter chain for this type, or null for NONE. */
    public String getFfmpegFilter() {
        switch (type) {
            case INVERT: return "negate";
            case SEPIA: return "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
            case BLACKANDWHITE: return "lutyuv=y='if(gt(val,128),235,16)':u=128:v=128";
            case TEMPERATURE: return "colortemperature=temperature=4000";
            case OVERLAY: return "curves=preset=strong_contrast";
            case BARRELBLUR: return "lenscorrection=k1=0.2:k2=0.05,boxblur=3:1";
            case POSTERIZE: return "lutrgb=r=" + POSTER + ":g=" + POSTER + ":b=" + POSTER;
            case CONTRAST: return "eq=contrast=1.5";
            case GAMMA: return "eq=gamma=1.5";
            case HUE: return "hue=h=90";
            case CROSSPROCESS: return "curves=preset=cross_process";
            case GRAYSCALE: return "hue=s=0";
            case CGACOLORSPACE: return "lutrgb=r=" + CGA + ":g=" + CGA + ":b=" + CGA;
            default: return null;
        }
    }
}
