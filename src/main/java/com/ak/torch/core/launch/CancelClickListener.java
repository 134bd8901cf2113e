/*
 * Click listener that only dismisses its dialog; DownloadDialogs uses it for the platform dialog's
 * cancel button.
 */
package com.ak.torch.core.launch;

import android.content.DialogInterface;

/**
 * Dialog取消按钮点击事件
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
