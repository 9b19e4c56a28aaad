/*
 * Callback for a load yielding string items, or an error code and message.
 */
package com.valnezo.sdk.listener;

import java.util.List;

public interface DataListener {
	void onItemsLoaded(List<String> items);

	void onError(int code, String error);
}
