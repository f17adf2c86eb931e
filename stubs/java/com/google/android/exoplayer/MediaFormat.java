// Stand-in for the media library's MediaFormat, which only
// com.google.android.exoplayer.MediaFormatHolder names as a field type; nothing in the app reads it.
package com.google.android.exoplayer;

public final class MediaFormat {
}
