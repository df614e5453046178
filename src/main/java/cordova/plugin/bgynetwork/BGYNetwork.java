/*
 * Bridges HTTP requests and a connectivity check from JavaScript into native code through the
 * Cordova plugin interface, and also decides which navigation targets the web view may load. For
 * the "request" action, execute maps the positional JS arguments into a JSON object, validates
 * method, content types, URL and timeout, then hands off to a per-method request builder, and
 * every builder ends in doRequest. doRequest runs the call asynchronously on OkHttp, and
 * dealWithResponse turns the reply into a success or error payload through the create*Result
 * helpers. The shared OkHttpClient built in initialize must exist before execute is called, since
 * every request derives its client from it.
 */
package cordova.plugin.bgynetwork;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixvilix.unity.utils.NetWorkUtil;
import com.fenterio.chcp.main.utils.JSONUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGYNetwork extends CordovaPlugin {

    /**
     * Base client set in initialize; doRequest never sends with it directly but derives a per-call
     * copy via newBuilder, which in OkHttp shares the base client's connection pool and
     * dispatcher.
     */
    private OkHttpClient client;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // callTimeout bounds the whole call, including reading the body; each call replaces these
        // 5 seconds with the timeout (seconds) JS passes, see doRequest.
        client = new OkHttpClient.Builder().callTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();
        Log.d("kratos","timeout:"+client.callTimeoutMillis());
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        // Only logs the URL; the decision itself is left to the base CordovaPlugin.
        Log.d("thanos", "BGYNetwork shouldAllowBridgeAccess:"+url);
        return super.shouldAllowBridgeAccess(url);
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        // Delegates unchanged, so this plugin adds no rule of its own for resource requests.
        return super.shouldAllowRequest(url);
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        //设置页面跳转时的白名单
        Uri uri = url == null ? null : Uri.parse(url);
        // A null URL, or one without a host such as a relative path, leaves host null and falls
        // through to the base decision.
        String host = uri == null ? null : uri.getHost();
        if (host != null) {
            // Lowercasing with Locale.ROOT makes the match case-insensitive regardless of device
            // locale, so a mixed-case host still matches.
            host = host.toLowerCase(Locale.ROOT);
            // Only exact matches count, so subdomains of the listed hosts are not accepted. The
            // numeric address also needs port 81: Uri.getPort returns -1 when the URL has no
            // explicit port, so that address without ":81" is not matched here.
            if (host.equals("login.company.example")
                    || host.equals("loginuat.company.example")
                    || host.equals("sitmpm.company.example")
                    || host.equals("ehruat.company.example")
                    || (host.equals("10.10.178.64") && uri.getPort() == 81)) {
                return true;
            }
        }
        // A URL not matched above is not rejected here; it falls back to the base plugin decision.
        return super.shouldAllowNavigation(url);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d("console", action + ":" + args);
        // Arguments arrive positionally: index 0 url, 1 data, 2 method, 3 headers as a JSON
        // string, 4 and 5 the request and response subtype, 6 timeout in seconds, 7 a 0/non-zero
        // flag, 8 an id. Keys exist only for indices JS actually sent, so the later opt* defaults
        // apply to short argument lists.
        JSONObject params = new JSONObject();
        for (int i = 0; i < args.length(); i++) {
            if (i == 0) {
                params.put("url", args.optString(0));
            } else if (i == 1) {
                params.put("data", args.optString(1));
            } else if (i == 2) {
                params.put("method", args.optString(2));
            } else if (i == 3) {
                params.put("headers", args.optString(3));
            } else if (i == 4) {
                params.put("requestType", args.optString(4));
            } else if (i == 5) {
                params.put("responseType", args.optString(5));
            } else if (i == 6) {
                // optInt yields 0 for a non-numeric value, which then fails the timeout check
                // below, whereas an absent argument leaves the key out and gives the default 60.
                params.put("timeout", args.optInt(6));
            } else if (i == 7) {
                // A missing or non-numeric flag also reads as 0, so it becomes false.
                if (args.optInt(7) == 0) {
                    params.put("withResponseHeader", false);
                } else {
                    params.put("withResponseHeader", true);
                }
            } else if (i == 8) {
                params.put("requestId", args.optString(8));
            }
        }

        if (action.equals("request")) {

            // checkMethod accepts only all-lower or all-upper spellings, so "Post" is rejected; -7
            // is the code used for every argument check in this method.
            String method = params.optString("method", "get");
            if (!checkMethod(method)) {
                callbackContext.error(paramCheckErrorResult(-7, "不支持的请求类型:", method));
                // Returning true after an error callback tells Cordova the action was handled, so
                // JS sees only the -7 error.
                return true;
            }

            // Android's JSONArray.optString turns a JS null into the string "null", the same
            // sentinel used as the default here, so both mean JSON. Example:
            // "x-www-form-urlencoded" becomes "application/x-www-form-urlencoded;charset=UTF-8".
            String tempType = params.optString("requestType", "null");
            String requestType = "application/json;charset=UTF-8";
            if (!tempType.equals("null")) {
                requestType = "application/" + tempType + ";charset=UTF-8";
            }
            // MediaType.parse returns null when the built string is not a valid media type, for
            // instance a subtype containing a space.
            MediaType requestMediaType = MediaType.parse(requestType);
            if (requestMediaType == null) {
                callbackContext.error(paramCheckErrorResult(-7, "不支持的请求MediaType:", requestType));
                return true;
            }

            tempType = params.optString("responseType", "null");
            String responseType = "application/json;charset=UTF-8";
            if (!tempType.equals("null")) {
                responseType = "application/" + tempType + ";charset=UTF-8";
            }
            MediaType responseMediaType = MediaType.parse(responseType);
            if (responseMediaType == null) {
                callbackContext.error(paramCheckErrorResult(-7, "不支持的响应MediaType:", responseType));
                return true;
            }

            String url = params.optString("url", "");
            if (TextUtils.isEmpty(url)) {
                callbackContext.error(paramCheckErrorResult(-7, "url不能为空", ""));
                return true;
            }
            Log.d("network_kratos", "url: " + url);

            // Example: a timeout of 0 or below goes to the error branch with its value in the
            // description; 30 lets the call run with a 30-second limit.
            int timeout = params.optInt("timeout", 60);
            if (timeout > 0) {
                String header = params.optString("headers");
                Map<String, String> headers = null;
                if (!TextUtils.isEmpty(header)) {
                    // The headers argument must be a JSON object string; a malformed one throws
                    // JSONException out of execute.
                    headers = JSONUtils.toFlatStringMap(new JSONObject(header));
                }
                Log.d("network_kratos", "headers: " + header);
                boolean withResponseHeader = params.optBoolean("withResponseHeader", false);
                String data = params.optString("data", "");
                Log.d("network_kratos", "data: " + data);

                // The method was already validated, so exactly one branch runs; the request
                // completes asynchronously and execute returns before the response arrives.
                if (method.equals("get") || method.equals("GET")) {
                    doGet(url, headers, timeout, callbackContext);
                } else if (method.equals("post") || method.equals("POST")) {
                    doPost(url, headers, requestMediaType, data, timeout, callbackContext);
                } else if (method.equals("head") || method.equals("HEAD")) {
                    doHead(url, headers, timeout, callbackContext);
                } else if (method.equals("put") || method.equals("PUT")) {
                    doPut(url, headers, requestMediaType, data, timeout, callbackContext);
                } else if (method.equals("delete") || method.equals("DELETE")) {
                    doDelete(url, headers, requestMediaType, data, timeout, callbackContext);
                }

            } else {
                callbackContext.error(paramCheckErrorResult(-7, "不支持的timeout值:", String.valueOf(timeout)));
                return true;
            }


        } else if (action.equals("networkStatus")) {

            JSONObject result = new JSONObject();
            // Always reports code 200 since no request is made; only the connectivity flag varies.
            result.put("code", 200);
            JSONObject data = new JSONObject();
            data.put("isConntect", NetWorkUtil.isConntect(this.cordova.getContext()));
            result.put("data", data);

            callbackContext.success(result);

        } else {
            // Returning false lets Cordova report the action as invalid to JS.
            return false;
        }

        return true;
    }

    /**
     * DELETE carries a body here, built from the data string with the request media type, even
     * when data is empty.
     */
    private void doDelete(String url, Map<String, String> headers, MediaType mediaType, String data, int timeout, CallbackContext callbackContext) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.delete(RequestBody.create(data, mediaType));

        // A null map, when JS passed no headers, sends the request with only OkHttp's own headers.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.build();

        doRequest(request, timeout, callbackContext);
    }

    private void doPut(String url, Map<String, String> headers, MediaType mediaType, String data, int timeout, CallbackContext callbackContext) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.put(RequestBody.create(data, mediaType));

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.build();

        doRequest(request, timeout, callbackContext);
    }

    /**
     * Same steps as doPut and doDelete; only the HTTP verb differs.
     */
    private void doPost(String url, Map<String, String> headers, MediaType mediaType, String data, int timeout, CallbackContext callbackContext) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(RequestBody.create(data, mediaType));

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.build();

        doRequest(request, timeout, callbackContext);

    }

    /**
     * HEAD sends no body, so neither data nor a media type is taken.
     */
    private void doHead(String url, Map<String, String> headers, int timeout, CallbackContext callbackContext) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.head();

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.build();

        doRequest(request, timeout, callbackContext);
    }

    private void doGet(String url, Map<String, String> headers, int timeout, CallbackContext callbackContext) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.build();

        doRequest(request, timeout, callbackContext);
    }

    /**
     * Unlike createFailedResult, the error object is stored as its string form, so for method
     * "patch" JS gets error as the text {"code":-7,"description":"不支持的请求类型:patch"} and must parse
     * it itself.
     */
    private JSONObject paramCheckErrorResult(int code, String description, String value) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("description", description + value);
        result.put("error", error.toString());
        return result;
    }

    /**
     * Case-sensitive check: only these ten exact strings pass, which execute's dispatch relies on
     * to hit exactly one branch.
     */
    private boolean checkMethod(String method) {
        if ("GET".equals(method) || "get".equals(method)
                || "POST".equals(method) || "post".equals(method)
                || "HEAD".equals(method) || "head".equals(method)
                || "PUT".equals(method) || "put".equals(method)
                || "DELETE".equals(method) || "delete".equals(method)) {
            return true;
        }
        return false;
    }

    private void doRequest(Request request, int timeout, CallbackContext callbackContext) {
        // Example: timeout 10 gives a client with 10-second call and read limits in place of the 5
        // seconds set in initialize; newBuilder leaves the base client unchanged.
        Call call = client.newBuilder().callTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).build().newCall(request);
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the WebView
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("code", "IOException: "+ e.getMessage());
                JSONObject error = new JSONObject();
                try {
                    error.put("code", -1);
                    error.put("description",e.getMessage());
                    // Status 0 marks that no HTTP response was received; headers are null, so no
                    // "header" key is added.
                    JSONObject faiedResult = createFailedResult(0,e.getMessage(),null,error);
                    callbackContext.error(faiedResult);
                } catch (JSONException ee) {
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    dealWithResponse(call, response, callbackContext);
                } finally {
                    // Closing in finally releases the connection even if building the result
                    // throws.
                    response.close();
                }
            }
        });
    }

    private void dealWithResponse(Call call, Response response, CallbackContext callbackContext) {

        // Only status 200 counts as success; any other code, including 201 or 204, goes to the
        // error callback with the body as the error description.
        int code = response.code();
        Headers headers = response.headers();
        ResponseBody body = response.body();
        String responseBodyStr = "";

        //200代表请求发送成功
        if (code == 200) {
            if (body != null) {
                // charStream decodes with the response's charset, or UTF-8 when none is given; the
                // loop reads up to 1024 chars at a time until read returns -1.
                Reader reader = body.charStream();
                char[] buf = new char[1024];
                try {
                    StringBuilder builder = new StringBuilder();
                    int len;
                    while ((len = reader.read(buf)) > 0) {
                        builder.append(buf, 0, len);
                    }
                    responseBodyStr = builder.toString();
                } catch (IOException e) {
                    // -9 marks a failure while reading the body after the status line arrived, so
                    // the real status code is still passed along.
                    JSONObject error = new JSONObject();
                    try {
                        error.put("code", -9);
                        error.put("description", e.getMessage());
                    } catch (JSONException ee) {
                        ee.printStackTrace();
                    }
                    JSONObject faiedResult = null;
                    try {
                        faiedResult = createFailedResult(code, "", headers, error);
                    } catch (JSONException ee) {
                    }
                    callbackContext.error(faiedResult);
                    return;
                }
            }
            JSONObject result;
            try {
                //将获得的String结果转换成json
                result = createSuccessResult(code, responseBodyStr, headers);
            } catch (JSONException e) {
                //json解析出错，原样传回给js
                result = createSuccessResultWithStr(code, responseBodyStr, headers);
            }
            Log.d("network_kratos", "result: " + result.toString());
            callbackContext.success(result);
        } else {
            if (body != null) {
                Reader reader = body.charStream();
                char[] buf = new char[1024];
                try {
                    StringBuilder builder = new StringBuilder();
                    int len;
                    while ((len = reader.read(buf)) > 0) {
                        builder.append(buf, 0, len);
                    }
                    responseBodyStr = builder.toString();
                } catch (IOException e) {
                    JSONObject error = new JSONObject();
                    try {
                        error.put("code", -9);
                        error.put("description", e.getMessage());
                    } catch (JSONException ee) {
                        ee.printStackTrace();
                    }
                    JSONObject faiedResult = null;
                    try {
                        faiedResult = createFailedResult(code, "", headers, error);
                    } catch (JSONException ee) {
                    }
                    callbackContext.error(faiedResult);
                    return;
                }
            }

            // -1 here matches the code onFailure uses, but statusCode tells them apart: the real
            // HTTP code here, 0 there.
            JSONObject error = new JSONObject();
            try {
                error.put("code", -1);
                error.put("description", responseBodyStr);
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
            JSONObject failedResult = null;
            try {
                failedResult = createFailedResult(code, responseBodyStr, headers, error);
            } catch (JSONException e) {
            }
            callbackContext.error(failedResult);
        }

    }

    private JSONObject createFailedResult(int statusCode, String data, Headers headers, JSONObject error) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("statusCode", statusCode);

        // An empty body becomes the literal string "null", not JSON null.
        if (TextUtils.isEmpty(data)) {
            result.put("data", "null");
        } else {
            result.put("data", data);
        }


        if (headers != null) {
            JSONObject headerObj = new JSONObject();
            for (int i = 0; i < headers.size(); i++) {
                String name = headers.name(i);
                String value = headers.value(i);
                // put overwrites, so for repeated header names such as several Set-Cookie lines
                // only the last value survives.
                headerObj.put(name, value);
            }
            result.put("header", headerObj);
        }

        // Here error is nested as a JSON object, not as a string.
        result.put("error", error);

        return result;
    }

    private JSONObject createSuccessResult(int statusCode, String data, Headers headers) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("statusCode", statusCode);

        // Only a leading "[" selects an array; a body with whitespace before "[" is tried as an
        // object, throws, and ends up as raw text through the caller's fallback.
        if (data.startsWith("[")) {
            result.put("data",new JSONArray(data));
        } else {
            result.put("data", new JSONObject(data));
        }

        if (headers != null) {
            JSONObject headerObj = new JSONObject();
            for (int i = 0; i < headers.size(); i++) {
                String name = headers.name(i);
                String value = headers.value(i);
                headerObj.put(name, value);
            }
            result.put("header", headerObj);
        }

        return result;
    }

    private JSONObject createSuccessResultWithStr(int statusCode, String data, Headers headers) {
        JSONObject result = new JSONObject();
        try {
            // Same shape as createSuccessResult, but data stays the raw string, so JS must tell
            // the two cases apart by the type of data.
            result.put("data", data);
            result.put("statusCode", statusCode);
            if (headers != null) {
                JSONObject headerObj = new JSONObject();
                for (int i = 0; i < headers.size(); i++) {
                    String name = headers.name(i);
                    String value = headers.value(i);
                    headerObj.put(name, value);
                }
                result.put("header", headerObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
