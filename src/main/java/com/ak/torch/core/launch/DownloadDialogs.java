/*
 * Decides whether a download must be confirmed before the callback's proceed runs, and shows the
 * prompt when it is needed. Types configured in Core are mapped to network type codes, and if the
 * current network matches one of them the prompt is skipped. The prompt goes first to the
 * registered custom UI. Only when its showDialog returns false is a platform AlertDialog built on
 * the main thread.
 */
package com.ak.torch.core.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ak.base.app.AppContext;
import com.ak.base.utils.NetworkUtils;
import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.torch.core.Core;
import com.ak.torch.core.view.TorchCustomUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DownloadDialogs {
    /**
     * 展示下载对话框
     */
    public static void showDownloadPrompt(final WeakReference<Activity> reference, int netStatus, int bizType,
                                          final String name, final DownloadCallback callback) {
        // Types map to codes 1→5, 2→2, 3→3, 4→1 and 5→4. Any other type adds nothing, and a null
        // or empty array leaves the list empty.
        List<Integer> chargeNet = new ArrayList<>();
        if (Core.getInstance().getTypes() != null && Core.getInstance().getTypes().length > 0) {
            for (int type : Core.getInstance().getTypes()) {
                switch (type) {
                    case 1:
                        chargeNet.add(Integer.valueOf(5));
                        break;
                    case 2:
                        chargeNet.add(Integer.valueOf(2));
                        break;
                    case 3:
                        chargeNet.add(Integer.valueOf(3));
                        break;
                    case 4:
                        chargeNet.add(Integer.valueOf(1));
                        break;
                    case 5:
                        chargeNet.add(Integer.valueOf(4));
                        break;
                    default:
                        break;
                }
            }
        }
        final TorchCustomUI.TorchAdDialog dialog = new TorchCustomUI.TorchAdDialog("提示",
                "准备下载" + name,
                false,
                new TorchCustomUI.DialogListener() {
                    @Override
                    public final void onDialogYes() {
                        if (callback != null) {
                            // Confirming posts proceed through AppContext.post instead of calling
                            // it inline; declining does nothing.
                            AppContext.post(new Runnable() {
                                @Override
                                public final void run() {
                                    callback.proceed();
                                }
                            });
                        }
                    }

                    @Override
                    public final void onDialogNo() {

                    }
                });
        // The prompt appears only when netStatus is 2, bizType is 0, a custom UI is registered and
        // the current network type is not in the list. For example, netStatus 2, bizType 0, types
        // {1} and network type 5 give the list [5], which matches, so proceed runs with no prompt.
        if (netStatus != 2 || bizType != 0 || Core.getInstance().getCustomUI() == null || chargeNet.contains(NetworkUtils.getNetworkType())) {
            AppContext.post(new Runnable() {
                @Override
                public final void run() {
                    callback.proceed();
                }
            });
            return;
        }

        //使用showDialog方法弹窗下载对话框，如果返回false，说明当前并没有注册弹窗UI的处理者，这时使用Android自带的弹窗功能

        if (!Core.getInstance().getCustomUI().showDialog(dialog)) {
            // Runs on the main thread, and the Activity is read from the weak reference only when
            // the dialog is built.
            AsyncExecutor.runOnMainThread(new Callable<Object>() {
                @Override
                public Object call() {
                    new AlertDialog.Builder(reference.get())
                            .setMessage(dialog.getMessage())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The positive button reuses the prompt's own listener, so
                                    // both dialog paths confirm the same way.
                                    dialog.getDialogListener().onDialogYes();
                                }
                            })
                            .setNegativeButton("取消", new CancelClickListener())
                            .create().show();
                    return null;
                }
            });
        }
    }
}
