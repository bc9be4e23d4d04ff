/*
 * Fetches image bytes for the Fresco pipeline, choosing for each request between a TTNet Retrofit
 * call and an OkHttp call, based on a static switch and the TTNet config. Each path stamps timing
 * fields on a TTFetchState and may ask for a byte range to resume a partly cached image. It then
 * streams the body into the pipeline callback and registers a cancellation hook on the producer
 * context. Both paths end in the same reporting: the static FetchListener gets the cost, queue
 * start, URL and remote IP, and ImageLoadMonitor gets the result when the caller context gives
 * source type 0 or 1. buildExtraMap turns the timing fields into strings once recordFetchEnd has
 * stamped the end time.
 */
package com.ss.android.image.network;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.connectionclass.BandwidthSampler;
import com.bytedance.frameworks.baselib.network.http.BaseRequestInfo;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.executor.NetworkExecutor;
import com.bytedance.frameworks.baselib.network.http.parser.StreamUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.ExtendedCallback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.Releasable;
import com.bytedance.retrofit2.SsError;
import com.bytedance.retrofit2.ValueProvider;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ttnet.NetworkApi;
import com.bytedance.ttnet.config.TTNetConfig;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.bytedance.ttnet.http.RequestContext;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.facebook.common.logging.FLog;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.TTDiskCacheProducer;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.ImageCallerContext;
import com.ss.android.image.ImageLoadMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Requests are enqueued asynchronously on the network clients; the executor is used only to move
 * cancellation off the main thread.
 */
public class TTNetImageFetcher extends BaseNetworkFetcher<TTNetImageFetcher.TTFetchState> {
    /**
     * Static, so one listener is shared by every fetcher instance; when it is null no success or
     * failure reports go out, but ImageLoadMonitor reporting still happens.
     */
    private static FetchListener listener;
    private Executor executor;
    /**
     * When true, every fetch takes the OkHttp path whatever the TTNet config says.
     */
    private static boolean ttNetDisabled;

    /**
     * Fresco creates one state per request; the state reads its range offset from the consumer
     * when it is built.
     */
    @Override
    public TTFetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return newFetchState(consumer, context);
    }

    @Override
    public void fetch(TTFetchState fetchState, Callback callback) {
        fetchImage(fetchState, callback);
    }

    @Override
    public Map getExtraMap(TTFetchState fetchState, int byteSize) {
        return buildExtraMap(fetchState, byteSize);
    }

    /**
     * recordFetchEnd is the only place fetchEndMs is set, so the listener costs and the extra map
     * use whatever end time it has stamped.
     */
    @Override
    public void onFetchCompletion(TTFetchState fetchState, int byteSize) {
        recordFetchEnd(fetchState, byteSize);
    }

    public static void setListener(FetchListener lis) {
        listener = lis;
    }

    /**
     * The default constructor uses a NetworkExecutor for the cancellation work.
     */
    public TTNetImageFetcher() {
        this(new NetworkExecutor());
    }

    public TTNetImageFetcher(Executor executor) {
        this.executor = executor;
    }

    public TTFetchState newFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new TTFetchState(consumer, context);
    }


    /**
     * A null state returns without touching the callback, so the pipeline gets neither a response
     * nor a failure for it.
     */
    public void fetchImage(TTFetchState fetchState, Callback callback) {
        if (fetchState == null)
            return;

        // The TTNet config is read on every fetch, so changing it switches the transport for later
        // requests without rebuilding the fetcher.
        if (ttNetDisabled || !TTNetConfig.getInstance(FrescoUtils.getContext()).isTTNetEnabled()) {
            fetchWithOkHttp(fetchState, callback);
        } else {
            fetchWithTTNet(fetchState, callback);
        }
    }


    public void recordFetchEnd(TTFetchState fetchState, int byteSize) {
        // Uses elapsedRealtime like the other timestamps, so the differences are not affected by
        // wall clock changes.
        fetchState.fetchEndMs = SystemClock.elapsedRealtime();
    }

    /**
     * All values are differences of elapsedRealtime stamps: with queueStartMs 100, fetchStartMs
     * 150 and fetchEndMs 400, queue_time is 50, fetch_time is 250 and total_time is 300.
     */
    public Map<String, String> buildExtraMap(TTFetchState state, int byteSize) {
        Map<String, String> map = new HashMap<>(4);
        map.put("queue_time", Long.toString(state.fetchStartMs - state.queueStartMs));
        map.put("fetch_time", Long.toString(state.fetchEndMs - state.fetchStartMs));
        map.put("total_time", Long.toString(state.fetchEndMs - state.queueStartMs));
        map.put("image_size", Integer.toString(byteSize));
        return map;
    }

    private void fetchWithTTNet(final TTFetchState fetchState, final Callback callback) {
        // queueStartMs is stamped before the URL checks, so it is set even when the method returns
        // early on a null or empty URL without calling the callback.
        fetchState.queueStartMs = SystemClock.elapsedRealtime();
        Uri uri = fetchState.getUri();
        if (uri == null)
            return;

        final String url = uri.toString();
        if (StringUtils.isEmpty(url))
            return;

        try {
            final Map<String, String> queries = new LinkedHashMap<>();
            // UrlUtils.parseUrl returns the host and path pair, and queries is passed in to be
            // filled; a null pair becomes an IOException, so the outer catch reports it through
            // callback.onFailure.
            Pair<String, String> pair = UrlUtils.parseUrl(url, queries);
            if (pair == null)
                throw new IOException("Unable to parse url " + url);

            String host = pair.first;
            String urlPath = pair.second;

            // A Retrofit service is built for each host; if it is null no call is made and the
            // callback is not invoked.
            NetworkApi ttNetRequest = RetrofitUtils.createService(host, NetworkApi.class);

            List<Header> headers = null;
            // Resumes a partial download: with rangeOffset 5000 the header is Range: bytes=5000-,
            // asking for everything from byte 5000 on. With no offset the headers list stays null.
            if (fetchState.rangeOffset > 0) {
                headers = new LinkedList<>();
                headers.add(new Header("Range", "bytes=" + fetchState.rangeOffset + "-"));
            }


            // Handed to the call and later read by fillRemoteIp as a fallback source of the remote
            // IP.
            final RequestContext requestContext = new RequestContext();

            if (Logger.debug()) {
                Logger.d("FrescoTTNetFetcher", "request image url = " + url);
            }

            if (ttNetRequest != null) {
                final Call<TypedInput> ttNetCall = ttNetRequest.downloadFile(false, -1, urlPath, queries, headers, requestContext);

                // Cancellation from the pipeline cancels the network call; when the request comes
                // on the main thread, the cancel is handed to the executor so it does not run on
                // the main looper.
                fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
                    public void onCancellationRequested() {
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            ttNetCall.cancel();
                        } else {
                            executor.execute(new Runnable() {
                                public void run() {
                                    ttNetCall.cancel();
                                }
                            });
                        }
                    }
                });

                boolean isLocalTest = false;
                // When the sample filter accepts this URL, bandwidth sampling runs for the call;
                // onAsyncResponse and onFailure stop it again when finalIsLocalTest is set.
                NetworkParams.SampleFilter config = NetworkParams.getSampleFilter();
                boolean needTest = config != null && config.shouldSample(url);
                if (needTest) {
                    isLocalTest = true;
                    BandwidthSampler.getInstance().startSampling();
                }

                // Copied into a final local so the anonymous callback can read it.
                final boolean finalIsLocalTest = isLocalTest;
                ttNetCall.enqueue(new ExtendedCallback<TypedInput>() {

                    // Filled from the response's extra info, or in handleFailure from the call
                    // itself, and passed to the listener.
                    HttpRequestInfo responseInfo = null;
                    //connect成功的时间。 为了方便计算，超时/异常时也填写该值
                    long responseTimeMs = -1;

                    // All response handling happens here; onResponse and onError are left empty.
                    @Override
                    public void onAsyncResponse(Call<TypedInput> call, SsResponse<TypedInput> response) {
                        InputStream is = null;
                        try {
                            responseTimeMs = System.currentTimeMillis();
                            if (response == null)
                                return;

                            Object info = response.raw().getExtraInfo();
                            if (info instanceof HttpRequestInfo)
                                responseInfo = (HttpRequestInfo) info;

                            // fetchStartMs marks when the response arrived, so queue_time covers
                            // connecting and waiting, and fetch_time covers reading the body.
                            fetchState.fetchStartMs = SystemClock.elapsedRealtime();
                            TypedInput body = response.body();
                            // An unsuccessful status becomes an IOException, so the catch below
                            // routes it through handleFailure together with the response.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected HTTP code " + response.code());
                            }

                            is = body.in();
                            // A length of 0 is passed on when the length is unknown, or when an
                            // offset was requested but the reply is not a 206 partial response.
                            long contentLength = body.length();
                            //check the returned status code and content length
                            if (contentLength < 0 || (fetchState.rangeOffset > 0 && response.code() != 206)) {
                                contentLength = 0;
                            }

                            // The body has to be consumed inside this call, because the finally
                            // block closes the stream and cancels the call as soon as the method
                            // ends.
                            callback.onResponse(is, (int) contentLength);

                            // Records the adjusted length, so the listener sees 0 for an unknown
                            // length or a range that was not honoured.
                            JSONObject extString = new JSONObject();
                            extString.put("image_size", contentLength);

                            try {
                                // Release errors are printed and ignored, so they cannot turn a
                                // delivered image into a failure.
                                if (call instanceof Releasable) {
                                    ((Releasable) call).release();
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }

                            // responseBackTime is the wall clock time captured on entry, and
                            // completeReadTime is the time after the callback returned.
                            if (responseInfo != null) {
                                responseInfo.responseBackTime = responseTimeMs;
                                responseInfo.completeReadTime = System.currentTimeMillis();
                                fillRemoteIp(responseInfo, response.headers(), requestContext, null);
                            }
                            if (listener != null) {
                                // The cost is fetchEndMs minus queueStartMs, using whatever
                                // recordFetchEnd has stamped by this point.
                                listener.onSuccess(fetchState.fetchEndMs - fetchState.queueStartMs, fetchState.queueStartMs, response.raw().getUrl(), responseInfo, null, extString);
                            }

                            reportFetchResult(fetchState, true, fetchState.fetchEndMs - fetchState.queueStartMs);
                        } catch (Exception e) {
                            // Any exception after the request, including the unsuccessful status
                            // above, goes to handleFailure with the response, so its headers can
                            // supply the remote IP.
                            handleFailure(response, e);
                        } finally {
                            // Runs on every exit from onAsyncResponse, including the early return
                            // for a null response.
                            if (finalIsLocalTest) {
                                BandwidthSampler.getInstance().stopSampling();
                            }
                            try {
                                StreamUtils.closeQuietly(is);
                                if (call != null) {
                                    call.cancel();
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call<TypedInput> call, SsResponse<TypedInput> response) {

                    }

                    // Connection-level failures arrive here without a response; a Throwable that
                    // is not an Exception is wrapped, keeping its message and cause.
                    @Override
                    public void onFailure(Call<TypedInput> call, Throwable e) {
                        //连接失败，也记录时间
                        responseTimeMs = System.currentTimeMillis();
                        if (finalIsLocalTest) {
                            BandwidthSampler.getInstance().stopSampling();
                        }

                        handleFailure(null, e instanceof Exception ? (Exception) e : new Exception(e.getMessage(), e.getCause()));
                    }

                    @Override
                    public void onError(SsError error) {

                    }

                    // Always tells the pipeline callback first; listener and monitor reporting is
                    // then skipped for a 304 and for the cancelled or no-network IOException
                    // messages checked below.
                    private void handleFailure(SsResponse response, Exception e) {
                        if (e == null)
                            return;

                        try {
                            callback.onFailure(e);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                        if (e instanceof HttpResponseException) {
                            HttpResponseException responseException = (HttpResponseException) e;
                            if (responseException != null && responseException.getStatusCode() == 304) {
                                return;
                            }
                        }

                        // The matching is exact and case sensitive, which is why request canceled
                        // and Canceled are checked separately.
                        if (e instanceof IOException && "request canceled".equals(e.getMessage()))
                            return;


                        if (e instanceof IOException && "Canceled".equals(e.getMessage()))
                            return;

                        if (e instanceof IOException && "network not available".equals(e.getMessage()))
                            return;

                        try {
                            // With no response info yet, the call itself may expose the request
                            // info as its ValueProvider value.
                            if (responseInfo == null && ttNetCall instanceof ValueProvider) {
                                Object info = ((ValueProvider) ttNetCall).getValue();
                                if (info instanceof HttpRequestInfo)
                                    responseInfo = (HttpRequestInfo) info;
                            }

                            if (ttNetCall instanceof Releasable) {
                                ((Releasable) ttNetCall).release();
                            }

                            // Headers come from the response when there is one; otherwise the IP
                            // falls back to the request context or the exception message.
                            fillRemoteIp(responseInfo, response != null ? response.headers() : null, requestContext, e);
                            if (responseInfo != null) {
                                responseInfo.completeReadTime = System.currentTimeMillis();
                                // Keeps a responseBackTime already set by onAsyncResponse, and
                                // otherwise uses the time captured on failure.
                                if (responseInfo.responseBackTime <= 0) {
                                    responseInfo.responseBackTime = responseTimeMs;
                                }
                                
                                if (responseInfo.extraInfo != null) {
                                    try {
                                        // The exception message is stored under the key ex in the
                                        // request info's extra info.
                                        responseInfo.extraInfo.put("ex", e.getMessage());
                                    } catch (Throwable tt) {
                                        tt.printStackTrace();
                                    }
                                }
                            }

                            notifyTTNetError(response, fetchState, e, responseInfo);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Sets info.remoteIp only when it is empty, trying sources in order: the x-snssdk.remoteaddr
     * response header (name matched case-insensitively, the last matching header wins), then the
     * request context, then the exception message. Errors are printed and swallowed.
     */
    private static void fillRemoteIp(BaseRequestInfo info, List<Header> headers, RequestContext requestContext, Exception e) {
        if (info == null) {
            return;
        }
        try {
            if (!StringUtils.isEmpty(info.remoteIp)) {
                return;
            }
            String remoteIp = null;
            if (headers != null && headers.size() > 0) {
                for (Header header : headers) {
                    if ("x-snssdk.remoteaddr".equalsIgnoreCase(header.getName())) {
                        remoteIp = header.getValue();
                    }
                }
            }
            if (StringUtils.isEmpty(remoteIp) && requestContext != null) {
                remoteIp = requestContext.remoteIp;
            }

            if (StringUtils.isEmpty(remoteIp)) {
                remoteIp = extractRemoteIp(e);
            }

            if (StringUtils.isEmpty(remoteIp)) {
                return;
            }
            // The nested request context, when present, receives the same IP so both copies agree.
            if (info != null) {
                info.remoteIp = remoteIp;
                if (info.requestContext != null) {
                    info.requestContext.remoteIp = remoteIp;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reports a TTNet failure to the monitor and the listener only; the pipeline callback was
     * already told in handleFailure.
     */
    private void notifyTTNetError(SsResponse response, TTFetchState state, Throwable e, HttpRequestInfo remoteInfo) {
        if (state != null) {
            try {
                long queueStart = state.queueStartMs;
                long fetchCostMs = state.fetchEndMs - state.queueStartMs;

                // An unstamped fetchEndMs is 0, which makes the difference negative, so the cost
                // falls back to now minus the queue start: with queueStartMs 1000 and now 1800 the
                // cost is 800.
                if (fetchCostMs <= 0) {
                    fetchCostMs = SystemClock.elapsedRealtime() - state.queueStartMs;
                }
                // url starts as null, so it is always taken from the raw response when there is
                // one, and otherwise from the state's URI.
                String url = null;
                if (StringUtils.isEmpty(url)) {
                    url = response != null ? response.raw().getUrl() : state.getUri().toString();
                }

                if (Logger.debug() && e != null) {
                    Logger.d("FrescoTTNetFetcher", "exception for ttnet response url = " + url + " exception = " + e.toString());
                }

                reportFetchResult(state, false, fetchCostMs);

                if (listener != null) {
                    listener.onFailure(fetchCostMs, queueStart, url, remoteInfo, e, null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * queueStartMs is stamped before the request is built, as on the TTNet path.
     */
    private void fetchWithOkHttp(final TTFetchState fetchState, final Callback callback) {
        fetchState.queueStartMs = SystemClock.elapsedRealtime();
        Uri uri = fetchState.getUri();
        final Request.Builder requestBuilder = new Request.Builder();
        if (fetchState.rangeOffset > 0) {
            requestBuilder.addHeader("Range", "bytes=" + fetchState.rangeOffset + "-");
        }


        // NetworkParams.filterUrl may rewrite the URL; an empty result falls back to the original
        // URI string.
        String tempUrl = NetworkParams.filterUrl(uri.toString());
        String url;
        if (StringUtils.isEmpty(tempUrl)) {
            url = uri.toString();
        } else {
            url = tempUrl;
        }

        // no-store keeps OkHttp from writing image responses to its own cache.
        CacheControl requestConfig = new CacheControl.Builder()
                .noStore()
                .build();

        Request request = requestBuilder.cacheControl(requestConfig).url(url).get().build();
        fetchWithOkHttpCall(fetchState, callback, request);
    }

    /**
     * Protected so subclasses can send a prebuilt request; it registers cancellation and sampling
     * the same way as the TTNet path before enqueueing.
     */
    protected void fetchWithOkHttpCall(final TTFetchState fetchState, final Callback callback, final Request request) {
        final okhttp3.Call okHttpCall = ImageOkHttpClient.getInstance().newCall(request);
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    okHttpCall.cancel();
                } else {
                    executor.execute(new Runnable() {
                        public void run() {
                            okHttpCall.cancel();
                        }
                    });
                }
            }
        });

        boolean isLocalTest = false;
        NetworkParams.SampleFilter config = NetworkParams.getSampleFilter();
        boolean needTest = config != null && config.shouldSample(request.url().toString());
        if (needTest) {
            isLocalTest = true;
            BandwidthSampler.getInstance().startSampling();
        }
        final boolean finalIsLocalTest = isLocalTest;

        okHttpCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                ResponseBody body = null;
                try {
                    String remoteIp = null;
                    try {
                        // The remote IP header is read in its own try, so a failure there does not
                        // abort the response.
                        if (response != null) {
                            remoteIp = response.header("x-snssdk.remoteaddr");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fetchState.fetchStartMs = SystemClock.elapsedRealtime();
                    body = response.body();
                    // An unsuccessful status is reported and returns; the finally block still
                    // stops sampling and closes the body.
                    if (!response.isSuccessful()) {
                        notifyOkHttpError(response, fetchState, call, new IOException("Unexpected HTTP code " + response), callback);
                        return;
                    }

                    // The same length rule as on the TTNet path: unknown length, or a requested
                    // range without a 206, gives 0.
                    long contentLength = body.contentLength();

                    //check the returned status code and content length
                    if (contentLength < 0 || (fetchState.rangeOffset > 0 && response.code() != 206)) {
                        contentLength = 0;
                    }

                    // The stream has to be read fully within this call, because the finally block
                    // closes the body.
                    callback.onResponse(body.byteStream(), (int) contentLength);
                    JSONObject extString = new JSONObject();
                    extString.put("image_size", contentLength);

                    // A fresh HttpRequestInfo carries only the remote IP, which may be null.
                    HttpRequestInfo remoteInfo = new HttpRequestInfo();
                    remoteInfo.remoteIp = remoteIp;
                    if (listener != null) {
                        listener.onSuccess(fetchState.fetchEndMs - fetchState.queueStartMs, fetchState.queueStartMs, request.url().toString(), remoteInfo, null, extString);
                    }
                    reportFetchResult(fetchState, true, fetchState.fetchEndMs - fetchState.queueStartMs);


                } catch (Exception e) {
                    // Any exception in this block, including one thrown by the pipeline callback
                    // or the listener, is reported with the response and call.
                    notifyOkHttpError(response, fetchState, call, e, callback);
                } finally {
                    if (finalIsLocalTest) {
                        BandwidthSampler.getInstance().stopSampling();
                    }
                    if (body != null) {
                        try {
                            body.close();
                        } catch (Exception e) {
                            FLog.w("OkHttpNetworkFetchProducer",
                                    "Exception when closing response body",
                                    e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException iox) {
                if (finalIsLocalTest) {
                    BandwidthSampler.getInstance().stopSampling();
                }
                notifyOkHttpError(null, fetchState, call, iox, callback);
            }
        });
    }

    /**
     * Unlike the TTNet path, this notifies the listener and monitor for every failure,
     * cancellations included.
     */
    private void notifyOkHttpError(Response response, TTFetchState state, okhttp3.Call call, Exception iox, Callback callback) {
        try {
            callback.onFailure(iox);
            if (state != null) {
                String remoteIp = null;
                String requestUrl = null;
                try {
                    if (response != null) {
                        remoteIp = response.header("x-snssdk.remoteaddr");
                        // The reported URL is the final request URL from the response when one is
                        // available.
                        requestUrl = response.request().url().toString();
                    }
                } catch (Exception e) {
                }

                if (StringUtils.isEmpty(remoteIp)) {
                    remoteIp = extractRemoteIp(iox);
                }
                long queueStart = state.queueStartMs;

                long fetchCostMs = state.fetchEndMs - state.queueStartMs;

                if (fetchCostMs <= 0) {
                    fetchCostMs = SystemClock.elapsedRealtime() - state.queueStartMs;
                }
                String url = null;
                if (StringUtils.isEmpty(requestUrl)) {
                    url = state.getUri().toString();
                } else {
                    url = requestUrl;
                }

                if (Logger.debug() && iox != null) {
                    Logger.d("FrescoTTNetFetcher", "exception for ok3 response url = " + url + " exception = " + iox.toString());
                }

                // A fresh info object carrying only the header or exception-derived IP, which may
                // be empty.
                HttpRequestInfo remoteInfo = new HttpRequestInfo();
                remoteInfo.remoteIp = remoteIp;
                if (listener != null) {
                    listener.onFailure(fetchCostMs, queueStart, url, remoteInfo, iox, null);
                }
                reportFetchResult(state, false, fetchCostMs);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Treats the message as pipe-separated and returns the first part when there are at least two:
     * a message x|y|z gives x. A message without a pipe gives the empty string, and a null message
     * throws inside the try, which is printed and also yields the empty string.
     */
    private static String extractRemoteIp(Throwable e) {
        if (e == null)
            return "";

        try {
            String exception = e.getMessage();
            String[] strs = exception.split("\\|");
            if (strs != null && strs.length >= 2) {
                if (Logger.debug()) {
                    Logger.d("OkHttpNetworkFetchProducer", "getHostAddress remoteIp = " + strs[0]);
                }
                return strs[0];
            }
        } catch (Throwable tt) {
            tt.printStackTrace();
        }
        return "";
    }

    /**
     * Returns -1 unless the caller context is an ImageCallerContext and the state has a URI; in
     * that case the caller context decides the type from the URI string.
     */
    private int getSourceType(TTFetchState state) {
        if (state == null
                || state.getContext() == null
                || state.getContext().getCallerContext() == null) {
            return -1;
        }
        Object callerContextObj = state.getContext().getCallerContext();
        if (callerContextObj instanceof ImageCallerContext) {
            Uri uri = state.getUri();
            if (uri == null) {
                return -1;
            }
            ImageCallerContext imageCallerContext = (ImageCallerContext) callerContextObj;
            return imageCallerContext.getSourceType(uri.toString());

        } else {
            return -1;
        }
    }

    /**
     * Only source types 1 and 0 are reported, with the last flag true for 1 and false for 0; -1 or
     * any other value sends nothing.
     */
    private void reportFetchResult(TTFetchState state, boolean success, long costTimeMs) {
        if (getSourceType(state) == 1) {
            ImageLoadMonitor.getInstance().reportFetch(state.getUri().toString(), success, costTimeMs, true);
        } else if (getSourceType(state) == 0) {
            ImageLoadMonitor.getInstance().reportFetch(state.getUri().toString(), success, costTimeMs, false);
        }
    }

    /**
     * Both methods get the cost in milliseconds and the elapsedRealtime queue start; in this class
     * onSuccess always gets a null Throwable and onFailure a null extString.
     */
    public interface FetchListener {
        void onFailure(long costMs, long queueStartMs, String url, HttpRequestInfo remoteInfo, Throwable e, JSONObject extString);

        void onSuccess(long costMs, long queueStartMs, String url, HttpRequestInfo remoteInfo, Throwable e, JSONObject extString);
    }

    /**
     * The timestamps come from SystemClock.elapsedRealtime and stay 0 until set.
     */
    public static class TTFetchState extends FetchState {
        public long queueStartMs;
        public long fetchStartMs;
        public long fetchEndMs;
        /**
         * The number of bytes already held by a disk cache consumer's temp image; a positive value
         * makes both paths send a Range header.
         */
        public long rangeOffset;

        public TTFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
            super(consumer, producerContext);
            // Only a TTDiskCacheProducer.DiskCacheConsumer with a temp image sets an offset; any
            // other consumer leaves it at 0, and the full image is requested.
            if (consumer instanceof TTDiskCacheProducer.DiskCacheConsumer) {
                TTDiskCacheProducer.DiskCacheConsumer diskConsumer = (TTDiskCacheProducer.DiskCacheConsumer) consumer;
                if (diskConsumer.getTempEncodedImage() != null) {
                    rangeOffset = diskConsumer.getTempEncodedImage().getSize();
                }
            }
        }
    }
}
