package com.ak.torch.core.provider;

import com.ak.torch.base.bean.AdRequestData;

import java.util.List;

/**
 * Lists the partner platforms (id and app key) the SDK is to start.
 */
public interface PlatformProvider {
    List<AdRequestData> getSupportedPlatforms();
}
