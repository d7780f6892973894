// Stand-in for the maker's edit module (com.example.videoedit): holds the currently chosen filter type.
package com.example.videoedit.videoeffect.utils;

import com.example.videoedit.videoeffect.helper.MagicFilterType;

public class ConfigUtils {
    private static final ConfigUtils INSTANCE = new ConfigUtils();
    private volatile MagicFilterType type = MagicFilterType.NONE;

    public static ConfigUtils getInstance() { return INSTANCE; }

    public MagicFilterType getMagicFilterType() { return type; }

    public void setMagicFilterType(MagicFilterType type) { this.type = type; }
}
