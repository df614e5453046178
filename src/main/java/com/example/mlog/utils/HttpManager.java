/*
 * Sends HTTP requests through a single OkHttpClient owned by a lazily created singleton. Each of
 * getLogConfig and sendLog starts a new thread, adds a Bearer token header and calls doGet or
 * postGzip. Those build the request and pass it to doRequest, which executes it synchronously on
 * that thread, reads the whole body and reports the status code and text to the ResponseHandler.
 * doRequest reaches the handler through a WeakReference and skips the callback when the reference
 * is empty. An IOException leads to a blocking ping, which decides how the failure is reported.
 */
package com.example.mlog.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManager {
    /**
     * Set on the first getInstance call and kept for the life of the process.
     */
    private static HttpManager mInstance;
    public static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");

    private HttpManager() {
    }
    public static HttpManager getInstance() {
        // Every call takes the class lock, so two threads racing on the first call still create
        // just one instance.
        synchronized (HttpManager.class) {
            if (mInstance == null) {
                mInstance = new HttpManager();
            }
        }
        return mInstance;
    }

    /**
     * One client serves every request, so its connection pool and dispatcher threads are shared;
     * the singleton means only one such client exists.
     */
    OkHttpClient client = new OkHttpClient();

    public  void getLogConfig(String url, final String token, final String deviceId, final ResponseHandler responseHandler){

        final WeakReference<ResponseHandler> httpResponseWeakReference = new WeakReference<>(responseHandler);
        // A fresh thread is needed because doRequest blocks in execute(). This method returns
        // immediately, and the result arrives only through responseHandler, called on that
        // background thread.
        new Thread(()->{
            try{
                Map<String, String> header = new HashMap<>();
                header.put("Authorization","Bearer " + token);
                // doGet adds each entry of the header map as a request
                // header. deviceId becomes the last path segment, e.g. ".../config/desired/abc".
                doGet(url+"/app/msg/v2/device/config/desired/"+deviceId,header,httpResponseWeakReference);
            }catch (IOException e){
                // An IOException followed by a failed ping reports the fixed code; otherwise code 0
                // and the failure's message. ping blocks this thread while it runs.
                if (e instanceof IOException && !NetWork.ping()){
                    if (responseHandler != null) {
                        responseHandler.onRequestFinished(8435, "没有网络");
                    }
                } else if (responseHandler != null) {
                    responseHandler.onRequestFinished(0, e.getMessage());
                }
            }
        }).start();

    }

    /**
     * Posts jsonParams to the log endpoint as a gzip-compressed body. Results and failures are
     * reported to responseHandler exactly as in getLogConfig.
     */
    public  void sendLog(String url, final String token, final String jsonParams, final ResponseHandler responseHandler){


        final WeakReference<ResponseHandler> httpResponseWeakReference = new WeakReference<>(responseHandler);
        new Thread(()->{
            try{
                Map<String, String> header = new HashMap<>();
                header.put("Authorization","Bearer " + token);
                // Content-Encoding tells the server the body is gzip, matching what postGzip
                // sends. OkHttp itself asks for a gzip reply and unpacks it.
                header.put("Content-Encoding","gzip");
                // The endpoint path is appended to url, so url must be the bare base address.
                // doRequest matches this same path on a 200 reply to decide whether to call back,
                // so changing it here means changing it there too.
                postGzip(url+"/basic/log/v1/log",jsonParams,httpResponseWeakReference,header);
            }catch (IOException e){
                if (e instanceof IOException && !NetWork.ping()){
                    if (responseHandler != null) {
                        responseHandler.onRequestFinished(8435, "没有网络");
                    }
                } else if (responseHandler != null) {
                    responseHandler.onRequestFinished(0, e.getMessage());
                }
            }
        }).start();
    }


    /**
     * Headers are added with addHeader, so a name that is already present would be sent twice
     * rather than replaced.
     */
    private void doGet(final String urlString,Map<String, String> headers,WeakReference<ResponseHandler> httpResponseWeakReference) throws IOException {
        Request.Builder request = new Request.Builder();
        request.url(urlString);
        request.get();
        if(headers != null){
            for (Map.Entry<String,String> entry:headers.entrySet()){
                request.addHeader(entry.getKey(),entry.getValue());
            }
        }
        doRequest(request.build(),httpResponseWeakReference);
    }


    private int doDelete(final String urlString, Map<String, String> headers, String jsonParams, WeakReference<ResponseHandler> httpResponseWeakReference) throws IOException {
        Request.Builder request = new Request.Builder();
        request.url(urlString);
        if(!TextUtils.isEmpty(jsonParams)){
            request.delete(RequestBody.create(jsonParams, JSON));
        }
        if(headers!=null){
            for (Map.Entry<String,String> entry:headers.entrySet()){
                request.addHeader(entry.getKey(),entry.getValue());
            }
        }
        return doRequest(request.build(),httpResponseWeakReference);
    }



    private  int post(final String urlString, String json, WeakReference<ResponseHandler> httpResponseWeakReference,Map<String, String> headers) throws IOException {
        Request.Builder request = new Request.Builder();
        if(!TextUtils.isEmpty(json)){
            request.post(RequestBody.create(json, JSON));
        }
        if(headers!=null && headers.size() > 0){
            for (Map.Entry<String,String> entry:headers.entrySet()){
                request.addHeader(entry.getKey(),entry.getValue());
            }
        }

        request.addHeader("Content-Type","application/json");
        request.url(urlString);
        return doRequest(request.build(),httpResponseWeakReference);
    }
    private  int postGzip(final String urlString, String json, WeakReference<ResponseHandler> httpResponseWeakReference,Map<String, String> headers) throws IOException {
        Request.Builder request = new Request.Builder();
        // With null or empty json no body is set, and the builder keeps its default GET method.
        if(!TextUtils.isEmpty(json)){
            // The JSON is UTF-8 encoded and gzipped before it is wrapped. The media type stays
            // application/json, and the Content-Encoding header supplied by the caller marks the
            // compression.
            request.post(RequestBody.create(gZip(json.getBytes(StandardCharsets.UTF_8)),JSON));
        }
        if(headers!=null && headers.size() > 0){
            for (Map.Entry<String,String> entry:headers.entrySet()){
                request.addHeader(entry.getKey(),entry.getValue());
            }
        }

        request.addHeader("Content-Type","application/json");
        request.url(urlString);
        return doRequest(request.build(),httpResponseWeakReference);
    }

    /**
     * Compresses a byte array with gzip.
     *
     * @param bytes is the data to compress.
     * @return the gzip bytes, or null if compression failed.
     */

    private static byte[] gZip(final byte[] bytes) {

        // Stays null if any step below throws, because the catch only prints the stack trace.
        byte[] result = null;

        try {

            final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();

            final GZIPOutputStream gzipos = new GZIPOutputStream(baos);

            byte[] buff = new byte[4096];

            int length;

            // Copies the input in 4096-byte chunks. For a 10000-byte input the reads return 4096,
            // 4096 and 1808, then -1 ends the loop.
            while ((length = bais.read(buff, 0, buff.length)) > 0) {

                gzipos.write(buff, 0, length);

            }

            // Closing the gzip stream first flushes the remaining deflated data and the trailer
            // into baos. Reading baos before this line would give truncated output.
            gzipos.close();

            bais.close();

            result = baos.toByteArray();

            baos.close();

        } catch (final Exception e) {

            e.printStackTrace();

        }

        return result;

    }
    /**
     * Unlike gZip, a failure here propagates as an IOException instead of producing null. The
     * length logged before compression comes from str.getBytes() in the platform default charset,
     * while the bytes actually compressed are UTF-8.
     */
    public static byte[] compress(String str) throws IOException {
        Log.e("compress压缩前", String.valueOf(str.getBytes().length));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gout = new GZIPOutputStream(out);
        gout.write(str.getBytes("utf-8"));
        // close writes the gzip trailer, so the toByteArray calls after it see the complete
        // stream.
        gout.close();
        Log.e("compress压缩后", String.valueOf(out.toByteArray().length));
        return out.toByteArray();
    }
    private  int put(final String urlString, String jsonParams, WeakReference<ResponseHandler> httpResponseWeakReference,Map<String, String> headers) throws IOException {

        Request.Builder request = new Request.Builder();
        if(!TextUtils.isEmpty(jsonParams)){
            request.put(RequestBody.create(jsonParams, JSON));
        }
        if(headers!=null && headers.size() > 0){
            for (Map.Entry<String,String> entry:headers.entrySet()){
                request.addHeader(entry.getKey(),entry.getValue());
            }
        }

        request.addHeader("Content-Type","application/json");
        request.url(urlString);
        return doRequest(request.build(),httpResponseWeakReference);
    }



    /**
     * Executes the call synchronously, and try-with-resources closes the response on every path.
     * The status code is returned, although getLogConfig and sendLog do not use it. An exception
     * from execute or from reading the body propagates to the caller.
     */
    private int doRequest(Request request,WeakReference<ResponseHandler> httpResponseWeakReference) throws IOException {
        int code = 0;
        try (Response response = client.newCall(request).execute()) {
            code = response.code();
            String message = response.message();
            Log.d("kratos",  code + "");
            // Only status 200 takes this branch. Any other code, including other 2xx values, goes
            // to the else branch.
            if(200 == code) {
                ResponseBody body = response.body();
                if(body!=null) {
                    Reader in = body.charStream();
                    StringBuilder resulBuf = new StringBuilder();
                    int read=0;
                    char[] buff = new char[1024];
                    // Reads the whole body in 1024-char chunks. A 2500-char body takes reads of
                    // 1024, 1024 and 452, then -1 ends the loop.
                    while ((read=in.read(buff))>0)
                    {
                        resulBuf.append(buff,0,read);
                    }
                    Log.d("kratos",  request.url().toString());
                    // On a 200 reply the callback fires only for these two endpoint paths. A 200
                    // from any other URL is read and logged but reported to no one.
                    if (request.url().toString().contains("/basic/log/v1/log")){
                        if(httpResponseWeakReference.get() != null){
                            httpResponseWeakReference.get().onRequestFinished(code, resulBuf.toString());
                        }
                    }else if(request.url().toString().contains("/app/msg/v2/device/config/desired/")){
                        if(httpResponseWeakReference.get() != null) {
                            httpResponseWeakReference.get().onRequestFinished(code,resulBuf.toString());
                        }
                    }

                }
            } else {
                // Non-200 replies report the code together with whatever body text came back, even
                // when that text is empty. A null body produces no callback at all.
                ResponseBody body = response.body();
                if(body!=null) {
                    Reader in = body.charStream();
                    StringBuilder resulBuf = new StringBuilder();
                    int read=0;
                    char[] buff = new char[1024];
                    while ((read=in.read(buff))>0)
                    {
                        resulBuf.append(buff,0,read);
                    }
                    Log.d("kratos",  request.url().toString());
                    if(!TextUtils.isEmpty(resulBuf.toString())){
                        if(httpResponseWeakReference.get() != null) {
                            httpResponseWeakReference.get().onRequestFinished(code, resulBuf.toString());
                        }
                    }else {
                        if(httpResponseWeakReference.get() != null) {
                            httpResponseWeakReference.get().onRequestFinished(code, resulBuf.toString());
                        }
                    }
                }

            }
        }

        return code;
    }

    private String getBodyParams(Map<String, String> params){
        if(params != null && params.size() > 0) {
            StringBuffer requesrParams = new StringBuffer();
            requesrParams.append("?");
            int index = 0;
            for (String key : params.keySet()) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(params.get(key))) {
                    if (index > 0) {
                        requesrParams.append("&");
                    }
                    index ++;
                    requesrParams.append(key).append("=").append(params.get(key));
                }
            }
            return requesrParams.toString();
        }
        return "";
    }

}
