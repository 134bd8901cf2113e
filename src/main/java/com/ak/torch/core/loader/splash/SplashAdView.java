/*
 * Builds the splash ad's view in one of three layouts chosen through the static
 * SplashLayoutMode.mode: a full-size image, a video player, or a template of text, image, button
 * and a footer picture. The video constructor sets the mode to 2 directly. The ad constructor
 * picks 3 for a style-122 ad without video whose content is 720 wide and 360, 405 or 480 high, and
 * 1 otherwise. buildView reads the shared mode, so the mode must be set just before it runs, and
 * the template branch needs splashAd. Template geometry is given on a 720-wide design grid and
 * scaled by screen width over 720 through applySize, and every layout ends with a bottom ad label.
 */
package com.ak.torch.core.loader.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.image.BitmapDecoder;
import com.ak.base.image.ImageLoader;
import com.ak.base.utils.ScreenUtils;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.task.update.CloudSwitchCache;
import com.ak.torch.player.AdTemplateInfo;
import com.ak.torch.player.VideoPlayerView;

import java.io.File;
import java.net.URI;

import org.json.JSONObject;

/**
 * 描述：闪屏广告视图
 */
public final class SplashAdView extends RelativeLayout {

    private ImageView bannerImage;
    private VideoPlayerView adWebView;
    /**
     * Stays MATCH_PARENT for the image and video layouts; the template layout sets it to 1080
     * design units scaled to the screen width.
     */
    private int height = LayoutParams.MATCH_PARENT;
    private TorchNativeSplashAd splashAd;
    /**
     * App name shown by the template; an empty value falls back to a fixed label in buildView.
     */
    private String title;

    public SplashAdView(Context context, String desc, String videoUrl, AdTemplateInfo adTemplateInfo, boolean autoPlay) {
        super(context);
        // Shared static mode that buildView reads next.
        SplashLayoutMode.mode = 2;
        // Passes an empty image url because mode 2 never loads an image.
        buildView("", desc, videoUrl, adTemplateInfo, autoPlay);
    }

    public SplashAdView(Context context, TorchNativeSplashAd splashAd) {
        super(context);
        this.splashAd = splashAd;

        boolean isMoBan = false;
        // Only style 122 ads without video can use the template; the content size then decides.
        if (splashAd.getINativeAdapter().getAdBean().getAdInfo().getAdStyle() == 122 && !splashAd.getINativeAdapter().hasVideo()) {
            JSONObject jsonObject = splashAd.getContent();
            int w = jsonObject.optInt("w");
            int h = jsonObject.optInt("h");
            // Each accepted size has its own footer and margin set in buildView's template branch.
            if ((w == 720 && h == 360) || (w == 720 && h == 405) || (w == 720 && h == 480)) {
                isMoBan = true;
            }
        }

        if (isMoBan) {
            ErrorLogger.debug("这是一条模版广告");
            SplashLayoutMode.mode = 3;
            // optString yields an empty string when app_name is missing, and buildView replaces
            // that with the default label.
            title = splashAd.getAPPInfo().optString("app_name");
        } else {
            ErrorLogger.debug("这是一条大图广告");
            SplashLayoutMode.mode = 1;
        }

        JSONObject object = splashAd.getContent();

        String imgUrl = object.optString("contentimg");
        int w = object.optInt("w");
        int h = object.optInt("h");
        String desc = object.optString("ext_text");

        // No video url or template info is passed, because modes 1 and 3 do not read them.
        buildView(imgUrl, desc, null, null,false);
    }

    private void buildView(String imgUrl, String desc, String videoUrl, AdTemplateInfo adTemplateInfo,boolean autoPlay) {
        // A mode other than 1, 2 or 3 adds no content, only the layout params and the bottom label
        // set after the switch.
        switch (SplashLayoutMode.mode) {
            // 大图
            case 1: {
                bannerImage = new ImageView(getContext());
                // FIT_XY stretches the image to fill the view whatever its aspect ratio.
                bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.load(imgUrl, bannerImage);
                // -1 is MATCH_PARENT for both width and height.
                addView(bannerImage, -1, -1);
                break;
            }
            // 视频
            case 2: {
                adWebView = new VideoPlayerView(getContext());
                adWebView.setScaleMode(1);
                // Whether playback starts when ready comes from the constructor's autoPlay
                // argument.
                adWebView.setPlayWhenReady(autoPlay);
                addView(adWebView, -1, -1);
                adWebView.setStateListener(adTemplateInfo);
                adWebView.setDataSource(videoUrl);
                break;
            }
            // 模版
            case 3: {
                JSONObject jsonObject = splashAd.getContent();
                // The cloud switch template selects tool, news or desktop, and an empty value
                // falls back to tool; any other value matches no case, so the margins, sizes and
                // image height all stay 0.
                templateType = CloudSwitchCache.getSwitchString("template", "");
                if (TextUtils.isEmpty(templateType)) {
                    templateType = "tool";
                }

                int w = jsonObject.optInt("w");
                int h = jsonObject.optInt("h");
                // Example: on a 1080-pixel-wide screen, scale is 1.5, height becomes 1620, and
                // every design value below is multiplied by 1.5.
                scale = ScreenUtils.getScreenWidth() / 720f;
                height = (int) ((1080f * scale));

                int textTopMargins;
                int mainTopMargins;
                int subTopMargins;
                int btnTopMargins;
                int leftMargins;
                int width;
                int subWidth;
                //720、360
                if (w == 720 && h == 360) {
                    footerUrl = CloudSwitchCache.getSwitchString("720-360", "");
                    if (TextUtils.isEmpty(footerUrl)) {
                        footerUrl = "http://img.example/t013f063705485ddf4a.png";
                    }

                    switch (templateType) {
                        case "tool": {
                            textTopMargins = 170;
                            mainTopMargins = 281;
                            subTopMargins = 600;
                            btnTopMargins = 875;
                            leftMargins = 72;
                            width = 584;
                            subWidth = 548;
                            // Design values for tool at 720x360; at scale 1.5 the image is 876
                            // wide (584 * 1.5) and, from the next line, 438 high.
                            applySize(textTopMargins, mainTopMargins, subTopMargins, btnTopMargins,
                                    leftMargins, width, subWidth);
                            // Half the scaled width, matching the 2:1 shape of 720x360 content.
                            imageHeight = imageWidth / 2;
                            break;
                        }
                        case "news": {
                            textTopMargins = 180;
                            mainTopMargins = 311;
                            subTopMargins = 665;
                            btnTopMargins = 810;
                            leftMargins = 40;
                            width = 640;
                            subWidth = 540;
                            applySize(textTopMargins, mainTopMargins, subTopMargins, btnTopMargins,
                                    leftMargins, width, subWidth);
                            imageHeight = imageWidth / 2;

                            //换了模板，颜色有所变化
                            titleColor = Color.parseColor("#f68429");
                            summaryColor = Color.parseColor("#e97a22");
                            buttonColor = Color.parseColor("#171717");
                            break;
                        }
                        case "desktop": {
                            textTopMargins = 140;
                            mainTopMargins = 286;
                            subTopMargins = 640;
                            btnTopMargins = 838;
                            leftMargins = 58;
                            width = 606;
                            subWidth = 548;
                            applySize(textTopMargins, mainTopMargins, subTopMargins, btnTopMargins,
                                    leftMargins, width, subWidth);
                            imageHeight = imageWidth / 2;
                            break;
                        }
                    }

                }
                //720、405
                if (w == 720 && h == 405) {
                    footerUrl = CloudSwitchCache.getSwitchString("720-405", "");
                    if (TextUtils.isEmpty(footerUrl)) {
                        footerUrl = "http://img.example/t01ac551f91e028c75a.png";
                    }

                    switch (templateType) {
                        case "tool": {
                            textTopMargins = 170;
                            mainTopMargins = 254;
                            subTopMargins = 615;
                            btnTopMargins = 875;
                            leftMargins = 72;
                            width = 584;
                            subWidth = 548;
                            applySize(textTopMargins, mainTopMargins, subTopMargins, btnTopMargins,
                                    leftMargins, width, subWidth);
                            // This size uses a fixed design height instead of a ratio of the
                            // width; at scale 1.5, 329 gives 493.
                            imageHeight = (int) ((329f * scale));
                            break;
                        }
                        case "news": {
                            textTopMargins = 170;
                            mainTopMargins = 280;
                            subTopMargins = 670;
                            btnTopMargins = 815;
                            leftMargins = 50;
                            width = 620;
                            subWidth = 540;
                            applySize(textTopMargins, mainTopMargins, subTopMargins, btnTopMargins,
                                    leftMargins, width, subWidth);
                            // Each template at 720x405 has its own design height: 350 here, 329
                            // for tool and 382 for desktop.
                            imageHeight = (int) ((350f * scale));

                            //换了模板，颜色有所变化
                            titleColor = Color.parseColor("#f68429");
                            summaryColor = Color.parseColor("#e97a22");
                            buttonColor = Color.parseColor("#171717");
                            break;
                        }
                        case "desktop": {
                            textTopMargins = 140;
                            mainTopMargins = 283;
                            subTopMargins = 667;
                            btnTopMargins = 835;
                            leftMargins = 60;
                            width = 605;
                            subWidth = 569;
                            applySize(textTopMargins, mainTopMargins, subTopMargins, btnTopMargins,
                                    leftMargins, width, subWidth);
                            imageHeight = (int) ((382f * scale));
                            break;
                        }
                    }
                }
                //720、480
                if (w == 720 && h == 480) {
                    footerUrl = CloudSwitchCache.getSwitchString("720-480", "");
                    if (TextUtils.isEmpty(footerUrl)) {
                        footerUrl = "http://img.example/t01b9ee1e05aabc0c66.png";
                    }

                    switch (templateType) {
                        case "tool": {
                            textTopMargins = 155;
                            mainTopMargins = 234;
                            subTopMargins = 631;
                            btnTopMargins = 875;
                            leftMargins = 71;
                            width = 586;
                            subWidth = 550;
                            applySize(textTopMargins, mainTopMargins, subTopMargins, btnTopMargins,
                                    leftMargins, width, subWidth);
                            // Integer division happens first: at scale 1.5 the width is 879, which
                            // gives 293 * 2 = 586, two thirds of the width.
                            imageHeight = imageWidth / 3 * 2;
                            break;
                        }
                        case "news": {
                            textTopMargins = 158;
                            mainTopMargins = 255;
                            subTopMargins = 670;
                            btnTopMargins = 815;
                            leftMargins = 78;
                            width = 570;
                            subWidth = 540;
                            applySize(textTopMargins, mainTopMargins, subTopMargins, btnTopMargins,
                                    leftMargins, width, subWidth);
                            imageHeight = imageWidth / 3 * 2;

                            //换了模板，颜色有所变化
                            titleColor = Color.parseColor("#f68429");
                            summaryColor = Color.parseColor("#e97a22");
                            buttonColor = Color.parseColor("#171717");
                            break;
                        }
                        case "desktop": {
                            textTopMargins = 126;
                            mainTopMargins = 254;
                            subTopMargins = 685;
                            btnTopMargins = 843;
                            leftMargins = 60;
                            width = 604;
                            subWidth = 568;
                            applySize(textTopMargins, mainTopMargins, subTopMargins, btnTopMargins,
                                    leftMargins, width, subWidth);
                            imageHeight = imageWidth / 3 * 2;
                            break;
                        }
                    }
                }

                /**
                 * 添加文字
                 */
                JSONObject object = splashAd.getContent();

                // An empty app name falls back to a fixed label.
                if (TextUtils.isEmpty(title)) {
                    title = "今日热推";
                }
                String mainTitle = object.optString("title");
                String contentimg = object.optString("contentimg");
                String btntext = object.optString("btntext");

                nameView = new TextView(AppContext.getContext());
                // At most 6 ems on a single line, cut with an ellipsis at the end.
                nameView.setMaxEms(6);
                nameView.setSingleLine();
                nameView.setPadding(15, 0, 15, 0);
                nameView.setTextColor(titleColor);
                nameView.setTextSize(28);
                nameView.setGravity(Gravity.CENTER);
                nameView.setEllipsize(TextUtils.TruncateAt.END);
                nameView.setText(title);
                LayoutParams nameLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The scaled top offsets from applySize place each piece from the view's top edge;
                // pieces centred horizontally need no left margin.
                nameLayout.topMargin = nameTopMargin;
                nameLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                nameView.setLayoutParams(nameLayout);


                titleView = new TextView(AppContext.getContext());
                titleView.setMaxEms(16);
                titleView.setMaxLines(2);
                // Limited to the scaled subWidth and two lines, ellipsized at the end.
                titleView.setMaxWidth(summaryMaxWidth);
                titleView.setTextColor(summaryColor);
                titleView.setTextSize(24);
                titleView.setGravity(Gravity.LEFT);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setText(mainTitle);

                LayoutParams titleLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                titleLayout.topMargin = summaryTopMargin;
                titleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleView.setLayoutParams(titleLayout);

                // 本地文件直接解码，其余走图片加载
                contentImage = new ImageView(AppContext.getContext());
                if (contentimg.startsWith("file://")) {
                    URI uri = URI.create(contentimg);
                    File f = new File(uri);
                    Bitmap bitmap = BitmapDecoder.decodeFile(f.getAbsolutePath());
                    contentImage.setImageBitmap(bitmap);
                } else {
                    ImageLoader.load(contentimg, contentImage);
                }
                contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // Uses the scaled template width and the height computed in the size block; both
                // stay 0 if no template case matched.
                LayoutParams imgLayout = new LayoutParams(imageWidth, imageHeight);
                imgLayout.topMargin = imageTopMargin;
                imgLayout.leftMargin = imageLeftMargin;
                contentImage.setLayoutParams(imgLayout);


                /**
                 * 添加按钮
                 */
                buttonView = new TextView(AppContext.getContext());
                buttonView.setMaxEms(4);
                buttonView.setMaxLines(1);
                buttonView.setTextColor(buttonColor);
                buttonView.setTextSize(26);
                buttonView.setGravity(Gravity.CENTER);
                buttonView.setText(btntext);

                LayoutParams buttonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                buttonLayout.topMargin = buttonTopMargin;
                buttonLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                buttonView.setLayoutParams(buttonLayout);


                /**
                 * 添加标签
                 */
                footerImage = new ImageView(AppContext.getContext());
                footerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // Spans the full width and the whole 1080-unit design height; because it is added
                // after the content image, it draws above it.
                LayoutParams footerLayout = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (1080f * scale));
                footerImage.setLayoutParams(footerLayout);
                ImageLoader.load(footerUrl, footerImage);


                // Adding order sets drawing order: content image at the bottom, then footer, then
                // the three text views on top.
                addView(contentImage);
                addView(footerImage);
                addView(nameView);
                addView(titleView);
                addView(buttonView);

                setBackgroundColor(Color.parseColor("#B2E2FC"));
                // These params are replaced by the ones set after the switch.
                setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
                break;
            }
        }

        // Applies to every mode: full width, a height of MATCH_PARENT or the template's scaled
        // height, pinned to the top.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(layoutParams);
        setId(hashCode());
        // The label is added last, so it draws over every layout.
        addBottomTxtTag(getContext(), desc);
    }

    private void addBottomTxtTag(Context context, String desc) {
        TextView textView = new TextView(AppContext.getContext());
        // An empty desc shows the bare label; otherwise the label, a dash and desc.
        if (TextUtils.isEmpty(desc)) {
            textView.setText("广告");
        } else {
            textView.setText(new StringBuilder().append("广告").append("-").append(desc).toString());
        }
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        // 10 dp, while the template texts call setTextSize with its default sp unit.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(10, 5, 10, 5);
        LayoutParams rLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With no horizontal rule it sits in the bottom-left corner, inset by 10 px margins.
        rLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        rLayoutParams.setMargins(10, 10, 10, 10);
        GradientDrawable backGradientDrawable = new GradientDrawable();
        backGradientDrawable.setColor(Color.parseColor("#B1858585"));
        backGradientDrawable.setCornerRadius(5.f);
        textView.setBackgroundDrawable(backGradientDrawable);
        addView(textView, rLayoutParams);
    }

    public void play() {
        // Acts only when a video player exists; the image and template layouts do nothing.
        if (adWebView != null) {
            adWebView.stop();
        }
    }

    public boolean isReady() {
        // True only for the video layout, and only while the player reports state 1.
        return !(adWebView == null || adWebView.getState() != 1);
    }

    public String getTemplateType() {
        // Empty unless the template layout ran; then tool, news, desktop or whatever other value
        // the cloud switch held.
        return templateType;
    }

    private void applySize(int textTopMargins, int mainTopMargins, int subTopMargins, int btnTopMargins,
                           int leftMargins, int width, int subWidth) {
        // Each design value is multiplied by scale and truncated to int, so scale must be set
        // first or every result is 0.
        this.nameTopMargin = (int) (textTopMargins * scale);
        this.imageTopMargin = (int) (mainTopMargins * scale);
        this.summaryTopMargin = (int) (subTopMargins * scale);
        this.buttonTopMargin = (int) (btnTopMargins * scale);
        this.imageLeftMargin = (int) (leftMargins * scale);
        this.imageWidth = (int) (width * scale);
        this.summaryMaxWidth = (int) (subWidth * scale);
    }

    private String templateType = "";
    private TextView nameView;
    private TextView titleView;
    private ImageView contentImage;
    private TextView buttonView;
    private ImageView footerImage;

    private int nameTopMargin = 0;
    private int imageTopMargin = 0;
    private int imageLeftMargin = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int summaryTopMargin = 0;
    private int summaryMaxWidth = 0;
    private int buttonTopMargin = 0;
    private float scale = 0;
    private String footerUrl = "";

    /**
     * Default template colours; only the news template replaces them.
     */
    private int titleColor = Color.parseColor("#252525");
    private int summaryColor = Color.parseColor("#191919");
    private int buttonColor = Color.parseColor("#171717");

}
