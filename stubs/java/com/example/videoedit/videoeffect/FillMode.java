// Stand-in for the maker's edit module (com.example.videoedit): how a frame fits the output.
package com.example.videoedit.videoeffect;

public enum FillMode { PRESERVE_ASPECT_FIT, PRESERVE_ASPECT_CROP }
