/*
 * Holds one download task's values, one field per column of the downloadTask table, for the DAO to
 * read and write. Fields start as -1, zeros, empty strings and needRestart true, but setters store
 * whatever they are given, including the null a NULL column yields. Each setter returns this so
 * calls chain, and setFileName alone reworks its input before storing it.
 */
package com.ak.a.model;

import com.ak.base.utils.FileNameUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class DownloadTaskInfo {
    // Stays -1 until set; the DAO never writes it back, and query fills it from the row's task_id.
    private int taskId = -1;
    private String markId = "";
    private String url = "";
    private String mimeType = "";
    private String fileName = "";
    private String filePath = "";
    private long fileSize = 0;
    private long startTime = 0;
    private long finishTime = 0;
    private int status = 0;
    // There is no setter, so this is true on every instance, including tasks built by query.
    private boolean needRestart = true;
    private String packageName = "";
    private String extra = "";
    private String extra2 = "";
    private String extra3 = "";
    private String extra4 = "";
    private String extra5 = "";

    /**
     * 任务的唯一键，数据库按此字段查找任务
     */
    private String key = "";

    private String tag = "";

    /**
     * apk 的 md5
     */
    private String appMd5 = "";

    // Chained setters let a task be built in one expression, e.g. new
    // DownloadTaskInfo().setUrl(u).setKey(k).
    public DownloadTaskInfo setTaskId(int taskId) {
        this.taskId = taskId;
        return this;
    }

    public DownloadTaskInfo setMarkId(String markId) {
        this.markId = markId;
        return this;
    }

    public DownloadTaskInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadTaskInfo setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    // Cleans the name first so the suffix check sees the cleaned form; the check is
    // case-sensitive, so if cleaning leaves a.apk it is stored without the suffix, while A.APK
    // keeps it.
    public DownloadTaskInfo setFileName(String fileName) {
        // 过滤文件名
        fileName = FileNameUtils.sanitize(fileName);
        if (fileName.endsWith(".apk")) {
            // 如果是apk，去掉apk后缀
            fileName = FileNameUtils.removeExtension(fileName);
        }
        this.fileName = fileName;
        return this;
    }

    public DownloadTaskInfo setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    // Sizes and times are plain longs with no check; a negative value is stored and written
    // unchanged.
    public DownloadTaskInfo setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public DownloadTaskInfo setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public DownloadTaskInfo setFinishTime(long finishTime) {
        this.finishTime = finishTime;
        return this;
    }

    // No range is checked; any int is stored and later written to the status column as is.
    public DownloadTaskInfo setStatus(int status) {
        this.status = status;
        return this;
    }

    public DownloadTaskInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public DownloadTaskInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getMarkId() {
        return markId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The url the task downloads (DownloadEvent listeners match it against the ad's).
     */
    public String getDownloadUrl() {
        // Same field as getUrl, so the two can never differ.
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public int getStatus() {
        return status;
    }

    public boolean isNeedRestart() {
        return needRestart;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getExtra() {
        return extra;
    }

    public String getTag() {
        return tag;
    }

    public DownloadTaskInfo setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getExtra2() {
        return extra2;
    }

    public DownloadTaskInfo setExtra2(String extra2) {
        this.extra2 = extra2;
        return this;
    }

    public String getExtra3() {
        return extra3;
    }

    public DownloadTaskInfo setExtra3(String extra3) {
        this.extra3 = extra3;
        return this;
    }

    public String getExtra4() {
        return extra4;
    }

    public DownloadTaskInfo setExtra4(String extra4) {
        this.extra4 = extra4;
        return this;
    }

    public String getExtra5() {
        return extra5;
    }

    public DownloadTaskInfo setExtra5(String extra5) {
        this.extra5 = extra5;
        return this;
    }

    public String getKey() {
        return key;
    }

    // Nothing is derived here; the caller chooses the key, which the DAO treats as the task's
    // identity for hasTask, update and delete.
    public DownloadTaskInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public DownloadTaskInfo setAppMd5(String appMd5) {
        this.appMd5 = appMd5;
        return this;
    }

    @Override
    public String toString() {
        // The labels use the AKDownloadTaskInfo name and m-prefixed fields, not the current field
        // names, and every field is included, so log searches need these labels.
        return "AKDownloadTaskInfo{" +
                "mTaskId=" + taskId +
                ", mMarkId='" + markId + '\'' +
                ", mUrl='" + url + '\'' +
                ", mMimeType='" + mimeType + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mFilePath='" + filePath + '\'' +
                ", mFileSize=" + fileSize +
                ", mStartTime=" + startTime +
                ", mFinishTime=" + finishTime +
                ", mStatus=" + status +
                ", mReStart=" + needRestart +
                ", mPackageName='" + packageName + '\'' +
                ", mExtra='" + extra + '\'' +
                ", mExtra2='" + extra2 + '\'' +
                ", mExtra3='" + extra3 + '\'' +
                ", mExtra4='" + extra4 + '\'' +
                ", mExtra5='" + extra5 + '\'' +
                ", mKey='" + key + '\'' +
                ", mTag='" + tag + '\'' +
                ", mAppMD5='" + appMd5 + '\'' +
                '}';
    }
}
