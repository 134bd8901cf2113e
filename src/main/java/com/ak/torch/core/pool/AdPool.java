package com.ak.torch.core.pool;

import com.ak.torch.base.bean.AdBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cached ads of one parent id, in the order they were added.
 */
public final class AdPool {
    private final List<AdBase> ads = new CopyOnWriteArrayList<>();

    public void add(AdBase ad) {
        ads.add(ad);
    }

    public void remove(AdBase ad) {
        ads.remove(ad);
    }
}
