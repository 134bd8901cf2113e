package com.ak.torch.core.track;

import android.view.View;

import com.ak.torch.base.bean.ExtData;
import com.ak.torch.core.factory.AdFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Third-party (MiaoZhen) tracking of a video view: each video-start (81) tracking url of the ad is
 * tracked from start(View) until stop().
 */
public final class VideoTracker {
    private final ExtData ext;
    private final List<Long> ids = new ArrayList<>();

    public VideoTracker(ExtData ext) {
        this.ext = ext;
    }

    public VideoTracker start(View view) {
        for (String url : ext.getEventUrls(81)) {
            Long id = (Long) AdFactory.getInstance().invoke(106002, url, view, 81);
            if (id != null) {
                ids.add(id);
            }
        }
        return this;
    }

    public void stop() {
        for (Long id : ids) {
            AdFactory.getInstance().invoke(106003, id);
        }
        ids.clear();
    }
}
