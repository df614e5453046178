// Stand-in for the uni mini-program SDK (host program, not served): the screen an opened mini-program runs in; it creates the registered native modules for itself, calls their methods by JS name and hands them its activity and permission results.
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Each open screen registers itself in OPEN under its appid, so close can finish it, and a later
 * screen for the same appid replaces that entry. onDestroy removes the entry only while it still
 * points at this screen. Modules are created per screen on first getModule, called by reflection
 * from callModuleMethod, and handed every activity and permission result in creation order. The
 * page shows only the appid and path as text, whereas the real SDK renders the mini-program's
 * pages.
 */
public class UniMPHostActivity extends Activity {
    public static final String EXTRA_APPID = "appid";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_DATA = "extraData";

    private static final Map<String, UniMPHostActivity> OPEN = new HashMap<>();

    private final Map<String, UniModule> modules = new LinkedHashMap<>();
    private String appid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appid = getIntent().getStringExtra(EXTRA_APPID);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        setTitle(appid);
        TextView page = new TextView(this);
        page.setText(path == null ? appid : appid + "\n" + path);
        setContentView(page);
        OPEN.put(appid, this);
    }

    @Override
    protected void onDestroy() {
        if (OPEN.get(appid) == this) {
            OPEN.remove(appid);
        }
        super.onDestroy();
    }

    /** Finishes the open screen of the mini-program; false when none is open. */
    static boolean close(String appid) {
        UniMPHostActivity activity = OPEN.get(appid);
        if (activity == null) {
            return false;
        }
        activity.finish();
        return true;
    }

    /** This screen's instance of the module registered under the name, created on first use. */
    public UniModule getModule(String name) throws ReflectiveOperationException {
        UniModule module = modules.get(name);
        if (module == null) {
            Class<? extends UniModule> moduleClass = WXSDKEngine.getModuleClass(name);
            if (moduleClass == null) {
                throw new IllegalArgumentException("no module registered as " + name);
            }
            module = moduleClass.newInstance();
            module.mUniSDKInstance = module.mWXSDKInstance = new WXSDKInstance(this);
            modules.put(name, module);
        }
        return module;
    }

    /**
     * Calls a module method as mini-program JS does: the @UniJSMethod method of that name gets the
     * options (converted to the JSON type it takes) and the callback. Returns what it returns.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object options, UniJSCallback callback)
            throws Exception {
        UniModule module = getModule(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(UniJSMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = UniJSCallback.class.isAssignableFrom(types[i]) ? callback : toType(options, types[i]);
            }
            try {
                return method.invoke(module, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    /** Hands a mini-program event (as JS sends it to the host) to the event callback set on the SDK. */
    public void sendNativeEvent(String event, Object data, UniJSCallback callback) {
        DCUniMPSDK.UniMPEventCallBack eventCallBack = DCUniMPSDK.getInstance().getEventCallBack();
        if (eventCallBack != null) {
            eventCallBack.onUniMPEventReceive(event, appid, data, callback);
        }
    }

    private static Object toType(Object options, Class<?> type) throws Exception {
        if (options == null || type.isInstance(options)) {
            return options;
        }
        String json = options instanceof String || options instanceof org.json.JSONObject
                ? options.toString() : JSON.toJSONString(options);
        if (type == org.json.JSONObject.class) {
            return new org.json.JSONObject(json);
        }
        return JSON.parseObject(json);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DCSDKInitConfig config = DCUniMPSDK.getInstance().getConfig();
        if (config == null || !config.capsule) {
            return false;
        }
        List<MenuActionSheetItem> items = config.menuActionSheetItems;
        for (int i = 0; i < items.size(); i++) {
            menu.add(Menu.NONE, i, i, items.get(i).title);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DCUniMPSDK.MenuButtonClickCallBack menuCallBack = DCUniMPSDK.getInstance().getMenuCallBack();
        if (menuCallBack != null) {
            // The item id is the index given in onCreateOptionsMenu, so it picks the matching
            // entry of menuActionSheetItems.
            menuCallBack.onClick(appid, DCUniMPSDK.getInstance().getConfig().menuActionSheetItems.get(item.getItemId()).id);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (UniModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (UniModule module : modules.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
