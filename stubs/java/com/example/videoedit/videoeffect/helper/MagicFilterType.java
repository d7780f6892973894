// Stand-in for the maker's edit module (com.example.videoedit): the filter kinds.
package com.example.videoedit.videoeffect.helper;

public enum MagicFilterType {
    NONE, INVERT, SEPIA, BLACKANDWHITE, TEMPERATURE, OVERLAY, BARRELBLUR, POSTERIZE,
    CONTRAST, GAMMA, HUE, CROSSPROCESS, GRAYSCALE, CGACOLORSPACE
}
