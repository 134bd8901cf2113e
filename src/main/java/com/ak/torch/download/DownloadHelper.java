package com.ak.torch.download;

import com.ak.torch.base.bean.AdBase;
import com.ak.torch.core.cache.ResponseCache;
import com.ak.torch.download.extend.DownloadExtend;

/**
 * Download commands of code 103002: (22, adKey) pauses the ad's download, (21, 10000, adKey)
 * resumes it. The ad key is the last argument.
 */
public final class DownloadHelper {

    public static Object handle(Object[] args) {
        AdBase ad = ResponseCache.get((String) args[args.length - 1]);
        if (ad == null) {
            return null;
        }
        switch ((Integer) args[0]) {
            case 22:
                DownloadExtend.getInstance().pause(ad.getAdData().getDownloadUrl());
                break;
            case 21:
                DownloadExtend.getInstance().resume(ad);
                break;
            default:
                break;
        }
        return null;
    }
}
