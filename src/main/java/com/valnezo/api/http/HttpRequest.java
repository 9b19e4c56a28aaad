/*
 * Is the task unit that HttpExecutor's pool runs: run builds the URL from the params, lets the
 * subclass configure the connection, and reports the parsed body or an error to the callback.
 */
package com.valnezo.api.http;

import com.valnezo.concurrent.TaskCallback;
import com.valnezo.util.QueryBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A minimal HTTP request that hands its parsed response to a callback.
 */
public abstract class HttpRequest<C> implements Runnable {
    private final String url;
    private final Map<String, String> params;
    private final HttpCallback<C> callback;
    private final ResponseParser<C> parser;

    /**
     * Package-private, so requests are built only through HttpExecutor's factories or other
     * classes in this package.
     */
    HttpRequest(String url, Map<String, String> params, HttpCallback<C> callback,
                ResponseParser<C> parser) {
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.parser = parser;
    }

    abstract void configure(HttpURLConnection conn) throws IOException;

    @Override
    public void run() {
        try {
            String path = url;
            // With null params the url is used as given; otherwise each entry is added through
            // QueryBuilder after a "?".
            if (params != null) {
                QueryBuilder q = new QueryBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    q.add(param.getKey(), param.getValue());
                }
                path += "?" + q.toString();
            }
            HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
            // configure runs before getResponseCode, which sends the request, so headers and POST
            // bodies are in place by then.
            configure(c);
            int status = c.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx codes, reports
            // failure 20001 with the HTTP code in the message.
            if (status == HttpURLConnection.HTTP_OK) {
                C response = parser.parse(c.getInputStream());
                if (callback != null) callback.callSuccess(response);
            } else {
                if (callback != null) {
                    callback.callFailure(20001, "Request failed with error code " + status);
                }
            }
        } catch (Exception e) {
            // Exceptions from connecting, configuring or parsing also report 20001, with the
            // exception's message; a null callback makes the request fire-and-forget.
            e.printStackTrace();
            if (callback != null) {
                callback.callFailure(20001, e.getLocalizedMessage());
            }
        }
    }

    public static abstract class HttpCallback<C> extends TaskCallback {
        /**
         * Holds the parsed response between callSuccess and the no-argument onSuccess override,
         * which passes it on to the typed onSuccess.
         */
        private C mResponse;
        protected HttpCallback(ExecType type) {
            super(type);
        }

        public void callSuccess(C response) {
            mResponse = response;
            callSuccess();
        }

        @Override
        protected void onSuccess() {
            onSuccess(mResponse);
        }

        protected abstract void onSuccess(C response);
    }
}
