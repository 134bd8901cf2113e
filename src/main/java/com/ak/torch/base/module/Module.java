/*
 * Contract for pluggable modules: a version string, a type code and initialization with a Context.
 */
package com.ak.torch.base.module;

import android.content.Context;

public interface Module {

    String onModuleVersion();


    int getModuleType();
    /**
     * 模块初始化
     */
    boolean onInit(Context context);

}
