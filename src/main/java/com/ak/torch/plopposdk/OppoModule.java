package com.ak.torch.plopposdk;

import com.ak.torch.base.module.BaseModule;

/**
 * Plug-in module of the OPPO SDK platform (type 0x20), registered in ModuleRegistry.
 */
public final class OppoModule extends BaseModule {

    @Override
    public String onModuleVersion() {
        return "5.12.3140";
    }

    @Override
    public int getModuleType() {
        return 0x20;
    }
}
