package com.ss.android.common.util;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.httplegacy.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetUtils {
    private static final int ERROR_NO_CONNECTION = 12;
    private static final int ERROR_CONNECT_TIMEOUT = 13;
    private static final int ERROR_NETWORK_TIMEOUT = 14;
    private static final int ERROR_NETWORK_ERROR = 15;
    private static final int ERROR_SERVER_ERROR = 16;
    private static final int ERROR_API_ERROR = 17;
    private static final int ERROR_UNKNOWN = 18;
    private static final int ERROR_SERVICE_UNAVAILABLE = 19;

    public static int checkApiException(Context context, Throwable t) {
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            return ERROR_NO_CONNECTION;
        }
        if (t instanceof HttpResponseException) {
            return ((HttpResponseException) t).getStatusCode() == 503 ? ERROR_SERVICE_UNAVAILABLE : ERROR_SERVER_ERROR;
        }
        return checkIoException(t);
    }

    public static int checkHttpRequestException(Throwable t, String[] detail) {
        if (t instanceof HttpResponseException) {
            if (detail != null && detail.length > 0) {
                detail[0] = t.getMessage();
            }
            return ((HttpResponseException) t).getStatusCode();
        }
        if (t instanceof UnknownHostException && detail != null && detail.length > 0) {
            detail[0] = t.getMessage();
        }
        return checkIoException(t);
    }

    private static int checkIoException(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            String msg = t.getMessage();
            return msg != null && msg.contains("connect") ? ERROR_CONNECT_TIMEOUT : ERROR_NETWORK_TIMEOUT;
        }
        if (t instanceof IOException) {
            return ERROR_NETWORK_ERROR;
        }
        if (t instanceof org.json.JSONException) {
            return ERROR_API_ERROR;
        }
        return ERROR_UNKNOWN;
    }

    public static int getApiErrorStringRes(int error) {
        switch (error) {
            case ERROR_NO_CONNECTION:
                return R.string.ss_error_no_connections;
            case ERROR_CONNECT_TIMEOUT:
                return R.string.ss_error_connect_timeout;
            case ERROR_NETWORK_TIMEOUT:
                return R.string.ss_error_network_timeout;
            case ERROR_NETWORK_ERROR:
                return R.string.ss_error_network_error;
            case ERROR_SERVER_ERROR:
                return R.string.ss_error_server_error;
            case ERROR_API_ERROR:
                return R.string.ss_error_api_error;
            case ERROR_SERVICE_UNAVAILABLE:
                return R.string.ss_error_service_unavailable;
            default:
                return R.string.ss_error_unknown;
        }
    }
}
