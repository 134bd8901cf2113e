/*
 * Groups the integer and string codes the SDK passes around into nested holder classes: ad type,
 * quality level, video orientation, creative size, display style, click action, download state and
 * network type.
 */
package com.ak.torch.base.config;

public final class TorchConstants {

    /**
     * The values are 0, 1, 3, 4 and 5; no constant here uses 2.
     */
    public static class AdType {
        /**
         * 全部
         */
        public static final int ALL = 0;
        /**
         * 单推广模式
         */
        public static final int SINGLE_INNER = 1;
        /**
         * 单下载模式
         */
        public static final int SINGLE_DOWNLOAD = 3;
        /**
         * 多条信息流模式
         */
        public static final int MULTIPLE = 4;
        /**
         * 视频模式
         */
        public static final int VIDEO= 5;
    }

    public static class ShieldLevel {
        /**
         * 广告的级别
         */
        public static final int NONE = 0;//全部
        public static final int NORMAL = 1;//普通广告
        public static final int STRICT = 2;//高质广告

    }

    public static class PlayOrientation {
        //视频播放方向，0横屏  1竖屏
        public static final int ORIENTATION_LANDSCAPE = 0;
        public static final int ORIENTATION_PORTRAIT = 1;
    }

    /**
     * Each size is two numbers joined by a lowercase x. Some pairs, such as 720x405 and 405x720,
     * hold the same numbers swapped, so each order is its own distinct constant.
     */
    public static class AdSize {
        public static final String SIZE_320X50 = "320x50";
        public static final String SIZE_728X90 = "728x90";
        public static final String SIZE_468X60 = "468x60";

        public static final String SIZE_720X405 = "720x405";
        public static final String SIZE_405X720 = "405x720";
        public static final String SIZE_720X240 = "720x240";
        public static final String SIZE_720X360 = "720x360";
        public static final String SIZE_720X480 = "720x480";


        public static final String SIZE_200X200 = "200x200";

        public static final String SIZE_200X150 = "200x150";
        public static final String SIZE_150X200 = "150x200";

        public static final String SIZE_300X250 = "300x250";

        public static final String SIZE_480X800 = "480x800";
        public static final String SIZE_720X1080 = "720x1080";
        public static final String SIZE_720X1280 = "720x1280";
        public static final String SIZE_710X120 = "710x120";
        public static final String SIZE_1200X627 = "1200x627";

    }

    /**
     * These codes start at 10, so they do not overlap the AdType values 0 to 5.
     */
    public static class ShowType {
        /**
         * 大图1图
         */
        public final static int SHOW_TYPE_LARGE = 10;
        /**
         * 小图1图
         */
        public final static int SHOW_TYPE_SMALL = 11;
        /**
         * 图集
         */
        public final static int SHOW_TYPE_MULTIPLE = 12;
        /**
         * 视频
         */
        public final static int SHOW_TYPE_VIDEO = 13;
    }

    /**
     * The positive values are distinct powers of two, each occupying a single bit. TYPE_ERROR is
     * -1, which in two's complement has every bit set, so a bitwise test against it matches any of
     * them.
     */
    public static class ActionType {
        /**
         * 解析失败类型 value = -1
         */
        public final static int TYPE_ERROR = -1;
        /**
         * 内部跳转类型 value = 1
         */
        public final static int TYPE_INNER = 1;
        /**
         * 下载类型 value = 2
         */
        public final static int TYPE_DOWNLOAD = 2;
        /**
         * 外部跳转类型 value = 4
         */
        public final static int TYPE_OUTER = 4;
        /**
         * deeplink跳转类型 value = 8
         */
        public final static int TYPE_DEEPLINK = 8;
        /**
         * 打开应用类型 value = 16
         */
        public final static int TYPE_OPEN = 16;
        /**
         * 拨打电话类型 value = 32
         */
        public final static int TYPE_CALL = 32;

    }

    /**
     * Unlike the other holders, these are package-private instance fields without static or final.
     * They can only be read through an instance of DownloadStatus from within this package. The
     * values run from 0 to 7.
     */
    public static class DownloadStatus {
        /**
         * 未完成
         */
        int STATUS_UNFINISH = 0;

        /**
         * 下载中
         */
        int STATUS_DOWNLOADING = 1;

        /**
         * 暂停下载
         */
        int STATUS_PAUSE = 2;

        /**
         * 下载完成
         */
        int STATUS_FINISH = 3;

        /**
         * 下载失败
         */
        int STATUS_ERROR = 4;

        /**
         * 取消下载
         */
        int STATUS_CANCEL = 5;

        int STATUS_APK_INSTALLED = 6;
        int STATUS_APK_UPDATE = 7;
    }

    /**
     * The numbers do not follow network generation: WIFI is 4 and 4G is 5, so ordering by value
     * does not rank the types.
     */
    public static class NetType {
        public static final int NETWORK_STATE_MOBILE = 1;//网络类型：手机
        public static final int NETWORK_STATE_2G = 2;//网络类型： 2G
        public static final int NETWORK_STATE_3G = 3;//网络类型： 3G
        public static final int NETWORK_STATE_WIFI = 4;//网络类型： WIFI
        public static final int NETWORK_STATE_4G = 5;//网络类型： 4G
    }
}
