// Stand-in for OkHttp: the result of an enqueued call, told on the call's thread.
package okhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
