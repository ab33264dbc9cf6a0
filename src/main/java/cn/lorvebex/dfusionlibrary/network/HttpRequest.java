package cn.lorvebex.dfusionlibrary.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.dfusionlibrary.tool.MapTool;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequest {

    /**
     * This media type is what the body is sent with. The content-type header added in addHeaders
     * is set separately.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");

    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_TYPE_WWW_FORM = "application/x-www-form-urlencoded";
    private static final String CONTENT_TYPE_FROM_DATA = "multipart/form-data";

    private final OkHttpClient mOkHttpClient;
    private final Handler okHttpHandler;

    private static volatile HttpRequest mInstance = null;

    /**
     * 发送get请求
     *
     * @param context      上下文
     * @param host         ip与端口号
     * @param path         path
     * @param params       参数
     * @param callBack     回调
     * @param loadingShare true = 显示加载动画;false = 不显示
     */
    public static synchronized void sendGet(Context context, String host, String path,
                                            Map<String, Object> params,
                                            HttpRequestHanderCallBack callBack, Boolean loadingShare) {
        // With no network, the caller's onReqFailed runs at once on the calling thread and no
        // request is sent. The loading dialog is only shown once the network check passes.
        if (checkNetwork(loadingShare, context, callBack))
            getInstance(context)
                    .requestGetByAsyn(host, path, params, new ThisHttpRequestCallBack(context, loadingShare, callBack));

    }


    /**
     * 发送post请求
     *
     * @param context      上下文
     * @param host         ip与端口号
     * @param path         path
     * @param params       参数
     * @param callBack     回调
     * @param loadingShare true = 显示加载动画;false = 不显示
     */
    public static void sendPost(Context context, String host, String path,
                                Map<String, Object> params,
                                HttpRequestHanderCallBack callBack, boolean loadingShare) {
        if (checkNetwork(loadingShare, context, callBack))
            getInstance(context)
                    .requestPostByAsyn(host, path, params, new ThisHttpRequestCallBack(context, loadingShare, callBack));

    }

    /**
     * 发送patch请求
     *
     * @param context      上下文
     * @param host         ip与端口号
     * @param path         path
     * @param params       参数
     * @param callBack     回调
     * @param loadingShare true = 显示加载动画;false = 不显示
     */
    public static void sendPatch(Context context, String host, String path,
                                 Map<String, Object> params,
                                 HttpRequestHanderCallBack callBack, boolean loadingShare) {
        sendPatch(context, host, path, params, callBack, loadingShare, true);
    }

    /**
     * 发送patch请求
     *
     * @param context      上下文
     * @param host         ip与端口号
     * @param path         path
     * @param params       参数
     * @param callBack     回调
     * @param loadingShare true = 显示加载动画;false = 不显示
     * @param useJson      true 使用json数据格式,否则使用表单提交格式
     */
    public static void sendPatch(Context context, String host, String path,
                                 Map<String, Object> params,
                                 HttpRequestHanderCallBack callBack, boolean loadingShare, boolean useJson) {

        if (checkNetwork(loadingShare, context, callBack))
            getInstance(context).requestPatchByAsyn(host, path, params, new ThisHttpRequestCallBack(context, loadingShare, callBack), useJson);

    }

    /**
     * 发送delete请求
     *
     * @param context      上下文
     * @param host         ip与端口号
     * @param path         path
     * @param callBack     回调
     * @param loadingShare true = 显示加载动画;false = 不显示
     */
    public static void sendDelete(Context context, String host, String path,
                                  HttpRequestHanderCallBack callBack, boolean loadingShare) {
        if (checkNetwork(loadingShare, context, callBack))
            getInstance(context).requestDeleteByAsyn(host, path, new ThisHttpRequestCallBack(context, loadingShare, callBack));
    }

    /**
     * 下载文件
     *
     * @param context  上下文
     * @param url      url
     * @param callBack 回调
     */
    public static void download(Context context, String url, HttpRequestHanderCallBack callBack) {
        // Downloads and uploads never show the loading dialog.
        if (checkNetwork(false, context, callBack))
            getInstance(context)
                    .requestDownloadByAsyn(url, new ThisHttpRequestCallBack(context, false, callBack));
    }

    /**
     * 上传文件
     *
     * @param context   上下文
     * @param url       后台接口的地址
     * @param files     要上传的文件
     * @param fieldName 文件字段名
     * @param params    提交字段参数
     * @param callBack  回调
     */
    public static void upload(Context context, String url, List<File> files, String fieldName,
                              Map<String, String> params, HttpRequestHanderCallBack callBack) {
        if (checkNetwork(false, context, callBack))
            getInstance(context)
                    .requestUploadByAsyn(url, files, fieldName, params, new ThisHttpRequestCallBack(context, false, callBack));
    }

    /**
     * 检测网络是否可用
     *
     * @param loadingShare 是否显示加载动画
     * @param context      上下文
     * @param callBack     回调
     */
    private static boolean checkNetwork(boolean loadingShare, Context context, HttpRequestHanderCallBack callBack) {
        if (HttpCheck.isNetworkAvailable(context)) {
            // 显示加载动画
            if (loadingShare) LoadingDialog.show(context);
            return true;
        } else callBack.onReqFailed(context, "网络不可用！");

        return false;
    }

    /**
     * 获取单例进行后续操作
     *
     * @return 单例
     */
    private static HttpRequest getInstance(Context context) {
        // Double-checked locking. The volatile field makes the second check see a fully built
        // instance.
        if (mInstance == null) {
            synchronized (HttpRequest.class) {
                if (mInstance == null)
                    mInstance = new HttpRequest(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    private HttpRequest(Context context) {
        // Each of connect, read and write has its own 30 s limit.
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();

        // 初始化Handler
        this.okHttpHandler = new Handler(context.getMainLooper());
    }

    /**
     * 异步的get请求
     *
     * @param host     ip与端口号
     * @param path     path
     * @param params   get附加参数
     * @param callBack 回调接口
     */
    private void requestGetByAsyn(String host, String path, Map<String, Object> params, HttpRequestCallBack callBack) {
        String tempUrl = String.format("%s%s?%s", host, path, getParamsString(params));
        Request request = addHeaders(CONTENT_TYPE_WWW_FORM).url(tempUrl).get().build();
        enqueue(request, callBack, false);
    }

    /**
     * 异步的post请求
     *
     * @param host     ip与端口号
     * @param path     path
     * @param params   post附加参数
     * @param callBack 回调接口
     */
    private void requestPostByAsyn(String host, String path, Map<String, Object> params, HttpRequestCallBack callBack) {
        RequestBody requestBody = RequestBody.create(MapTool.convertToJson(params), MEDIA_TYPE_JSON);

        String tempUrl = String.format("%s%s", host, path);
        Request request = addHeaders(CONTENT_TYPE_JSON).url(tempUrl).post(requestBody).build();
        enqueue(request, callBack, false);
    }

    /**
     * 异步的patch请求
     *
     * @param host     ip与端口号
     * @param path     path
     * @param params   patch附加参数
     * @param callBack 回调接口
     * @param useJson  true 使用json数据格式,否则使用表单提交格式
     */
    private void requestPatchByAsyn(String host, String path, Map<String, Object> params,
                                    HttpRequestCallBack callBack, boolean useJson) {
        if (useJson) { // 使用JSON数据格式
            RequestBody requestBody = RequestBody.create(MapTool.convertToJson(params), MEDIA_TYPE_JSON);
            String tempUrl = String.format("%s%s", host, path);
            Request request = addHeaders(CONTENT_TYPE_JSON).url(tempUrl).patch(requestBody).build();

            enqueue(request, callBack, false);
        } else { // 使用表单提交格式
            // Form variant: each entry becomes one text part. Maps and lists are sent as JSON
            // text, and numbers as their decimal strings.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            for (String key : params.keySet()) {
                String value = null;

                if (params.get(key) instanceof Map) {
                    value = MapTool.convertToJson((Map) params.get(key));
                } else if (params.get(key) instanceof List) {
                    value = MapTool.convertToJson((List) params.get(key));
                } else if (params.get(key) instanceof Integer) {
                    value = String.valueOf((Integer) params.get(key));
                } else if (params.get(key) instanceof Long) {
                    value = String.valueOf((Long) params.get(key));
                } else if (params.get(key) instanceof Double) {
                    value = String.valueOf((Double) params.get(key));
                } else if (params.get(key) instanceof Float) {
                    value = String.valueOf((Float) params.get(key));
                } else {
                    // Any other value (a String, Boolean, Short...) is sent as its text. A null
                    // value adds no part.
                    value = params.get(key) == null ? null : String.valueOf(params.get(key));
                }

                if (value != null)
                    builder.addFormDataPart(key, value);
            }

            // 构造RequestBody
            MultipartBody multipartBody = builder.build();

            String tempUrl = String.format("%s%s", host, path);
            Request request = addHeaders(CONTENT_TYPE_FROM_DATA).url(tempUrl).patch(multipartBody).build();
            enqueue(request, callBack, false);
        }
    }

    /**
     * 异步的download请求
     *
     * @param url      接口url
     * @param callBack 回调接口
     */
    private void requestDownloadByAsyn(String url, HttpRequestCallBack callBack) {
        Request request = addHeaders(CONTENT_TYPE_WWW_FORM).url(url).get().build();
        enqueue(request, callBack, true);
    }

    /**
     * 异步的upload请求
     *
     * @param url       接口url
     * @param files     上传文件
     * @param fieldName 文件字段名
     * @param params    提交字段参数
     * @param callBack  回调接口
     */
    private void requestUploadByAsyn(String url, List<File> files, String fieldName, Map<String, String> params, HttpRequestCallBack callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Params may be null here, but files may not.
        if (params != null) {
            // 遍历params添加参数
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, params.get(key));
            }
        }

        // 遍历files添加请求文件
        for (File f : files) {
            // Files that do not exist are skipped. Every file is sent under the same field name,
            // with its own file name.
            if (f.exists()) {
                RequestBody fileBody = RequestBody.create(MEDIA_TYPE_FILE, f);
                builder.addFormDataPart(fieldName, f.getName(), fileBody);
            }
        }

        MultipartBody multipartBody = builder.build();
        Request request = addHeaders(CONTENT_TYPE_FROM_DATA).url(url).post(multipartBody).build();
        enqueue(request, callBack, false);
    }

    /**
     * 异步的delete请求
     *
     * @param host     ip与端口号
     * @param path     path
     * @param callBack 回调接口
     */
    private void requestDeleteByAsyn(String host, String path, HttpRequestCallBack callBack) {
        String url = host + path;
        // DELETE sends no body, so the content-type header is empty.
        Request request = addHeaders("").url(url).delete().build();
        enqueue(request, callBack, false);
    }

    /**
     * 加载网络请求并执行回调
     *
     * @param request  请求体
     * @param callBack 回调
     * @param isFile   是否是文件
     */
    private void enqueue(Request request, final HttpRequestCallBack callBack, final boolean isFile) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure covers connection errors and timeouts. Non-2xx responses reach
                // successCallBack and fail there with the same message.
                failedCallBack(callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A connection that drops while the body is read fails like one that never
                // answered.
                try {
                    successCallBack(response, callBack, isFile);
                } catch (IOException e) {
                    failedCallBack(callBack);
                }
            }
        });
    }

    /**
     * 获取params参数字符串
     *
     * @param params get参数
     * @return string参数字符串
     */
    private String getParamsString(Map<String, Object> params) {
        StringBuilder paramBuilder = new StringBuilder();

        int count = 0;
        for (String key : params.keySet()) {
            // 加 & 分隔
            if (count > 0) paramBuilder.append("&");

            // 添加参数名字
            paramBuilder.append(key)
                    .append("=");

            // Strings and maps are URL-encoded with the platform default charset. Other values are
            // appended through their toString, unencoded.
            if (params.get(key) instanceof String) {
                String jsonString = (String) params.get(key);
                paramBuilder.append(URLEncoder.encode(jsonString));
            } else if (params.get(key) instanceof Map) {
                String jsonString = MapTool.convertToJson((Map) params.get(key));
                paramBuilder.append(URLEncoder.encode(jsonString));
            } else {
                paramBuilder.append(params.get(key));
            }

            count++;
        }

        return paramBuilder.toString();
    }

    private Request.Builder addHeaders(String contentType) {
        return new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "2")//手机平台
                .addHeader("phoneModel", Build.MODEL)//手机型号
                .addHeader("systemVersion", Build.VERSION.RELEASE)//手机系统版本号
                .addHeader("content-type", contentType);
    }

    /**
     * 失败回调
     */
    private void failedCallBack(final HttpRequestCallBack callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed("服务器无响应，请重试！");
                }
            }
        });
    }

    /**
     * 成功回调
     */
    private void successCallBack(final Response response, final HttpRequestCallBack callBack, boolean isFile) throws IOException {
        if (response.isSuccessful()) {
            if (isFile) {
                // File bytes are read and delivered on OkHttp's callback thread, not posted to the
                // main handler.
                callBack.onReqSuccess(null, response.body().bytes());
            } else {
                // The body is read fully here, off the main thread, before posting. A missing body
                // is delivered as null.
                final String finalBody = response.body() != null ? response.body().string() : null;
                okHttpHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onReqSuccess(finalBody, null);
                    }
                });
            }
        } else {
            response.close();
            failedCallBack(callBack);
        }
    }


    /**
     * 转化回调
     */
    protected static class ThisHttpRequestCallBack implements HttpRequestCallBack {

        private final HttpRequestHanderCallBack callBack;
        private final Boolean loadingShare;
        private final Context context;

        /**
         * 构造方法
         *
         * @param callBack     回调
         * @param loadingShare 是否显示加载动画
         * @param context      上下文
         */
        ThisHttpRequestCallBack(Context context, Boolean loadingShare, HttpRequestHanderCallBack callBack) {
            this.context = context;
            this.loadingShare = loadingShare;
            this.callBack = callBack;
        }

        @Override
        public void onReqSuccess(String body, byte[] bytes) {
            // A null body and null bytes call neither success method, but the dialog still closes.
            if (body != null) callBack.onReqSuccess(body);
            if (bytes != null) callBack.onReqSuccess(bytes);

            // The loading dialog closes only after the caller's callback has run.
            if (loadingShare) LoadingDialog.close();
        }

        @Override
        public void onReqFailed(String message) {
            // The request's original context is passed on, so the default handler can show its
            // toast.
            callBack.onReqFailed(context, message);

            if (loadingShare) LoadingDialog.close();
        }
    }
}
