/*
 * Receives a placement's outcome: loaded data with its computed cpm, or the request with error
 * details.
 */
package com.ak.torch.core.request;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.strategy.Strategy;

public interface AdResultListener<T> {

     void onAdSuccess(Strategy.Space space, T data, int topCpm);

     void onAdFailed(Strategy.Space space, AdRequest request, int errorCode, String errorMsg);
}
