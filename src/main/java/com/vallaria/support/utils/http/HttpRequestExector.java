package com.vallaria.support.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 执行发送Http请求类
 *
 */
public class HttpRequestExector {


    /**
     * context
     */
    private WeakReference<Context> mContext;

    /**
     * 请求url
     */
    private String mRequestUrl;

    /**
     * 参数
     */
    private Map<String, Object> mParamMap;

    /**
     * 参数
     */
    private String mJsonParam;

    /**
     * Listener
     */
    private HttpRequestListener mRequestListener;

    /**
     * 请求的方式
     */
    private String mRequestMethod;

    /**
     * headerData
     */
    private Map<String, String> mHeaderDatas;

    /**
     * 是否显示loading
     */
    private boolean mLoading = true;

    /**
     * 请求方式 GET
     */
    public static final String REQUEST_GET = "GET";
    /**
     * 请求方式 POST
     */
    public static final String REQUEST_POST = "POST";
    /**
     * 请求方式 PUT
     */
    public static final String REQUEST_PUT = "PUT";

    /** 默认核数.*/
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /** 核心线程数.*/
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**最大线程数.*/
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**保持时间.*/
    private static final int KEEP_ALIVE_SECONDS = 30;

    /**
     * Bounded at 128 and shared by every pool that execute creates. When it is full and a pool
     * already runs its maximum threads, ThreadPoolExecutor's default policy rejects the task with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // A single counter shared by all pools, so thread numbers keep rising across requests.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "HttpRequestAsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * 构造
     *
     * @param cxt          Context
     * @param requestUrl   requestUrl
     * @param paramMap     paramMap
     * @param requestListener requestListener
     */
    public HttpRequestExector(Context cxt, String requestUrl,
                              Map<String, Object> paramMap,
                              HttpRequestListener requestListener) {
        // Held weakly so a pending request does not keep the Context alive. get() may return null
        // by the time execute runs.
        mContext = new WeakReference<Context>(cxt);
        mRequestUrl = requestUrl;
        mParamMap = paramMap;
        mRequestListener = requestListener;
    }

    /**
     * 构造函数
     *
     * @param cxt        Context
     * @param requestUrl requestUrl
     * @param paramMap   paramMap
     * @param headerDatas   headerDatas
     * @param requestListener requestListener
     */
    public HttpRequestExector(Context cxt, String requestUrl,
                              Map<String, Object> paramMap, Map<String, String> headerDatas,
                              HttpRequestListener requestListener) {
        mContext = new WeakReference<Context>(cxt);
        mRequestUrl = requestUrl;
        mHeaderDatas = headerDatas;
        mParamMap = paramMap;
        mRequestListener = requestListener;
    }

    /**
     * 构造函数
     *
     * @param cxt          Context
     * @param requestUrl   requestUrl
     * @param requestListener requestListener
     */
    public HttpRequestExector(Context cxt, String requestUrl,
                              HttpRequestListener requestListener) {
        mContext = new WeakReference<Context>(cxt);
        mRequestUrl = requestUrl;
        mRequestListener = requestListener;
    }

    /**
     * 构造函数
     *
     * @param cxt          Context
     * @param requestUrl   requestUrl
     * @param paramJson    paramJson
     * @param requestListener requestListener
     */
    public HttpRequestExector(Context cxt, String requestUrl,
                              String paramJson, HttpRequestListener requestListener) {
        mContext = new WeakReference<Context>(cxt);
        mRequestUrl = requestUrl;
        mJsonParam = paramJson;
        mRequestListener = requestListener;
    }

    /**
     * 构造函数
     *
     * @param cxt             Context
     * @param requestUrl      requestUrl
     * @param paramJson       paramJson
     * @param headerDatas        headerDatas
     * @param requestListener requestListener
     */
    public HttpRequestExector(Context cxt, String requestUrl,
                              String paramJson, Map<String, String> headerDatas,
                              HttpRequestListener requestListener) {
        mContext = new WeakReference<Context>(cxt);
        mHeaderDatas = headerDatas;
        mRequestUrl = requestUrl;
        mJsonParam = paramJson;
        mRequestListener = requestListener;
    }

    /**
     * 执行请求
     */
    public void execute() {
        HttpRequestAsyncTask httpRequestAsyncTask = null;
        try {

            //用配置的base_url替换默认的请求地址
            if(hackUrl == null){
                hackUrl = ResourceUtil.findStringByName(mContext.get(),"base_url");
                hackUrl = TextUtils.isEmpty(hackUrl) ? MetadataUtil.getStringMeta(mContext.get(),"base_url") : hackUrl;
            }

            if(!StringUtil.isEmpty(hackUrl)){
                // The slash is stored back into the cache, so it is added at most once. It keeps
                // the separator between the new base and the rest of the replaced path.
                if(!hackUrl.endsWith("/")){
                    hackUrl +="/";
                }
                // Only URLs starting with the default prefix are rewritten; others pass through
                // unchanged. Any failure in this block leaves mRequestUrl as given.
                mRequestUrl = mRequestUrl.replace("https://api.example/",hackUrl);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }


        // A param map takes precedence. Otherwise the JSON string is sent, which is null for the
        // constructor that takes neither.
        if (mParamMap != null) {
            httpRequestAsyncTask = new HttpRequestAsyncTask(mContext.get(),
                    mRequestUrl, mParamMap, mHeaderDatas, mRequestListener);
        } else {
            httpRequestAsyncTask = new HttpRequestAsyncTask(mContext.get(),
                    mRequestUrl, mJsonParam, mHeaderDatas, mRequestListener);
        }


        httpRequestAsyncTask.setShowLoading(mLoading);
        // Core size is CPU count minus one, clamped to 2..4: 8 CPUs gives 4 and 2 CPUs gives 2.
        // Maximum is 2×CPU+1, so 17 for 8 CPUs. A new pool is built on every call, so its core
        // threads also end after KEEP_ALIVE_SECONDS idle.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // mRequestMethod is null unless setRequestMethod was called. It is handed to the task as
        // its only argument.
        httpRequestAsyncTask.executeOnExecutor(threadPoolExecutor, mRequestMethod);
    }

    /**
     * requestMethod
     * @param method method
     * @return HttpRequestExector
     */
    public HttpRequestExector setRequestMethod(String method) {
        mRequestMethod = method;
        return this;
    }

    /**
     * loading
     * @param loading loading
     * @return HttpRequestExector
     */
    public HttpRequestExector showLoading(boolean loading) {
        // Defaults to true. It must be set before execute, which copies it to the task.
        mLoading = loading;
        return this;
    }

    /**
     * Once set to a non-empty value, it ends with a trailing slash.
     */
    private static String hackUrl = null;
}
