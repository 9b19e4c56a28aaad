/*
 * Requests the hot keyword list through the ApiClient that the holder wraps and hands the parsed
 * list, or an error, to a DataListener.
 */
package com.valnezo.api;

import com.valnezo.api.http.HttpRequest;
import com.valnezo.core.api.parser.keyword.KeywordParserFactory;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.sdk.listener.DataListener;
import com.valnezo.util.ValueHolder;

import java.util.List;

public class HotKeywordFetcher extends ValueHolder<ApiClient> {

    public HotKeywordFetcher(ApiClient value) {
        super(value);
    }

    /**
     * Reports the keywords through onItemsLoaded, or a request failure through onError with the
     * transport code. A successful response without data is reported as error 404.
     */
    public void fetchHotKeywords(final DataListener callback) {
        getValue().get("/hot/keyword", new HttpRequest.HttpCallback(TaskCallback.ExecType.Current) {

            protected void onResult(String result) {
                // KeywordParserFactory turns the raw body into the response data; a body without
                // keyword data leaves getData null.
                ApiResponse response =
                        new ApiResponse<>(result, new KeywordParserFactory());
                if (response.getData() != null) {
                    callback.onItemsLoaded((List) response.getData());
                } else {
                    callback.onError(404, "Hot keywords not found");
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                // Transport failures keep their own code, so a listener sees 404 only for the
                // empty-data case.
                callback.onError(code, reason);
            }

            @Override
            protected void onSuccess(Object o) {
                onResult((String) o);
            }
        });
    }
}
