/*
 * Hosts video playback: a black container holds a TextureView, a cover ImageView and an optional
 * controller view, and the texture's surface is handed to a PlayerCore. Callers set a data source,
 * which the core checks before prepare runs, then drive start, pause, stop and sound through
 * synchronized methods that test the core's raw state codes. Player events come back through this
 * view and are passed on to an AdTemplateInfo state listener, a PlayerEventListener and the
 * controller. Lifecycle callbacks on the hosting Activity capture a snapshot and suspend or detach
 * the player on pause, restart it on resume and release it on destroy. Video sizes reported by the
 * core drive adjustLayout, which sizes the view and centers the texture to fit or fill.
 */
package com.ak.torch.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.ScreenUtils;

/**
 * Implements both listener interfaces so the same object serves as the TextureView's surface
 * listener and as the core's event listener.
 */
public class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener, PlayerEventListener {
    /**
     * Fallback height of 200 dp in pixels, used when no video size is known yet and the height
     * spec is AT_MOST; a density of 3.0 gives 600 px.
     */
    private static final int defaultHeight = (int) (200.0 * ScreenUtils.getDensity());
    /**
     * Created in the constructor and set to null by destroy or releaseOnDestroy; every public
     * method checks it for null, so calls made after a release do nothing.
     */
    private PlayerCore player;
    /**
     * Gets a narrower set of events than eventListener: progress without the buffered value,
     * errors as a code only, plus error 0 when the core rejects a data source.
     */
    private AdTemplateInfo stateListener;
    /**
     * Receives every event this view handles, including seek, loading, info and reset, which the
     * state listener does not get.
     */
    private PlayerEventListener eventListener;
    /**
     * Set only through setController, which rejects anything that is not a View, so the casts to
     * View elsewhere hold.
     */
    private PlayerController controller;
    /**
     * 视频渲染标签
     */
    private TextureView textureView;
    /**
     * 视频显示封面
     */
    private ImageView coverView;
    /**
     * TextureView容器，包裹视频播放和封面
     */
    private FrameLayout videoContainer;
    /**
     * prepare and resume do nothing while this is null or empty.
     */
    private String dataSource;

    /**
     * 准备完成回调是否已分发
     */
    private boolean prepareRunning;
    /**
     * 是否被背景阻塞
     */
    private boolean pausedByBackground;
    /**
     * 静音播放状态
     */
    private Object soundOn = true;
    /**
     * 表面
     */
    private SurfaceTexture surfaceTexture;
    /**
     * 是否正在展示截屏
     *
     * @see #onSurfaceTextureUpdated(SurfaceTexture) (SurfaceTexture)
     */
    private boolean showingSnapshot;
    /**
     * 实时的截屏
     */
    private Bitmap snapshot;

    /**
     * A value of 1 makes adjustLayout fill the area and crop; any other value fits the whole frame
     * inside it.
     */
    private int scaleMode = 0;

    public VideoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Registered on the Application, so it hears every Activity; each handler compares the
     * Activity with getContext() and ignores all others.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            if (activity == getContext()) {
                if (player != null) {
                    // Reattaches this view as the core's listener, undoing the detach that
                    // onActivityPaused does for states other than 4 and 2.
                    player.setListener(VideoPlayerView.this);
                    // Only raw state 9 is restarted, using the current sound flag; any other state
                    // is left as it is.
                    if (player.getState() == 9) {
                        player.start(soundOn);
                        ErrorLogger.log("STATE_PLAYING");
                    }
                }
                pausedByBackground = false;
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            if (activity == getContext()) {
                ErrorLogger.log("onActivityPaused");
                if (player != null) {
                    // States 4 and 2 are the same ones pause() acts on: the current frame is
                    // captured and the core suspended. In any other state an existing snapshot is
                    // kept, one is taken only if none exists, and events stop until resume
                    // reattaches the listener.
                    if (player.getState() != 4 &&
                            player.getState() != 2) {
                        if (snapshot == null) {
                            // onSurfaceTextureDestroyed shows this bitmap on the cover, so the
                            // last frame stays visible while no surface exists.
                            snapshot = textureView.getBitmap();
                        }
                        player.setListener((PlayerEventListener) null);
                    } else {
                        snapshot = textureView.getBitmap();
                        player.suspend();
                    }
                    ErrorLogger.log("pauseByBackGround");
                }
                // onDetachedFromWindow reads this flag: a view that is detached while its Activity
                // is in the background is destroyed.
                pausedByBackground = true;
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {

        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            if (activity == getContext()) {
                // Releases the core only if the view is no longer attached to a window.
                releaseOnDestroy(activity);
            }
        }
    };

    /**
     * Reached only through the one-argument constructor, so attrs is always null here.
     */
    private VideoPlayerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lifecycle handling works only when the view is built with an Activity context; with any
        // other context no callbacks are registered.
        if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // Child order in the container is TextureView, then the cover above it, then any
        // controller added later on top of both.
        videoContainer = new FrameLayout(getContext());
        videoContainer.setBackgroundColor(Color.BLACK);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(videoContainer, lp);
        // The core gets this view as its event listener; init() then creates the TextureView whose
        // surface reaches the core in onSurfaceTextureAvailable.
        player = new PlayerCore(this);
        init();
    }

    /**
     * 设置播放器控制器
     *
     * @param controller
     */
    public final void setController(PlayerController controller) {
        //必须是view
        if (!(controller instanceof View)) {
            // The check runs before the field is assigned, so a rejected controller leaves the
            // previous one in place.
            throw new RuntimeException("PlayerController must be an instance of View!!");
        }
        this.controller = controller;
        // Gives the controller a reference back to this view so it can call start, pause and the
        // other controls.
        controller.bindPlayer(this);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        videoContainer.addView((View) this.controller, lp);
    }

    public final void setPlayWhenReady(boolean playWhenReady) {
        // The boolean goes into soundOn as well, so later start, prepare and isAudioEnabled calls
        // use playWhenReady as the sound flag.
        this.soundOn = playWhenReady;
        if (player != null)
            player.setPlayWhenReady(playWhenReady);
    }

    public final Bitmap getBitmap() {
        return textureView.getBitmap();
    }

    /**
     * 获取当前的播放状态
     *
     * @return 播放状态，没有播放器时为 -1
     */
    public final int getState() {
        if (player == null) {
            return -1;
        }
        // Folds raw core states into four public values: 1, 2, 3 and 5 give 0; 4 gives 1; 6 and 9
        // give 2; 7 and 8 give 3; anything else gives -1, the same as having no core.
        switch (player.getState()) {
            case 1:
            case 2:
            case 3:
            case 5:
                return 0;
            case 4:
                return 1;
            case 6:
            case 9:
                return 2;
            case 7:
            case 8:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * 设置画面缩放模式
     *
     * @param scaleType 缩放模式
     */
    public final void setScaleMode(int scaleType) {
        scaleMode = scaleType;
    }

    /**
     * 模版监听事件
     *
     * @param stateListener
     */
    public final void setStateListener(AdTemplateInfo stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 播放器事件
     *
     * @param eventListener
     */
    public final void setEventListener(PlayerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 暂停视频
     */
    public final synchronized void pause() {
        if (player == null) return;
        // Only raw states 4 and 2 are paused; a call in any other state is ignored and nothing is
        // logged.
        if (player.getState() == 4
                || player.getState() == 2) {
            player.pause();
            ErrorLogger.log("STATE_PAUSED");
        }
    }

    /**
     * 停止视频播放
     */
    public final synchronized void stop() {
        if (player == null) return;
        // Stop applies only to raw states 2, 4, 6 and 9; other states, including 7 and 8, are left
        // unchanged.
        if (player.getState() == 2
                || player.getState() == 4
                || player.getState() == 6
                || player.getState() == 9) {

            player.stop();
            ErrorLogger.log("STATE_STOP");
        }
    }

    /**
     * 设置声音状态并播放
     *
     * @param muted 声音状态
     */
    public final synchronized void setMuted(boolean muted) {
        // Writes the same flag that start(), prepare() and isAudioEnabled() read: sound on when
        // not muted.
        soundOn = !muted;
        // Unlike setSoundOn, which prepares again, this starts playback at once with the new
        // setting.
        if (player != null)
            player.start(!muted);
    }

    /**
     * 播放视频
     */
    public final synchronized void start() {
        if (player != null) {
            player.start(soundOn);
        }
    }

    /**
     * 设置音量
     *
     * @param volume
     */
    public final synchronized void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
        // A volume of exactly 0 sets soundOn to false; any other value sets it to true.
        if (volume != 0) {
            soundOn = true;
        } else {
            soundOn = false;
        }
    }

    public final synchronized boolean isAudioEnabled() {
        // soundOn is an Object because setSoundOn takes any value. Only a Boolean true counts as
        // enabled; null or any other type gives false.
        if (soundOn != null &&
                soundOn instanceof Boolean) {
            return (boolean) soundOn;
        }
        return false;
    }

    public final synchronized void prepare() {
        // With a null or empty source this is a no-op, and so are the calls from setSoundOn and
        // setDataSource.
        if (player != null && !TextUtils.isEmpty(dataSource)) {
            // Clearing the flag lets the next onPrepared or onPlaybackStarted send the prepared
            // callbacks once more for this prepare.
            prepareRunning = false; //重置
            // soundOn is passed as an Object, so whatever setSoundOn stored reaches the core as it
            // is.
            player.prepare(soundOn);
        }
    }

    public final synchronized void setSoundOn(Object soundOn) {
        // Any value is accepted here; isAudioEnabled reports non-Boolean values as off.
        this.soundOn = soundOn;
        prepare();
    }

    /**
     * 设置数据源
     *
     * @param dataSource
     */
    public final synchronized void setDataSource(String dataSource) {
        this.dataSource = dataSource;
        // If the core rejects the source, the state listener gets error 0, but prepare still runs
        // whenever the string is non-empty.
        checkSourceSupported();
        prepare();
    }

    /**
     * 继续播放
     */
    public final synchronized void resume() {
        if (player == null) return;
        if (TextUtils.isEmpty(dataSource)) return;
        // Same call as prepare() except that prepareRunning is not reset, so the prepared
        // callbacks are not sent again for this call.
        player.prepare(soundOn);
    }

    /**
     * 重置播放器为空闲状态
     */
    public final synchronized void reset() {
        if (player == null) return;
        player.reset();
    }

    /**
     * 设置datasource
     *
     * @param dataSource
     */
    public final synchronized void setDataSourceOnly(String dataSource) {
        this.dataSource = dataSource;
        // Checks the source with the core without preparing; a later prepare() or resume() starts
        // loading.
        checkSourceSupported();
    }

    //lifecycle

    /**
     * 释放界面
     *
     * @param activity
     */
    private synchronized void releaseOnDestroy(@NonNull Activity activity) {
        ErrorLogger.log("onActivityDestroy");
        try {
            // Exceptions from unregistering are swallowed so that the release below still runs.
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Exception ignored) {

        }
        // A view that is still attached keeps its core. Otherwise the core is released and set to
        // null, which makes later public calls no-ops; the surface texture is not released here.
        if (!attachedToWindow) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    /**
     * Set once by destroy() and never cleared; it blocks the layout request on attach and layout
     * adjustment in onMeasure, and makes repeated destroy calls return early.
     */
    private boolean destroyed;

    /**
     * Lets releaseOnDestroy tell whether the view is still on screen.
     */
    private boolean attachedToWindow;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        if (!destroyed)
            requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        ErrorLogger.log("onDetachedFromWindow:" + pausedByBackground);
        // Detaching while backgrounded releases the core and the surface for good.
        if (pausedByBackground)
            destroy();
    }

    /**
     * Last specs seen by onMeasure; adjustLayout reads their sizes and modes.
     */
    private int widthSpec;
    private int heightSpec;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A repeat pass with identical specs returns right after super.onMeasure, so the
        // FrameLayout measurement stands without the adjustments below.
        if (this.widthSpec == widthMeasureSpec && this.heightSpec == heightMeasureSpec) {
            return;
        }
        this.widthSpec = widthMeasureSpec;
        this.heightSpec = heightMeasureSpec;
        // With no video size yet, only an AT_MOST height gets the fixed fallback; EXACTLY and
        // UNSPECIFIED heights keep the FrameLayout measurement.
        if (videoWidth == 0 || videoHeight == 0) {
            if (MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST) {
                setMeasuredDimension(getDefaultSize(ViewGroup.LayoutParams.MATCH_PARENT, widthMeasureSpec), defaultHeight);
                final FrameLayout.LayoutParams textureParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
                textureParams.width = LayoutParams.MATCH_PARENT;
                textureParams.height = defaultHeight;
                ViewGroup.LayoutParams controllerParams = null;
                if (controller != null) {
                    controllerParams = ((View) controller).getLayoutParams();
                    controllerParams.width = LayoutParams.MATCH_PARENT;
                    controllerParams.height = defaultHeight;
                }
                final ViewGroup.LayoutParams finalControllerParams = controllerParams;
                // The new params are applied in a posted runnable after this measure pass, and the
                // root is then asked to lay out again.
                textureView.post(new Runnable() {
                    @Override
                    public final void run() {
                        textureView.setLayoutParams(textureParams);
                        if (controller != null) {
                            ((View) controller).setLayoutParams(finalControllerParams);
                        }
                        requestParentLayout();
                    }
                });
            }
        } else {
            // Once a video size is known, the layout is sized from it unless the view is
            // destroyed.
            if (!destroyed)
                adjustLayout(videoWidth, videoHeight);
        }
    }

    /**
     * 强制销毁播放器
     */
    public final synchronized void destroy() {
        ErrorLogger.log("destroy : " + player + " : " + surfaceTexture);
        // The destroyed flag is set first, so an exception part way through still marks the view
        // destroyed and nothing is released twice.
        if (destroyed) return;
        try {
            destroyed = true;
            if (player != null) {
                player.release();
                player = null;
            }
            if (surfaceTexture != null) {
                // onSurfaceTextureDestroyed returns false, which leaves releasing the texture to
                // the app; this is where it happens.
                surfaceTexture.release();
                surfaceTexture = null;
            }
        } catch (Exception e) {
            ErrorLogger.log("destroy Exception:" + e.getMessage());
        }
    }

    //Measure
    private int videoWidth, videoHeight;
    /**
     * Last computed size; the measured dimension and child params change only when a new
     * computation differs from it.
     */
    private int layoutWidth, layoutHeight;

    private void adjustLayout(final int videoWidth, final int videoHeight) {
        if (textureView.getLayoutParams() == null) return;

        // Returns early only when both the video size and the spec sizes match the previous run.
        if ((contentWidth == videoWidth && contentHeight == videoHeight)
                && (lastMeasureWidth == MeasureSpec.getSize(widthSpec) &&
                lastMeasureHeight == MeasureSpec.getSize(heightSpec))) {//视频视频尺寸未变，测量尺寸未变，不需要执行任何操作
            return;
        }
        contentWidth = videoWidth;
        contentHeight = videoHeight;
        lastMeasureWidth = MeasureSpec.getSize(widthSpec);
        lastMeasureHeight = MeasureSpec.getSize(heightSpec);

        int calculatedW = lastMeasureWidth, calculatedH = lastMeasureHeight;
        // A width spec of 0 leaves the layout as it is, but the cached values above are already
        // updated, so the same inputs return early next time.
        if (calculatedW == 0) return;

        // Both axes free: native video size. Width free only: width from height, so a 1920x1080
        // video at height 540 gets width 960. Height free only: height from width, so width 1080
        // gives 607 (607.5 truncated). Both EXACTLY: spec sizes are kept.
        if ((MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ||
                MeasureSpec.getMode(widthSpec) == MeasureSpec.AT_MOST) &&
                (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ||
                        MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST)) {
            calculatedW = videoWidth;
            calculatedH = videoHeight;
        } else if (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ||
                MeasureSpec.getMode(widthSpec) == MeasureSpec.AT_MOST) {
            calculatedW = (int) ((double) videoWidth * calculatedH / videoHeight);
        } else if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ||
                MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST) {
            calculatedH = (int) ((double) videoHeight * calculatedW / videoWidth);
        }
        if (layoutWidth != calculatedW ||
                layoutHeight != calculatedH) {
            layoutWidth = calculatedW;
            layoutHeight = calculatedH;
            // getDefaultSize returns the spec size for AT_MOST and EXACTLY and the computed size
            // only for UNSPECIFIED.
            setMeasuredDimension(getDefaultSize(layoutWidth, widthSpec), getDefaultSize(layoutHeight, heightSpec));
            videoContainer.requestLayout();
            if (layoutWidth == 0 || layoutHeight == 0) return;
            final FrameLayout.LayoutParams textureParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
            int texWidth, texHeight;
            // For a 1080x1080 layout and a 1920x1080 video the layout ratio is 1.0 against 1.78.
            // Mode 1 gives a 1920x1080 texture that overflows sideways and is cropped by the
            // container; the default gives 1080x607 with bars above and below.
            if (scaleMode == 1) {
                if ((double) layoutWidth / layoutHeight < (double) videoWidth / videoHeight) {
                    texWidth = layoutHeight * videoWidth / videoHeight;
                    texHeight = layoutHeight;
                } else {
                    texWidth = layoutWidth;
                    texHeight = layoutWidth * videoHeight / videoWidth;
                }
            } else {
                if ((double) layoutWidth / layoutHeight >= (double) videoWidth / videoHeight) {
                    texWidth = layoutHeight * videoWidth / videoHeight;
                    texHeight = layoutHeight;
                } else {
                    texWidth = layoutWidth;
                    texHeight = layoutWidth * videoHeight / videoWidth;
                }
            }
            textureParams.width = texWidth;
            textureParams.height = texHeight;
            // Centering splits any crop or bars evenly between both sides.
            textureParams.gravity = Gravity.CENTER;
            if (controller != null) {
                // setController takes any View, so the controller is read as one here and in
                // onMeasure.
                ViewGroup.LayoutParams controllerParams = ((View) controller).getLayoutParams();
                // The controller spans the whole layout, not only the texture, so its overlay also
                // covers any bars.
                controllerParams.width = layoutWidth;
                controllerParams.height = layoutHeight;
            }
            // The params changes take effect on the next layout, which is requested from the root.
            requestParentLayout();
        }
    }

    private int contentWidth = 0;
    private int contentHeight = 0;
    private int lastMeasureWidth;
    private int lastMeasureHeight;

    /**
     * Climbs the parent chain to the topmost ViewParent and requests layout there; nothing happens
     * when the view has no parent.
     */
    private void requestParentLayout() {
        ViewParent grandParent = null;
        ViewParent parent = getParent();
        while (parent != null) {
            grandParent = parent;
            parent = grandParent.getParent();
        }
        if (grandParent != null) {
            grandParent.requestLayout();
        }
    }

    @Override
    public final void onProgress(int current, int total, int buffered) {
        if (stateListener != null)
            stateListener.onProgress(current, total);
        if (eventListener != null) {
            eventListener.onProgress(current, total, buffered);
        }
        if (controller != null) {
            controller.onProgress(current);
        }
    }

    @Override
    public final void onVideoSizeChanged(int width, int height) {
        // Stored even when zero so onMeasure can tell whether a size is known; a zero value leaves
        // the layout untouched.
        videoWidth = width;
        videoHeight = height;
        if (width != 0 && height != 0)
            adjustLayout(width, height);
        if (eventListener != null)
            eventListener.onVideoSizeChanged(width, height);
        ErrorLogger.log("onVideoSizeChanged ——> width：" + width + "，height：" + height);
    }

    @Override
    public final void onPlayStarted(int state) {
        if (stateListener != null)
            stateListener.onPlayStarted(state);
        if (eventListener != null)
            eventListener.onPlayStarted(state);
        if (controller != null)
            controller.onPlayStarted(state);
    }

    @Override
    public final void onPlaybackStarted(final int width, final int height) {
        // Whichever of onPlaybackStarted and onPrepared arrives first after prepare() posts the
        // prepared callbacks to the UI thread, and the other finds the flag set and skips them.
        // The playback-started callbacks below are still called directly on the calling thread.
        if (!prepareRunning) {
            prepareRunning = true;
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    //update state
                    if (stateListener != null)
                        stateListener.onPrepared(width, height);
                    if (eventListener != null)
                        eventListener.onPrepared(width, height);
                    if (controller != null) {
                        PlayerController current = controller;
                    }
                }
            });
        }
        if (stateListener != null)
            stateListener.onPlaybackStarted(width, height);
        if (eventListener != null)
            eventListener.onPlaybackStarted(width, height);
        if (controller != null) {
            controller.onPlaybackStarted(width, height);
        }
    }

    @Override
    public final void onError(String errorInfo, int code) {
        // The state listener gets only the code; the event listener also gets the message.
        if (stateListener != null)
            stateListener.onError(code);
        if (eventListener != null) {
            eventListener.onError(errorInfo, code);
        }
    }

    @Override
    public final void onSeekCompleted(int position) {
        if (eventListener != null)
            eventListener.onSeekCompleted(position);
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        if (eventListener != null) {
            eventListener.onLoadingChanged(isLoading);
        }
    }

    @Override
    public final void onPrepared(final int width, final int height) {
        // Shares the once-per-prepare flag with onPlaybackStarted, so the prepared callbacks are
        // sent only once.
        if (!prepareRunning) {
            prepareRunning = true;
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    //update state
                    if (stateListener != null)
                        stateListener.onPrepared(width, height);
                    if (eventListener != null)
                        eventListener.onPrepared(width, height);
                    if (controller != null) {
                        PlayerController current = controller;
                    }
                }
            });
        }
    }

    @Override
    public final void onInfo(int what) {
        if (eventListener != null)
            eventListener.onInfo(what);
    }

    @Override
    public final void onPlayStopped(int code) {
        if (stateListener != null)
            stateListener.onPlayStopped(code);
        if (eventListener != null)
            eventListener.onPlayStopped(code);
    }

    @Override
    public final void onReset() {
        if (eventListener != null)
            eventListener.onReset();
        if (controller != null)
            controller.onReset();
    }

    @Override
    public final void onPlayPaused(int state) {
        if (stateListener != null)
            stateListener.onPlayPaused(state);
        if (eventListener != null)
            eventListener.onPlayPaused(state);
        if (controller != null) {
            controller.onPlayPaused(state);
        }
    }

    @Override
    public final void onPlayCompleted(int state) {
        if (stateListener != null)
            stateListener.onPlayCompleted(state);
        if (eventListener != null)
            eventListener.onPlayCompleted(state);
        if (controller != null) {
            controller.onPlayCompleted(state);
        }
    }

    @Override
    public final void onBufferingUpdate(final int bufferingPercent) {
        // Posted to the UI thread, so the controller can touch its views; most other handlers here
        // call receivers directly on the calling thread.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (eventListener != null)
                    eventListener.onBufferingUpdate(bufferingPercent);
                if (controller != null)
                    controller.onBufferingUpdate(bufferingPercent);
            }
        });
    }

    private void init() {
        // The null checks let init run more than once and reuse the same view objects.
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
        }
        if (coverView == null) {
            coverView = new ImageView(getContext());
        }
        removeView(textureView);
        LayoutParams flp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Centered so the sizes that adjustLayout sets later line up in the middle of the
        // container.
        flp.gravity = Gravity.CENTER;
        videoContainer.addView(textureView, flp);
        videoContainer.addView(coverView, flp);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        ErrorLogger.log("onSurfaceTextureAvailable");
        SurfaceTexture old = surfaceTexture;
        surfaceTexture = surface;
        if (player != null) {
            // The core always draws into the latest surface.
            player.setSurface(surfaceTexture);
        }
        // a texture kept from an earlier attach is replaced by this one, so it is released here
        if (old != null && old != surface) {
            old.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * 检查dataSource是否正确
     */
    private void checkSourceSupported() {
        // A false result from the core's setDataSource is reported to the state listener as error
        // 0, and only when that listener is set; the event listener is not told.
        if (player != null && !player.setDataSource(dataSource) && stateListener != null) {
            stateListener.onError(0);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The reference is kept so destroy() can release it; returning false means the system does
        // not release it.
        surfaceTexture = surface;
        // With a snapshot taken on pause, the cover shows the last frame while no surface exists.
        if (snapshot != null) {
            coverView.setVisibility(VISIBLE);
            coverView.setImageBitmap(snapshot);
            showingSnapshot = true;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        long timestamp = surface.getTimestamp();
        // The first update with a non-zero timestamp after the surface returns hides the cover;
        // updates with a zero timestamp leave it up.
        if (showingSnapshot && timestamp != 0) {
            coverView.setVisibility(GONE);
            showingSnapshot = false;
        }
        surfaceTexture = surface;
    }

}
