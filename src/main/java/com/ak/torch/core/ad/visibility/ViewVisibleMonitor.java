/*
 * Polls a view every 500 ms on one background HandlerThread shared by all monitors, and reports
 * changes between visible and hidden through a VisibilityCallback. A check counts the view as
 * shown only when it and every ViewGroup ancestor are VISIBLE, more than half its measured area is
 * on screen, and its root's simple class name is DecorView. The polling task reposts itself on
 * each run and holds its owner weakly, so it keeps running until stop or release removes it or the
 * owner is collected. dispatchVisibility holds the last reported state and drops repeats.
 */
package com.ak.torch.core.ad.visibility;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;

import com.ak.base.log.ErrorLogger;

import java.lang.ref.WeakReference;

/**
 * 可见性监听，监听view的可见性.
 * 创建的可见性监听实例，如果不使用了必须调用{@link #release()}方法回收资源
 */
public final class ViewVisibleMonitor {
    //当前view是否可见
    private boolean visible = false;
    //监听的控件
    private View view;
    //可见性回调
    private VisibilityCallback callback;
    //监听任务
    private Runnable checkTask;

    /**
     * Fraction of the measured area that must be on screen; the constructor fixes it at 0.5.
     */
    private float visibleRatio;

    public static ViewVisibleMonitor create(View view,final VisibilityCallback callback) {
        return new ViewVisibleMonitor(view,callback);
    }

    /**
     * 启动可见性监听
     */
    public final void start() {
        monitorHandler.removeCallbacks(checkTask);
        // Removing first prevents a second self-reposting chain; the first check runs 500 ms after
        // start.
        monitorHandler.postDelayed(checkTask, 500);
    }

    /**
     * 停止可见性监听
     */
    public final void stop() {
        monitorHandler.removeCallbacks(checkTask);
        // The hidden state is dispatched on the monitor thread, queued in order with the checks.
        // The callback field is read only when this runs, so nothing is sent after release.
        monitorHandler.post(new Runnable() {
            @Override
            public final void run() {
                dispatchVisibility( false, callback);
            }
        });
    }

    /**
     * 回收监听资源
     */
    public final void release() {
        monitorHandler.removeCallbacks(checkTask);
        // A running check works on its own copy of the view, and dispatch ignores a null callback,
        // so clearing both turns any later work into a no-op.
        this.view = null;
        this.callback = null;
    }

    /**
     * 可见性检测线程
     */
    private static HandlerThread monitorThread = new HandlerThread("ViewVisibleMonitor");

    static {
        //启动监听线程
        monitorThread.start();
    }

    /**
     * 监听线程的消息队列Handler
     */
    private static Handler monitorHandler = new Handler(monitorThread.getLooper());

    private ViewVisibleMonitor(View view,VisibilityCallback callback) {
        this.view = view;
        this.callback = callback;
        this.visibleRatio = 0.5f;
        this.checkTask = new MonitorTask(this);
    }

    /**
     * 派发当前的可见性状态
     *
     * @param show 当前可见性状态
     * @param callback 可见性回调
     */
    private void dispatchVisibility(boolean show, VisibilityCallback callback) {
        ErrorLogger.debug( "checkCanCallback:" + show);
        if (callback == null) {
            return;
        }
        //若当前可见性没有发生改变，不进行回调
        if (show == visible) {
            return;
        }
        if (show) {
            //回调当前可见，开始展示
            callback.onShow();
        } else {
            //当前不可见了，停止所有操作
            callback.onGone();
        }
        // visible starts false, so a first check that finds the view hidden reports nothing.
        visible = show;
    }

    /**
     * 检测是否可见
     */
    private static void checkVisibility(ViewVisibleMonitor monitor) {
        // Read once: release() on another thread may clear the field during the check.
        View view = monitor.view;
        if (view == null) {
            return;
        }
        //是否满足控制可见的条件
        boolean canShowed = true;

        // INVISIBLE and GONE both count as hidden.
        if (view.getVisibility() != View.VISIBLE) {
            canShowed = false;
        } else {
            if (canShowed) {
                View tempVisibleView = view;
                while (true) {
                    // The climb stops at the first parent that is not a ViewGroup, the top of the
                    // view hierarchy.
                    if (!(tempVisibleView.getParent() instanceof ViewGroup)) {
                        break;
                    }
                    ViewGroup parent = (ViewGroup) tempVisibleView.getParent();
                    if (parent.getVisibility() != View.VISIBLE) {
                        canShowed = false;
                        break;
                    } else {
                        tempVisibleView = parent;
                    }
                }
            }
        }
        if (!canShowed) {
            monitor.dispatchVisibility(false, monitor.callback);
            return;
        }
        //可见区域需超过控件面积的指定比例
        Rect tempRect = new Rect();
        // getLocalVisibleRect returns false when no part of the view is visible. Otherwise the
        // visible area must strictly exceed ratio times measured area: a 200x100 view needs more
        // than 10000 pixels, so 200x60 passes and 200x50 fails.
        if (!(view.getLocalVisibleRect(tempRect)
                && tempRect.width() * tempRect.height() > view.getMeasuredWidth() * view.getMeasuredHeight() * monitor.visibleRatio)) {
            monitor.dispatchVisibility(false, monitor.callback);
            return;
        }
        // A view whose top ancestor has any other class counts as hidden even when it passes every
        // earlier test.
        monitor.dispatchVisibility("DecorView".equals(view.getRootView().getClass().getSimpleName()), monitor.callback);
    }

    /**
     * 监听任务
     */
    private static final class MonitorTask implements java.lang.Runnable {

        /**
         * The static handler queue holds this task, so the owner is referenced weakly and can be
         * collected; run then returns without reposting, which ends the loop.
         */
        private WeakReference<ViewVisibleMonitor> ownerRef;

        private MonitorTask(ViewVisibleMonitor owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public final void run() {
            if (ownerRef == null) {
                return;
            }
            ViewVisibleMonitor owner = ownerRef.get();
            // Reposting before the check keeps the 500 ms cycle going until stop or release
            // removes the task.
            if (owner == null) {
                return;
            }
            //再投递一次，循环使用
            monitorHandler.postDelayed(owner.checkTask, 500);
            //检测可见性
            checkVisibility(owner);
        }
    }

    /**
     * 可见性回调接口
     */
    public interface VisibilityCallback {
        //展示
        public void onShow();

        //不可见
        public void onGone();
    }
}
