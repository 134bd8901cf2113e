/*
 * Lazily created singleton that maps download codes onto DownloadExtend: clearing everything,
 * cancelling or starting an AdBase, or starting a URL with a file name. Only code 103002 yields a
 * value; it passes the whole argument array to DownloadHelper.handle and returns that result,
 * while every other code returns null.
 */
package com.ak.torch.bridge;

import com.ak.torch.base.bean.AdBase;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.download.DownloadHelper;
import com.ak.torch.download.extend.DownloadExtend;

/**
 * 功能：下载相关
 */
public class DownloadBridge implements BridgeObject {
    private static volatile DownloadBridge instance;

    private DownloadBridge() {
    }

    public static DownloadBridge getInstance() {
        if (null == instance) {
            synchronized (DownloadBridge.class) {
                if (null == instance) {
                    instance = new DownloadBridge();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(int code, Object... objects) {
        switch (code) {
            case 8001:
                DownloadExtend.getInstance().clearAll();
                break;
            case 8002:
                DownloadExtend.getInstance().cancel((AdBase) objects[0]);
                break;
            case 8003:
                DownloadExtend.getInstance().start((AdBase) objects[0]);
                break;
            case 103002:
                return DownloadHelper.handle(objects);
            case 104001:
                String url = (String) objects[0];
                String fileName = (String) objects[1];
                // The caller supplies only the URL and the file name; the third argument is fixed
                // at 0.
                DownloadExtend.getInstance().start(url, fileName, 0);
                break;
            default:
                break;
        }
        return null;
    }
}
