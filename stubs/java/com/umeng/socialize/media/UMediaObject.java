// Stand-in for the Umeng social SDK (sign-in and share service): a piece of media a share carries.
package com.umeng.socialize.media;

public interface UMediaObject {
}
