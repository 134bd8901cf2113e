/*
 * Receives the result of an oaid lookup: value with limit-ad-tracking flag, or failure message.
 */
package com.ak.torch.base.oaid.huawei;

public interface HwOaidCallback {
    void onSuccess(String oaid, boolean isLimitAdTracking);

    void onFail(String message);
}
