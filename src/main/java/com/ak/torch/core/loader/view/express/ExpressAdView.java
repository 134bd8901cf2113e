/*
 * Renders a semi-native ad into one of four inflated templates (big image, small image, image
 * group, video) and bridges the ad's callbacks to a host listener. render() sizes the slots from
 * the screen width, replaces any earlier content, and inflates a layout that is looked up by name.
 * It then runs the same three steps in a fixed order: bindViews caches the template's widgets,
 * bindData fills text and images, and bindAdView registers the click area and makes this view the
 * ad's event and download listener. After that, ad events go to the interaction listener with the
 * stored express ad, and download events change the label on the download button.
 */
package com.ak.torch.core.loader.view.express;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.image.ImageLoader;
import com.ak.base.utils.ScreenUtils;
import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板广告渲染视图
 **/
public final class ExpressAdView extends FrameLayout implements TorchDownloadListener, TorchEventListener {

    /**
     * Used as the inflater context. It is only assigned in render(), so renderSubView and the
     * inflation in the group and video cases depend on render having set it first.
     */
    private Activity activity;
    /**
     * Every callback to the interaction listener passes this object, not the native ad object the
     * event arrived with.
     */
    private TorchExpressAd expressAd;
    private TorchExpressInteractionListener<TorchExpressAd> interactionListener;

    /**
     * These widgets are looked up again by bindViews each time a template is inflated. A field is
     * null when the current template has no view with that id.
     */
    private TextView titleView;
    private TextView sourceView;
    private ImageView singleImageView;
    private Button downloadButton;
    private ImageView closeButton;
    /**
     * Created once on first use and then shared by every placeholder image view.
     */
    private Bitmap placeholderBitmap;
    /**
     * Only assigned for the video template. It is passed to the ad only when bindAdView is called
     * with needMedia true.
     */
    private TorchNativeMediaView mediaView;
    /**
     * Slot widths in pixels, recomputed on every render from the current screen size and density.
     */
    private int smallImageWidth;
    private int bigImageWidth;
    private int itemWidth;

    public ExpressAdView(@NonNull Context context) {
        super(context);
    }

    /**
     * 渲染视图
     */
    public final void render(final Activity activity, final TorchSemiNativeAd torchNativeAd) {
        ErrorLogger.debug("ExpressRenderView render start");

        this.activity = activity;

        //卡片样式模板尺寸
        int contentWidth = this.isLand() ? ScreenUtils.getScreenHeight() : ScreenUtils.getScreenWidth();
        // Three items fit across the width after two 18 dp gaps. Example: a 1080 px width at
        // density 3 gives (1080 - 108) / 3 = 324 px per item, 1080 - 90 = 990 px for the big
        // image, and 324 px for the small image.
        this.itemWidth = (int) ((contentWidth - 2 * 18.0 * ScreenUtils.getDensity()) / 3.0);
        this.bigImageWidth = (int) (contentWidth - (2 * 15.0 * ScreenUtils.getDensity()));
        this.smallImageWidth = (int) (108.0 * ScreenUtils.getDensity());
        this.setBackgroundColor(Color.WHITE);

        //加载各个属性数据和渲染View
        if (getChildCount() > 0) {
            // Clears the previous template so a repeated render replaces the content instead of
            // stacking a second one.
            removeAllViews();
        }

        // Show mode selects the template. Any value other than 10 to 13 leaves the view empty with
        // only its white background.
        switch (torchNativeAd.getShowMode()) {
            //大图模板
            case 10:
                ErrorLogger.debug("ExpressRenderView render  big view");
                renderSubView(torchNativeAd, false, "torch_item_ad_big_image");
                break;
            //小图模板
            case 11:
                ErrorLogger.debug("ExpressRenderView render small view");
                renderSubView(torchNativeAd, false, "torch_item_ad_small_image");
                break;
            //组图模板
            case 12:
                ErrorLogger.debug("ExpressRenderView render Multiple view");
                ImageView multipleImageView1;
                ImageView multipleImageView2;
                ImageView multipleImageView3;
                List<ImageView> multipleImageViews = new ArrayList<>();

                //加载Multiple View
                View multipleView = LayoutInflater.from(activity).inflate(getResourceId("torch_item_ad_multiple_image", "layout"), this, false);
                this.addView(multipleView);

                //绑定数据
                this.bindViews((ViewGroup) multipleView);
                this.bindData(torchNativeAd);
                this.bindAdView(torchNativeAd, false);

                multipleImageView1 = (ImageView) multipleView.findViewById(getResourceId("torch_item_ad_image_one", "id"));
                multipleImageView2 = (ImageView) multipleView.findViewById(getResourceId("torch_item_ad_image_two", "id"));
                multipleImageView3 = (ImageView) multipleView.findViewById(getResourceId("torch_item_ad_image_three", "id"));

                multipleImageViews.add(multipleImageView1);
                multipleImageViews.add(multipleImageView2);
                multipleImageViews.add(multipleImageView3);
                for (ImageView imageView : multipleImageViews) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // Each group image is three quarters as tall as it is wide. A 324 px item gets
                    // 150 * 324 / 200 = 243 px.
                    layoutParams.height = 150 * itemWidth / 200;
                    imageView.setLayoutParams(layoutParams);
                }

                //加载广告图片
                List<String> imageList = torchNativeAd.getImageList();
                // With URLs present, each view that has a URL at its own index loads it (views
                // past the end of a shorter list stay empty) and the method returns early,
                // skipping the placeholders.
                if (imageList != null && imageList.size() != 0) {
                    for (int i = 0; i < Math.min(multipleImageViews.size(), imageList.size()); i++) {
                        ImageLoader.load(imageList.get(i), multipleImageViews.get(i));
                    }

                    return;
                }

                // With no URLs, each of the three views shows the shared 182 x 136 placeholder.
                // This resizes the view to 324 * 136 / 182 = 242 px tall and overrides the 243 px
                // set above.
                for (int i = 0; i < multipleImageViews.size(); i++) {
                    setImageView(torchNativeAd, multipleImageViews.get(i), itemWidth, getPlaceholderBitmap());
                }

                break;
            //视频模板
            case 13:
                ErrorLogger.debug("ExpressRenderView render video view");

                //加载视频View
                View videoView = LayoutInflater.from(activity).inflate(getResourceId("torch_item_ad_video", "layout"), this, false);
                this.addView(videoView);

                //绑定数据
                this.bindViews((ViewGroup) videoView);

                //视频播放视图
                this.mediaView = (TorchNativeMediaView) videoView.findViewById(getResourceId("torch_item_ad_video", "id"));

                this.bindData(torchNativeAd);
                this.bindAdView(torchNativeAd, true);
                break;
            default:
                break;
        }
    }

    public final void setInteractionListener(TorchExpressInteractionListener<TorchExpressAd> interactionListener) {
        this.interactionListener = interactionListener;
    }

    public final void setExpressAd(TorchExpressAd expressAd) {
        this.expressAd = expressAd;
    }

    /**
     * 渲染小图、大图子模板
     */
    private void renderSubView(final TorchSemiNativeAd torchNativeAd, boolean needMedia, final String layoutName) {
        // Inflating with this as the parent but without attaching lets the layout's own parameters
        // be resolved. addView then attaches the view exactly once.
        final View itemView = LayoutInflater.from(activity).inflate(getResourceId(layoutName, "layout"), this, false);
        this.addView(itemView);

        this.bindViews((ViewGroup) itemView);
        this.bindData(torchNativeAd);
        this.bindAdView(torchNativeAd, needMedia);
    }

    // 屏幕方向为 2 时表示横屏
    private boolean isLand() {
        int orientation = ScreenUtils.getOrientation();
        return orientation == 2;
    }

    //绑定Views
    private void bindViews(ViewGroup itemView) {
        titleView = (TextView) itemView.findViewById(getResourceId("torch_item_ad_title", "id"));
        sourceView = (TextView) itemView.findViewById(getResourceId("torch_item_ad_source", "id"));
        singleImageView = (ImageView) itemView.findViewById(getResourceId("torch_item_ad_single_image", "id"));
        downloadButton = (Button) itemView.findViewById(getResourceId("torch_item_ad_download", "id"));
        closeButton = (ImageView) itemView.findViewById(getResourceId("torch_item_delete_btn", "id"));
    }

    //绑定数据
    private void bindData(final TorchSemiNativeAd torchNativeAd) {
        ErrorLogger.debug("ExpressRenderView bindData start");

        //标题赋值
        this.titleView.setText(torchNativeAd.getDescription());

        //来源赋值
        String source = torchNativeAd.getAdSourceName();
        // An empty source name shows the bare label. A name such as "X" becomes "X 广告".
        if (TextUtils.isEmpty(source)) {
            sourceView.setText("广告");
        } else {
            sourceView.setText(String.format("%s 广告", source));
        }

        //下载按钮赋值
        boolean isDownLoadAdType = torchNativeAd.getActionType() == downloadActionType;
        if (isDownLoadAdType) {
            downloadButton.setVisibility(VISIBLE);
            downloadButton.setText(torchNativeAd.getButtonText());
        } else {
            downloadButton.setVisibility(INVISIBLE);
        }

        ErrorLogger.debug("ExpressRenderView bindData middle");
        //网络图片赋值
        int showMode = torchNativeAd.getShowMode();
        // Only the big and small templates use the single image view. The group and video
        // templates skip this sizing and loading.
        if (showMode == 10 || showMode == 11) {
            int imageWidth = showMode == 10 ? bigImageWidth : smallImageWidth;
            ViewGroup.LayoutParams imageParams = singleImageView.getLayoutParams();
            // Keeps the creative's aspect ratio. Example: a 990 px wide slot and a 690 x 388 image
            // give 990 * 388 / 690 = 556 px. Without a known width the layout's height stays.
            if (torchNativeAd.getImageWidth() > 0) {
                imageParams.height = imageWidth * torchNativeAd.getImageHeight() / torchNativeAd.getImageWidth();
            }
            singleImageView.setLayoutParams(imageParams);

            String imageUrl = torchNativeAd.getContentImg();
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.load(imageUrl, singleImageView);
            }
        }

        //关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interactionListener.onAdClose(expressAd);
                torchNativeAd.onAdClosed();
            }
        });

        ErrorLogger.debug("ExpressRenderView bindData finish");
    }

    //绑定广告点击视图
    private void bindAdView(TorchSemiNativeAd torchNativeAd, boolean needMedia) {
        ErrorLogger.debug("ExpressRenderView bindAdView start");

        List<View> clickViews = new ArrayList<>();
        // A download ad on template 2 is clickable only through its button. Every other ad makes
        // the whole view clickable, plus the button when the template has one.
        boolean isDownLoadAdType = torchNativeAd.getTemplateId() == 2 && torchNativeAd.getActionType() == downloadActionType;
        if (isDownLoadAdType && downloadButton != null) {
            clickViews.add(downloadButton);
        } else {
            clickViews.add(this);
            if (downloadButton != null) {
                clickViews.add(downloadButton);
            }
        }

        // The video option is set to autoplay without sound before the ad is bound to its view.
        torchNativeAd.setVideoOption(new TorchVideoOption.Builder().setAutoPlay(true).setSound(false).build());
        // The cast requires this view to already sit inside a TorchNativeRootView when render
        // runs.
        torchNativeAd.bindAdToView((TorchNativeRootView) getParent(), clickViews);
        if (needMedia) {
            torchNativeAd.bindMediaView(mediaView);
        }

        // Registering this view routes ad events to the interaction listener and download progress
        // to the button label below.
        torchNativeAd.setEventListener(this);
        torchNativeAd.setDownloadListener(this);

        ErrorLogger.debug("ExpressRenderView bindAdView finish");
    }

    /**
     * Synchronized lazy creation, so one light grey bitmap is built at most once per view
     * instance.
     */
    private synchronized Bitmap getPlaceholderBitmap() {
        if (placeholderBitmap == null) {
            placeholderBitmap = Bitmap.createBitmap(182, 136, Bitmap.Config.ARGB_8888);
            placeholderBitmap.eraseColor(Color.parseColor("#f8f8fa"));
        }

        return placeholderBitmap;
    }

    //获取ResourceId
    private int getResourceId(String imageId, String defType) {
        // Resolves the name in the host application's package. Resources.getIdentifier returns 0
        // when no resource of that name and type exists.
        return getResources().getIdentifier(imageId, defType, AppContext.get().getPackageName());
    }

    /**
     * Shared by bindData, which decides the button's visibility, and bindAdView, which decides the
     * click area.
     */
    private static final int downloadActionType = 2;//广告动作类型是下载

    private void setImageView(TorchSemiNativeAd torchNativeAd, ImageView imageView, int maxWidth, Bitmap bitmap) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Keeps the bitmap's aspect ratio at the given width, using integer division.
        params.height = maxWidth * bitmap.getHeight() / bitmap.getWidth();
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onAdCreativeClick(Object nativeAd) {
        // A creative click and a plain click are both reported to the host as the same onAdClick.
        interactionListener.onAdClick(expressAd);
    }

    @Override
    public final void onAdClick(Object nativeAd) {
        interactionListener.onAdClick(expressAd);
    }

    @Override
    public final void onAdShow(Object nativeAd) {
        interactionListener.onAdShow(expressAd);
    }

    //下载按钮状态改变
    @Override
    public final void onInstallCompleted(Object nativeAd, String link) {
        // The download callbacks change the button label in this order: downloading, paused or
        // continue, back to download on cancel or failure, install when complete, and open after
        // installation. Each step is skipped when the template has no button.
        if (downloadButton != null) {
            downloadButton.setText("打开");
        }
    }

    @Override
    public final void onDownloadStart(Object nativeAd) {

    }

    @Override
    public final void onDownloadProgress(Object nativeAd, int progress) {
        if (downloadButton != null) {
            downloadButton.setText("下载中");
        }
    }

    @Override
    public final void onDownloadContinued(Object nativeAd) {
        if (downloadButton != null) {
            downloadButton.setText("下载中");
        }
    }

    @Override
    public final void onDownloadPaused(Object nativeAd) {
        if (downloadButton != null) {
            downloadButton.setText("继续");
        }
    }

    @Override
    public final void onDownloadCanceled(Object nativeAd) {
        if (downloadButton != null) {
            downloadButton.setText("下载");
        }
    }

    @Override
    public final void onDownloadFailed(Object nativeAd) {
        if (downloadButton != null) {
            downloadButton.setText("下载");
        }
    }

    @Override
    public final void onDownloadCompleted(Object nativeAd) {
        if (downloadButton != null) {
            downloadButton.setText("安装");
        }
    }
}
