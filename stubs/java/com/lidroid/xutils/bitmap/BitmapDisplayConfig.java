// A small replacement of xUtils 2 (com.lidroid.xutils), written from the app's calls: display settings handed to a load callback (the app reads none).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
