package com.ak.torch.core.adapter;

import com.ak.torch.core.request.SplashRequest;

/**
 * A platform's splash request.
 */
public interface SplashRequestAdapter extends SplashRequest {
}
