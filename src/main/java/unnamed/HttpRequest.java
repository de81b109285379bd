/*
 * Sends a GET request to a URL through HttpHandle, reporting to the caller's HttpCallback. Each
 * call to execute creates a new handle and passes it the header map, the parameter map when it is
 * not empty, and both 10000 timeout values, then calls its no-argument method.
 */
package unnamed;

import android.content.Context;

import com.brinedor.comlib.http.HttpHandle;

import java.util.HashMap;
import java.util.Map;

public  class HttpRequest {

    private int connectTimeout = 10000;
    private int readTimeout = 10000;

    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> params  = new HashMap<String, String>();

    private HttpHandle httpHandle;

    public HttpRequest() {
    }

    public void execute(Context context, String url, HttpCallback callback){

        httpHandle = new HttpHandle(context, url, HttpHandle.HttpType.GET, callback);
        httpHandle.a(headers);
        // Parameters are passed only when at least one exists.
        if (params != null && params.size() > 0) {
            httpHandle.b(params);
        }
        httpHandle.a(readTimeout);
        httpHandle.b(connectTimeout);
        httpHandle.a();
    }

}
