/*
 * Runs HTTP requests on one shared thread pool. Static factories build HttpRequest subclasses
 * whose configure step sets the method and headers and, for POST, writes the body. executeGet and
 * executePost hand those to the pool, where HttpRequest.run opens the connection, calls configure
 * and passes the parsed response to the callback.
 */
package com.valnezo.api.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpExecutor extends ThreadPoolExecutor {
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final HttpExecutor instance = new HttpExecutor();

    private HttpExecutor() {
        // With an unbounded queue, ThreadPoolExecutor adds threads beyond the core size only when
        // the queue is full, so at most two requests run at once and the rest wait in arrival
        // order.
        super(2, 6, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /*
     * Setting up HTTP requests.
     */

    public static <C> HttpRequest<C> createGetTask(
            String url, Map<String, String> params,
            HttpRequest.HttpCallback<C> callback, ResponseParser<C> parser) {
        return new HttpRequest<C>(url, params, callback, parser) {
            @Override
            protected void configure(HttpURLConnection conn) {
                // GET keeps the connection's default method; only the content type header is set.
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            }
        };
    }

    private static <C> HttpRequest<C> createJsonPostTask(
            String url, Map<String, String> params, byte[] postBody,
            HttpRequest.HttpCallback<C> callback, ResponseParser<C> parser) {
        return createPostTask(url, params, postBody, "application/json;charset=UTF-8",
                callback,
                parser);
    }

    private static <C> HttpRequest<C> createPostTask(
            String url, Map<String, String> params, final byte[] postBody, final String contentType,
            HttpRequest.HttpCallback<C> callback, ResponseParser<C> parser) {
        return new HttpRequest<C>(url, params, callback, parser) {
            @Override
            protected void configure(HttpURLConnection conn) throws IOException {
                // All settings come before getOutputStream, because HttpURLConnection rejects
                // header changes once it has connected.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", contentType);
                if (postBody != null) {
                    // With a body, the length header is set and the bytes written here, before
                    // HttpRequest.run asks for the response code; with null no body is sent. The
                    // params still go into the query string.
                    conn.setRequestProperty("Content-Length", String.valueOf(postBody.length));
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(postBody);
                    }
                }
            }
        };
    }

    /*
     * Executing the HTTP requests.
     */

    public static <C> void executeGet(String url, Map<String, String> params,
                                      HttpRequest.HttpCallback<C> callback, ResponseParser<C> parser) {
        instance.execute(createGetTask(url, params, callback, parser));
    }

    public static <C> void executePost(String url, Map<String, String> params, byte[] postBody,
                                       HttpRequest.HttpCallback<C> callback, ResponseParser<C> parser) {
        // The body is always labelled as JSON, whatever its bytes hold.
        instance.execute(createJsonPostTask(url, params, postBody, callback, parser));
    }
}
