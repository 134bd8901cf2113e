/*
 * Callback that receives the cached ad as a plain Object.
 */
package com.ak.torch.base.listener;

public interface RewordCachedListener {
    void onAdCached(Object ad);
}
