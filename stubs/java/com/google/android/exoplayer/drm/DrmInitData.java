// Stand-in for the media library's DrmInitData, which only
// com.google.android.exoplayer.MediaFormatHolder names as a field type; nothing in the app reads it.
package com.google.android.exoplayer.drm;

public final class DrmInitData {
}
