package com.ak.download;

import com.ak.a.db.DownloadTaskDao;
import com.ak.a.model.DownloadTaskInfo;
import com.ak.base.observer.core.DataObserver;
import com.ak.base.observer.core.Observable;
import com.ak.base.observer.core.ObserverEvent;

/**
 * The stored download tasks, and the observers told of their status changes.
 */
public final class AdCacheManager extends Observable {
    private static final AdCacheManager INSTANCE = new AdCacheManager();
    /**
     * One DAO for the process: a DAO closes the shared database when it is collected.
     */
    private DownloadTaskDao dao;

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * type is DownloadSettings.TYPE_STATUS, the only kind of event sent.
     */
    public void addObserver(DataObserver observer, int type) {
        addObserver(observer);
    }

    public synchronized DownloadTaskDao getDao() {
        if (dao == null) {
            dao = new DownloadTaskDao();
        }
        return dao;
    }

    /**
     * The task stored under key (its download url); null when there is none.
     */
    public DownloadTaskInfo getTaskInfo(String key) {
        return getDao().query("key=?", new String[]{key});
    }

    public void notifyStatus(DownloadTaskInfo task, int status, int progress) {
        notifyObservers(new ObserverEvent("download_status", new DownloadEvent(task, status, progress)));
    }
}
