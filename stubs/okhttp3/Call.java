// Stand-in for OkHttp: one request sent with java.net.HttpURLConnection to the server TTNetInit names.
package okhttp3;

import com.bytedance.ttnet.TTNetInit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Call {
    private final OkHttpClient mClient;
    private final Request mRequest;
    private volatile boolean mCanceled;
    private volatile HttpURLConnection mConnection;

    Call(OkHttpClient client, Request request) {
        mClient = client;
        mRequest = request;
    }

    /**
     * Sends the request and returns once the headers are in; the body is read from the reply's
     * stream. A status other than 2xx is a reply too.
     */
    public Response execute() throws IOException {
        if (mCanceled) {
            throw new IOException("Canceled");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(TTNetInit.rewriteUrl(mRequest.url())).openConnection();
        mConnection = connection;
        connection.setConnectTimeout((int) mClient.mConnectTimeoutMillis);
        connection.setReadTimeout((int) mClient.mReadTimeoutMillis);
        connection.setUseCaches(mRequest.header("Cache-Control") == null);
        for (String[] header : mRequest.headers()) {
            connection.addRequestProperty(header[0], header[1]);
        }
        try {
            int code = connection.getResponseCode();
            InputStream in;
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            if (in == null) {
                in = new ByteArrayInputStream(new byte[0]);
            }
            if (mCanceled) {
                in.close();
                throw new IOException("Canceled");
            }
            return new Response(mRequest, code, connection.getResponseMessage(), connection.getHeaderFields(),
                    new ResponseBody(in, connection.getContentLengthLong()));
        } catch (IOException e) {
            connection.disconnect();
            throw mCanceled ? new IOException("Canceled", e) : e;
        }
    }

    /**
     * Sends the request on a background thread and tells the callback there.
     */
    public void enqueue(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = execute();
                } catch (IOException e) {
                    callback.onFailure(Call.this, e);
                    return;
                }
                try {
                    callback.onResponse(Call.this, response);
                } catch (IOException e) {
                    callback.onFailure(Call.this, e);
                }
            }
        }, "okhttp-call").start();
    }

    /**
     * Stops the request; a body being read fails.
     */
    public void cancel() {
        mCanceled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
