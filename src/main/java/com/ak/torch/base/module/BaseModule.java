/*
 * Base for modules: subclasses supply the type code, and the default initialization only logs the
 * type and version and then reports success.
 */
package com.ak.torch.base.module;

import android.content.Context;

import com.ak.base.log.ErrorLogger;

public abstract class BaseModule implements Module {

    @Override
    public abstract int getModuleType();

    @Override
    public boolean onInit(Context context) {
        ErrorLogger.info("init Module: " + this.getModuleType() + " moduleVersion: " + onModuleVersion());
        return true;
    }
}
