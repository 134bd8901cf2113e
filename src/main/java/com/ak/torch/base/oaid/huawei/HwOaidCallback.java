package com.ak.torch.base.oaid.huawei;

public interface HwOaidCallback {
    void onSuccuss(String oaid, boolean isLimitAdTracking);

    void onFail(String message);
}
