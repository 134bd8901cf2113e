/*
 * Declares what a native ad loader offers beyond IAdLoader: replacing its ad spaces, setting the
 * recommendation app, tag ids, keywords and extras, and loading with a load type.
 */
package com.ak.torch.core.loader.nati;

import com.ak.torch.core.loader.IAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Native (feed) ad loader. The setters return this loader for chaining.
 */
public interface TorchNativeAdLoader extends IAdLoader {

    void loadAds(int loadType);

    TorchNativeAdLoader updateSpace(TorchAdSpace[] adSpaces);

    TorchNativeAdLoader setRecomApp(String recomAppName, String recomAppValue);

    TorchNativeAdLoader setRecomTagIds(HashSet recomTagIds);

    TorchNativeAdLoader setKeyWords(HashSet keyWords);

    TorchNativeAdLoader setExtras(HashMap extras);
}
