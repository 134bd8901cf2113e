package com.ak.torch.plak;

import com.ak.torch.base.module.BaseModule;

/**
 * Plug-in module of the own ad network (type 0x2), registered in ModuleRegistry.
 */
public final class PlakModule extends BaseModule {

    @Override
    public String onModuleVersion() {
        return "5.12.3140";
    }

    @Override
    public int getModuleType() {
        return 0x2;
    }
}
