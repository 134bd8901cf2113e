package com.ak.torch.base.module;

/**
 * Class names of the plug-in modules that ModuleManager loads, one per platform package.
 */
final class ModuleRegistry {
    static final String[] moduleClassNames = {
            "com.ak.torch.plak.PlakModule",
            "com.ak.torch.plgdtapi.GdtApiModule",
            "com.ak.torch.plgdtsdk.GdtSdkModule",
            "com.ak.torch.plopposdk.OppoModule",
            "com.ak.torch.plcsjsdk.CsjModule",
    };
}
