// Stand-in for an obfuscated media-library class (a media format holder) that only
// com.google.a.a.ab names as a field type; nothing in the app reads it.
package com.google.a.a;

public final class aa {
}
