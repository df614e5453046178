/*
 * Shows the launch screen: it inflates the splash layout, records when it was shown, counts
 * displays per day on some days, then runs a countdown that sends the user to the login or main
 * screen depending on the stored user info, either when it ends or when the skip text is tapped.
 * Other buttons exercise the resource system: btn1 inflates the main layout through the public
 * API, while btn2 and btn3 reach hidden Resources and ResourcesImpl members by reflection to get a
 * layout parser and inflate it. obtainMethod, obtainField and invokeMethod wrap the reflection
 * calls and return null or log on failure, and executeResourcesImplLoadXmlResourceParser reads and
 * fills the XmlBlock cache inside ResourcesImpl. The loading button opens a fixed PDF through a
 * FileProvider.
 */
package com.ixvilix.unity.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ixvilix.unity.R;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import com.ixvilix.unity.utils.TimeUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class SplashActivity extends AppCompatActivity{
    /**
     * Prefix of the per-day display counter keys; the day is appended in onCreate.
     */
    public static  final  String AD_COUNT_KEY="AD_COUNT_KEY";
    /**
     * Holds the time of the latest splash display in milliseconds, stored as a string.
     */
    public static  final  String AD_LAST_DISPLAY_KEY ="AD_LAST_DISPLAY_KEY";
    /**
     * Started in initAdvertisingTime and cancelled in onDestroy.
     */
    CountDownTimer countDownTimer;
    ImageView image;
    TextView text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去标题栏
        super.onCreate(savedInstanceState);
        // Both window requests must come before setContentView; requesting a window feature after
        // content has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

       //全屏显示的最主要的代码，必须在我们setContentView()之前，否则无效。
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
//加载指定的Activity布局文件
        LayoutInflater layoutInflater = getLayoutInflater();
        // The layout is inflated from an explicit parser rather than by id, and the parser is
        // closed once inflation has built the views from it.
        XmlResourceParser splashParser = getResources().getLayout(R.layout.activity_splash);
        View view = layoutInflater.inflate(splashParser, null, false);
        splashParser.close();
        view.setBackgroundColor(getResources().getColor(R.color.color_091a41));
        setContentView(view);
        Date date = new Date(System.currentTimeMillis());
        SharedPreferencesHelper.getInstance().setStringValue(AD_LAST_DISPLAY_KEY,"" + System.currentTimeMillis());
        // The counter is updated only when TimeUtil.getWeekDate returns neither "1" nor "7". Its
        // key joins AD_COUNT_KEY with the day in yyyy-MM-dd form, so each calendar day keeps its
        // own count, and each display stores the previous value plus one.
        if (!TimeUtil.getWeekDate(date).equals("1") && !TimeUtil.getWeekDate(date).equals("7")) {
            String key = AD_COUNT_KEY + TimeUtil.dateFormat(date,"yyyy-MM-dd");
            int num = SharedPreferencesHelper.getInstance().getIntValue(key);
            SharedPreferencesHelper.getInstance().setIntValue(key, num + 1);
            Log.e("SplashActivity", "" + SharedPreferencesHelper.getInstance().getIntValue(key));
        }


        // Replaces the whole splash content with the main layout inflated through the public
        // getLayout parser, which is closed after use.
        findViewById(R.id.btn1).setOnClickListener((View v) -> {
            XmlResourceParser mainParser = getResources().getLayout(R.layout.activity_main);
            setContentView(layoutInflater.inflate(mainParser, null, false));
            mainParser.close();
        });




        findViewById(R.id.btn2).setOnClickListener((View v) -> {
            // loadXmlResourceParser is not public, so it is found by reflection; if the runtime
            // class of getResources() is a subclass of Resources, the declared-method lookup
            // misses and the tap does nothing.
            Method method = obtainMethod(getResources(), "loadXmlResourceParser", int.class, String.class);
            if (method != null) {
                invokeMethod(getResources(), method, R.layout.activity_main, "layout");
            }
        });




        findViewById(R.id.btn3).setOnClickListener((View v) -> {
            // obtainTempTypedValue returns a TypedValue, which sends invokeMethod down its
            // ResourcesImpl branch.
            Method method = obtainMethod(getResources(), "obtainTempTypedValue");
            if (method != null) {
                invokeMethod(getResources(), method);
            }
        });




        findViewById(R.id.btn4).setOnClickListener((View v) -> {
            obtainField(getResources(), "mResourcesImpl");
        });




        findViewById(R.id.btn5).setOnClickListener((View v) -> {
            try {
                AssetManager assetManager = getAssets();
                Method addAssetPath = AssetManager.class.getDeclaredMethod(
                        "addAssetPath",
                        String.class,boolean.class,boolean.class
                );
                addAssetPath.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.loading).setOnClickListener((View v) -> {
            openDocument();
        });
        // The label counts down from 5; initAdvertisingTime adds one more second to the timer
        // itself.
        initAdvertisingTime(5);
    }

    private void initAdvertisingTime(int seconds) {
        text = findViewById(R.id.ad_text);
        image = findViewById(R.id.ad_image);
        // Tapping the countdown text routes at once, without waiting for the timer.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initUserInfo();
            }
        });
        // The timer runs (seconds + 1) * 1000 ms, 6000 ms for 5, ticking each second; the first
        // tick has just under 6000 ms left, and integer division shows "5s", so the label starts
        // at the requested number.
        countDownTimer = new CountDownTimer((seconds + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                text.setText((millisUntilFinished / 1000) + "s｜跳过");
            }

            @Override
            public void onFinish() {
                initUserInfo();
            }
        }.start();
    }

    private void openDocument() {
        // getUriForFile throws IllegalArgumentException when this path is not covered by the
        // provider's configured paths, and only ActivityNotFoundException is caught below.
        File file = new File("/sdcard/Download/test.pdf");
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.evlenor.unity.dev.dc.fileprovider", file);
        Intent intent =new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags replaces every flag on the intent with CLEAR_TOP alone; the viewer is then let read the file.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // With no app able to view PDFs, the failure is only logged.
            Log.d("kratos", "请先安装相关PDF程序");
        }
    }

    private void initUserInfo(){
        // A second skip tap, or the countdown ending after a skip, must not route again.
        if (isFinishing()) {
            return;
        }
        // The stored string is parsed and saved to UserHelper before any check, so UserHelper
        // holds that parse result even when routing goes to login.
        String userInfo = SharedPreferencesHelper.getInstance().getStringValue("USER_INFO_SP_KEY");
        UserHelper.getInstance().saveUserInfo(ParseHelper.parseUserInfo(userInfo));
        // A stored value of the literal text "null" goes straight to login; any other value is
        // judged by the parsed user info.
        if("null".equals(userInfo)){
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }else{
            if(UserHelper.getInstance().getUserInfo() != null){
                // A user with a non-empty access token starts the update-version request and goes
                // to the main screen; a missing user or an empty token goes to login. Every branch
                // finishes the splash.
                if(!TextUtils.isEmpty(UserHelper.getInstance().getUserInfo().getAccessToken())) {
                    HttpManager.getInstance().getUpdateVersionInfo(UserHelper.getInstance().getUserInfo().getAccessToken(), null);
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }else{
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }
        }
    }

    private void createFileDescriptor() {
    }
    /**
     * Searches only methods declared by the object's exact runtime class, not its superclasses,
     * and returns null with a log line when none matches the name and parameter types.
     */
    private Method obtainMethod(Object object, String methodName, Class<?> ... paramsClass) {
        Method method = null;
        try {
            method = object.getClass().getDeclaredMethod(methodName, paramsClass);
            Log.d("kratos", "catch you " + methodName + " finally");
        } catch (NoSuchMethodException e) {
            Log.d("kratos", e.getMessage());
        }
        return method;
    }

    /**
     * The returned value picks what happens: a parser is inflated and becomes the content; a
     * TypedValue is filled with the main layout's value through ResourcesImpl.getValue and, when
     * that value is a string type, the fixed assets path is loaded with the value's asset cookie.
     * Only access and invocation errors are caught, so a NotFoundException from the loader
     * propagates to the click handler.
     */
    private void invokeMethod(Object object, Method method, Object ... paramValues) {
        Object result = null;
        try {
            method.setAccessible(true);
            result = method.invoke(object, paramValues);
            if (result instanceof XmlResourceParser) {
                setContentView(getLayoutInflater().inflate((XmlResourceParser)result, null, false));
            } else if (result instanceof TypedValue) {
                Object mResourcesImpl = obtainField(getResources(), "mResourcesImpl");
                // The class name must match exactly, so a subclass of ResourcesImpl skips this
                // branch.
                if (mResourcesImpl != null && mResourcesImpl.getClass().getName().equals("android.content.res.ResourcesImpl")) {
                    method = obtainMethod(mResourcesImpl, "getValue", int.class, TypedValue.class, boolean.class);
                    if (method != null) {
                        method.setAccessible(true);
                        method.invoke(mResourcesImpl, R.layout.activity_main, result, true);
                    }
                    if (((TypedValue)result).type == TypedValue.TYPE_STRING) {
                        executeResourcesImplLoadXmlResourceParser(mResourcesImpl, "assets/activity_test.xml", R.layout.activity_main, ((TypedValue)result).assetCookie, "layout");
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    // 通过反射读取 ResourcesImpl 的 XmlBlock 缓存，命中或新建后用解析器加载布局
    private void executeResourcesImplLoadXmlResourceParser(Object resourcesImpl, String file, int id
            , int assetCookie, String type) throws Resources.NotFoundException {
            // An id of 0 skips the cache work and goes straight to the NotFoundException at the
            // end.
            if (id != 0) {
                try {
                    Field mCachedXmlBlocks, mCachedXmlBlockCookies, mCachedXmlBlockFiles;
                    // The three cache fields are parallel arrays in which slot i holds an asset
                    // cookie, a file name and the open XmlBlock for that pair. If any of them
                    // reads as null, the method returns without inflating or throwing.
                    mCachedXmlBlocks = resourcesImpl.getClass().getDeclaredField("mCachedXmlBlocks");
                    mCachedXmlBlocks.setAccessible(true);
                    Object caches = mCachedXmlBlocks.get(resourcesImpl);
                    if (caches == null) {
                        Log.d("kratos", "mCachedXmlBlocks not found");
                        return ;
                    }
                    // Locking on the blocks array makes the lookup and the slot replacement one
                    // step for any other code that locks on the same array.
                    synchronized (caches) {
                        mCachedXmlBlockCookies = resourcesImpl.getClass().getDeclaredField("mCachedXmlBlockCookies");
                        mCachedXmlBlockCookies.setAccessible(true);
                        Object cookies = mCachedXmlBlockCookies.get(resourcesImpl);
                        if (cookies == null) {
                            Log.d("kratos", "mCachedXmlBlockCookies not found");
                            return ;
                        }
                        int[] cachedXmlBlockCookies = (int[]) cookies;
                        mCachedXmlBlockFiles = resourcesImpl.getClass().getDeclaredField("mCachedXmlBlockFiles");
                        mCachedXmlBlockFiles.setAccessible(true);
                        Object files = mCachedXmlBlockFiles.get(resourcesImpl);
                        if (files == null) {
                            Log.d("kratos", "mCachedXmlBlockFiles not found");
                            return ;
                        }

                        String[] cachedXmlBlockFiles = (String[]) files;
                        Object[] cachedXmlBlocks = (Object[]) caches;

                        final int num = cachedXmlBlockFiles.length;
                        // A hit needs both the cookie and the file name to match; the cached block
                        // then makes a parser for the given id, and the search stops after
                        // inflating it.
                        for (int i = 0; i < num; i++) {
                            if (cachedXmlBlockCookies[i] == assetCookie && cachedXmlBlockFiles[i] != null
                                    && cachedXmlBlockFiles[i].equals(file)) {
                                Method method = cachedXmlBlocks[i].getClass().getDeclaredMethod("newParser", int.class);
                                method.setAccessible(true);
                                Object parser = method.invoke(cachedXmlBlocks[i], id);
                                if (parser instanceof XmlResourceParser) {
                                    setContentView(getLayoutInflater().inflate((XmlPullParser)parser, null, false));
                                }
                                return ;
                            }
                        }

                        Field mAssets = resourcesImpl.getClass().getDeclaredField("mAssets");
                        mAssets.setAccessible(true);
                        Object object = mAssets.get(resourcesImpl);
                        // If mAssets is not an AssetManager, or the block cannot be opened,
                        // control leaves the try and reaches the final throw.
                        if (object instanceof AssetManager) {
                            AssetManager assetManager = ((AssetManager) object);
                            object = executeAssetManagerOpenXmlBlockAsset(assetManager, assetCookie, file);
                            if (object != null) {
                                Field mLastCachedXmlBlockIndex = resourcesImpl.getClass().getDeclaredField("mLastCachedXmlBlockIndex");
                                mLastCachedXmlBlockIndex.setAccessible(true);
                                // On a miss the new block takes the slot after the last one used,
                                // in turn: with 4 slots and a last index of 3, pos is (3 + 1) % 4
                                // = 0. The block already in that slot is closed first. With zero
                                // slots the modulo divides by zero, which surfaces as the wrapped
                                // NotFoundException.
                                int pos = (mLastCachedXmlBlockIndex.getInt(resourcesImpl) + 1) % num;
                                mLastCachedXmlBlockIndex.setInt(resourcesImpl, pos);
                                Object oldBlock = cachedXmlBlocks[pos];
                                if (oldBlock != null) {
                                    Method method = oldBlock.getClass().getDeclaredMethod("close");
                                    method.setAccessible(true);
                                    method.invoke(oldBlock);
                                }
                                cachedXmlBlockCookies[pos] = assetCookie;
                                cachedXmlBlockFiles[pos] = file;
                                cachedXmlBlocks[pos] = object;

                                // Unlike the hit path, this parser is made without an id; its
                                // public method names and current text are logged before it is
                                // inflated.
                                Method method = object.getClass().getDeclaredMethod("newParser");
                                method.setAccessible(true);
                                object = method.invoke(object);
                                if (object instanceof XmlResourceParser) {
                                    Method[] methods = object.getClass().getMethods();
                                    for (Method m: methods) {
                                        Log.d("kratos", "XmlBlock$Parser." + m.getName() + "()");
                                    }
                                    Log.d("kratos", "XmlBlock$Parser.getText():"
                                            + object.getClass().getMethod("getText").invoke(object));
                                    setContentView(getLayoutInflater().inflate((XmlPullParser)object, null, false));
                                }
                                return ;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure inside the try is rethrown as NotFoundException naming the file,
                    // the type and the id in hex after "0x", with the original kept as the cause.
                    final Resources.NotFoundException rnf = new Resources.NotFoundException(
                            "File " + file + " from xml type " + type + " resource ID #0x"
                                    + Integer.toHexString(id));
                    rnf.initCause(e);
                    throw rnf;
                }
            }

            throw new Resources.NotFoundException(
                    "File " + file + " from xml type " + type + " resource ID #0x"
                            + Integer.toHexString(id));
        }

        /**
         * Calls the non-public AssetManager.openXmlBlockAsset(cookie, file) and returns the block,
         * or null after printing the stack trace when the lookup, the access or the call fails.
         */
        private Object executeAssetManagerOpenXmlBlockAsset(Object object, int cookie, String file) {
        Object blockAsset = null;
        try {
            Method method = object.getClass().getDeclaredMethod("openXmlBlockAsset", int.class
                    , String.class);
            method.setAccessible(true);
            blockAsset = method.invoke(object, cookie, file);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return blockAsset;
        }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks and onFinish, so the timer cannot route after the splash
        // is destroyed.
        countDownTimer.cancel();
    }
    /**
     * Reads a field declared on the object's exact runtime class; an absent field, an access
     * failure and a null value all give null.
     */
    private Object obtainField(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(object);
            if (value != null) {
                return value;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
