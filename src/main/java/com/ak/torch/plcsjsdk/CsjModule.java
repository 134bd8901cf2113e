package com.ak.torch.plcsjsdk;

import com.ak.torch.base.module.BaseModule;

/**
 * Plug-in module of the CSJ SDK platform (type 0x200), registered in ModuleRegistry.
 */
public final class CsjModule extends BaseModule {

    @Override
    public String onModuleVersion() {
        return "5.12.3140";
    }

    @Override
    public int getModuleType() {
        return 0x200;
    }
}
