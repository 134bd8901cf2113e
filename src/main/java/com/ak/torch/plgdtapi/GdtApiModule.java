package com.ak.torch.plgdtapi;

import com.ak.torch.base.module.BaseModule;

/**
 * Plug-in module of the GDT API platform (type 0x4), registered in ModuleRegistry.
 */
public final class GdtApiModule extends BaseModule {

    @Override
    public String onModuleVersion() {
        return "5.12.3140";
    }

    @Override
    public int getModuleType() {
        return 0x4;
    }
}
