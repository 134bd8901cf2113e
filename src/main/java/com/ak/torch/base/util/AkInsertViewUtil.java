/*
 * Cleans up a root ViewGroup that is reused for ads from different SDK platforms, and wraps a
 * view's children in a new container. insertView drives the cleanup in three steps.
 * removeOtherSdkViews first unwraps known container views found at index 0 by moving their
 * children up into the root. It then collects known overlay views by class name and removes them
 * on the UI thread. Last, removeGdtLogo drops every child whose layout params are the
 * GdtSdkLogoLayoutParams marker. Views are matched by fully qualified class-name strings, and
 * sdkType 6 skips the unwrapping and the marker scan while sdkType 9 keeps EmptyView-named
 * children.
 */
package com.ak.torch.base.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public final class AkInsertViewUtil {
    
    /**
     * 移动srcView全部子View到destView，再把destView添加到srcView
     * @param srcView the source view
     * @param destView the destination view
     */
    public static void moveChildren(ViewGroup srcView, final ViewGroup destView) {
        if (srcView == null || destView == null) {
            return;
        }

        if (srcView.getChildCount() != 0) {
            View child;
            // Always reads index 0 because each removal shifts the remaining children down; the
            // count is fixed before the loop, so with 3 children the loop runs 3 times and srcView
            // ends up empty.
            for (int i = 0, childCount = srcView.getChildCount(); i < childCount; ++i) {
                child = srcView.getChildAt(0);
                if (child != null) {
                    srcView.removeView(child);
                    destView.addView(child);
                }
            }
        }

        // destView becomes srcView's only child, so destView must not already have a parent, since
        // ViewGroup.addView throws IllegalStateException for a view that has one.
        srcView.addView(destView);
    }

    /**
     * Undoes a wrapper: detaches rootView from contentView and appends its children to
     * contentView, at the end rather than at rootView's former index; if rootView is not a direct
     * child it only logs.
     */
    private static void removeRootFromContent(ViewGroup contentView, ViewGroup rootView) {
        if (contentView == null || rootView == null) {
            return;
        }
        ErrorLogger.debug("removeRootFromContentView:" + rootView.getClass().getSimpleName());
        if (contentView.indexOfChild(rootView) >= 0) {
            contentView.removeView(rootView);
            if (rootView.getChildCount() != 0) {
                View child;
                for (int i = 0, childCount = rootView.getChildCount(); i < childCount; ++i) {
                    child = rootView.getChildAt(0);
                    if (child != null) {
                        rootView.removeView(child);
                        contentView.addView(child);
                    }
                }
            }
        } else {
            ErrorLogger.debug("rootView not in contentView");
        }
    }

    /**
     * 删除腾讯独有的半屏Logo(占位使用FrameLayout.LayoutParams，用其子类标记这个View)
     */
    public static void removeGdtLogo(FrameLayout contentView) {
        if (contentView == null) {
            return;
        }
        if (contentView.getChildCount() != 0) {
            // backwards, so a removal does not shift a child not yet looked at
            for (int i = contentView.getChildCount() - 1; i >= 0; --i) {
                View child = contentView.getChildAt(i);
                if (child != null) {
                    // The marker is the layout params type, not the view class, so any view added
                    // with GdtSdkLogoLayoutParams is removed whatever kind of view it is.
                    if (child.getLayoutParams() instanceof AkInsertViewUtil.GdtSdkLogoLayoutParams) {
                        contentView.removeView(child);
                        ErrorLogger.debug("remove gdt sdk semi logo");
                    }
                }
            }
        }
    }

    /**
     * contentView must be non-null: unlike the other helpers it is dereferenced without a check.
     */
    public static void removeOtherSdkViews(final ViewGroup contentView, int sdkType) {
        if (sdkType != 6) {
            // Only index 0 is inspected, and the cast assumes a view with this class name is a
            // ViewGroup.
            View removeDemandView = contentView.getChildAt(0);
            if (removeDemandView != null && removeDemandView.getClass().getName().
                    equals("com.qq.e.ads.nativ.widget.NativeAdContainer")) {
                removeRootFromContent(contentView, (ViewGroup) removeDemandView);
            }

            // Index 0 is read again because unwrapping the first container removed it and shifted
            // the next child into index 0, so a stub view directly after it is also found.
            removeDemandView = contentView.getChildAt(0);
            if (removeDemandView != null && removeDemandView.getClass().getName().
                    equals("com.ak.torch.core.view.GdtStubView")) {
                removeRootFromContent(contentView, (ViewGroup) removeDemandView);
            }
        }

        // Matches are collected first and removed afterwards so that removal does not shift
        // indices during the scan.
        List<View> removeDemandList = new ArrayList<>();
        for (int i = 0; i < contentView.getChildCount(); i++) {
            final View childView = contentView.getChildAt(i);
            final String viewName = childView.getClass().getName();

            if (sdkType != 9 && viewName.equals("com.bytedance.sdk.openadsdk.core.EmptyView")) {
                removeDemandList.add(childView);
            }

            if (viewName.equals("com.ak.torch.plcsjsdk.CoverView")) {
                removeDemandList.add(childView);
            }
        }

        if (removeDemandList.size() > 0) {
            for (final View removeDemandView : removeDemandList) {
                // Each removal is posted through AppContext.runOnUiThread, so it may happen after
                // this method returns.
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentView.removeView(removeDemandView);
                        ErrorLogger.debug("removeOtherSdkInsertView:" + removeDemandView.getClass().getName());
                    }
                });
            }
        }
    }

    /**
     * Prepares a root view that is bound to an ad of platform sdkType: views other SDKs inserted
     * into it for an earlier ad are taken out.
     */
    public static void insertView(ViewGroup rootView, int sdkType) {
        // Order matters: unwrapping moves container children up into rootView, so the marker scan
        // that follows also reaches a logo that was inside the container.
        removeOtherSdkViews(rootView, sdkType);
        // The instanceof check guards the cast; a root that is not a FrameLayout skips the marker
        // scan.
        if (sdkType != 6 && rootView instanceof FrameLayout) {
            removeGdtLogo((FrameLayout) rootView);
        }
    }

    /**
     * 半屏Logo标记为GdtSdkLogoLayoutParams
     */
    public static class GdtSdkLogoLayoutParams extends FrameLayout.LayoutParams {
        /**
         * Zero width and height; the instance serves only as a type marker that removeGdtLogo
         * looks for.
         */
        public GdtSdkLogoLayoutParams() {
            super(0, 0);
        }
    }
}
