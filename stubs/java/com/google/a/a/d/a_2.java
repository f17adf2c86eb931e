// Stand-in for an obfuscated media-library class (DRM init data holder) that only
// com.google.a.a.ab names as a field type; nothing in the app reads it.
package com.google.a.a.d;

public final class a_2 {
}
