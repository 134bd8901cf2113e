package com.ak.torch.plgdtsdk;

import com.ak.torch.base.module.BaseModule;

/**
 * Plug-in module of the GDT SDK platform (type 0x10), registered in ModuleRegistry.
 */
public final class GdtSdkModule extends BaseModule {

    @Override
    public String onModuleVersion() {
        return "5.12.3140";
    }

    @Override
    public int getModuleType() {
        return 0x10;
    }
}
