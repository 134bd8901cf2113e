package com.ak.download;

import com.ak.a.model.DownloadTaskInfo;

/**
 * A status change of one download task: 2 started, 3 paused, 4 continued, 5 progress (0-100),
 * 6 completed, 7 failed.
 */
public final class DownloadEvent {
    public final DownloadTaskInfo task;
    public final int status;
    public final int progress;

    public DownloadEvent(DownloadTaskInfo task, int status, int progress) {
        this.task = task;
        this.status = status;
        this.progress = progress;
    }
}
