// Stand-in for the Umeng social SDK (sign-in and share service): the content shared to TENCENT.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWbShareContent extends BaseShareContent {
    public TencentWbShareContent(UMVideo video) {
        super(video);
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.TENCENT;
    }
}
