// Stand-in for the weex runtime inside the uni mini-program SDK (not served): keeps the native modules by JS name.
package com.taobao.weex;

import com.taobao.weex.common.WXException;

import java.util.HashMap;
import java.util.Map;

import io.dcloud.feature.uniapp.common.UniModule;

public class WXSDKEngine {
    private static final Map<String, Class<? extends UniModule>> MODULES = new HashMap<>();

    public static void registerModule(String moduleName, Class<? extends UniModule> moduleClass) throws WXException {
        if (moduleName == null || moduleName.isEmpty() || moduleClass == null) {
            throw new WXException("module name and class are required");
        }
        synchronized (MODULES) {
            MODULES.put(moduleName, moduleClass);
        }
    }

    /** The class registered under the name, or null. */
    public static Class<? extends UniModule> getModuleClass(String moduleName) {
        synchronized (MODULES) {
            return MODULES.get(moduleName);
        }
    }
}
