/*
 * A FrameLayout for native ads that tracks visibility and records touch points. Each instance
 * creates a NativeAdVisibility for itself. When its context is an Activity, it registers lifecycle
 * callbacks that restart monitoring on resume only after bindAd, pause it on stop and release it
 * on destroy. Visibility events arrive through the OnNativeAdListener methods and go on to the
 * listener from setShowListener. dispatchTouchEvent stores the latest down and up coordinates for
 * getPointDown and getPointUp, which return (-999, -999) until a touch occurs.
 */
package com.ak.torch.core.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.listener.OnNativeAdListener;
import com.ak.torch.core.ad.visibility.NativeAdVisibility;

/**
 * 容器广告根视图事件拦截
 */

public class TorchNativeRootView extends FrameLayout implements OnNativeAdListener
{

    /**
     * Created in init with this view passed as both arguments, and used by the lifecycle
     * callbacks, bindAd and closeAd.
     */
    private NativeAdVisibility viewVisibleControl;

    private OnNativeAdListener mShowListener;

    public TorchNativeRootView(@NonNull Context context)
    {
        super(context);
        init();
    }

    public TorchNativeRootView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TorchNativeRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Set by bindAd and cleared by closeAd; onActivityResumed restarts monitoring only while it is
     * true, so a closed ad stays released when its activity comes back.
     */
    private boolean isBind = false;


    private void init()
    {
        viewVisibleControl = new NativeAdVisibility(this, this);
        final Context context = getContext();
        final Activity rootActivity;
        // A non-Activity context gets no lifecycle callbacks, so monitoring then changes only
        // through bindAd and closeAd.
        if (context instanceof Activity)
        {
            rootActivity = (Activity) context;

            rootActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
            {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState)
                {

                }

                @Override
                public void onActivityStarted(Activity activity)
                {

                }

                @Override
                public void onActivityResumed(Activity activity)
                {
                    // The callbacks are registered on the Application, so events for every
                    // activity arrive here; the identity check limits them to the hosting
                    // activity.
                    if (rootActivity == activity)
                    {
                        if (!isBind)
                        {
                            return;
                        }
                        viewVisibleControl.startMonitoring();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity)
                {
                }

                @Override
                public void onActivityStopped(Activity activity)
                {
                    if (rootActivity == activity)
                    {
                        viewVisibleControl.pauseMonitoring();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState)
                {

                }

                @Override
                public void onActivityDestroyed(Activity activity)
                {
                    if (rootActivity == activity)
                    {
                        // Unregistering drops the application's reference to this callback and to
                        // the view and activity it captures.
                        rootActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        viewVisibleControl.release();
                    }
                }
            });
        }
    }

    public void setShowListener(OnNativeAdListener listener)
    {
        mShowListener = listener;
    }

    public void bindAd()
    {
        isBind = true;
        viewVisibleControl.startMonitoring();
    }

    public void closeAd()
    {
        isBind = false;
        viewVisibleControl.release();
    }


    @Override
    public void onAdShow(View v)
    {
        // Events are dropped while no show listener is set.
        if (mShowListener != null)
        {
            mShowListener.onAdShow(v);
        }
    }

    @Override
    public void onAdGone(View v)
    {
        if (mShowListener != null)
        {
            mShowListener.onAdGone(v);
        }
    }

    private Point pointDown;
    private Point pointUp;
    public Point getPointDown()
    {
        if (pointDown == null)
        {
            // -999 marks that no touch has happened yet; the point is created on first access, so
            // callers never get null.
            pointDown = new Point(-999, -999);
        }
        return pointDown;
    }
    public Point getPointUp()
    {
        if (pointUp == null)
        {
            pointUp = new Point(-999, -999);
        }
        return pointUp;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Coordinates are relative to this view and truncated to int; this runs before
            // children get the event, so touches on child views are recorded too.
            pointDown = new Point((int) ev.getX(), (int) ev.getY());
            ErrorLogger.debug("TorchNativeRootView dispatchTouchEvent down:  x:" +ev.getX() + "   y:" + ev.getY());
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            pointUp = new Point((int) ev.getX(), (int) ev.getY());
            ErrorLogger.debug("TorchNativeRootView dispatchTouchEvent up:  x:" +ev.getX() + "   y:" + ev.getY());
        }
        // Recording never consumes the event; normal dispatch continues.
        return super.dispatchTouchEvent(ev);
    }
}
