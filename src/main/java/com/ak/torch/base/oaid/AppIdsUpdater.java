package com.ak.torch.base.oaid;

/**
 * Receives the OAID found by MiitHelper ("" when none).
 */
public interface AppIdsUpdater {
    void OnIdsAvalId(String ids);
}
