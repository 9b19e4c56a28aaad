/*
 * Loads pages of feed items for either a trending list or a keyword search and appends them to the
 * public items list. A first page fires an ad-slot request and an item request at once; both
 * callbacks post to the main handler and handleResult merges them only after both have answered,
 * inserting at most one ad at its configured position. Each request is tagged with a PageRequest
 * kept in pendingModel, and any response whose key no longer matches is dropped, so a newer search
 * silently supersedes an older one. loadMore fetches the next page, without an ad, for the query
 * of the last successful page.
 */
package com.valnezo.sdk.feed;

import android.text.TextUtils;

import com.valnezo.ads.AdCallback;
import com.valnezo.api.ArrayCallback;
import com.valnezo.api.util.ListUtils;
import com.valnezo.base.net.model.content.AdItem;
import com.valnezo.base.ui.SizeProvider;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.model.request.PageRequest;

import java.util.ArrayList;

public class FeedLoader {
	public final ArrayList<FeedItem> items = new ArrayList<>();
	private final boolean quarterMode;
	private final int pageSize;
	/**
	 * Request whose answer is still awaited; null once it has been applied or has failed.
	 */
	private PageRequest pendingModel = null;
	private int page = 0;
	/**
	 * trending, query and page describe the last page actually appended, not the one in flight.
	 */
	private boolean trending = false;
	private String query = null;
	private boolean hasMore = true;
	private LoadListener listener;

	public FeedLoader(int pageSize, boolean quarterMode) {
		this.pageSize = pageSize;
		this.quarterMode = quarterMode;
	}

	public void loadTrending() {
		items.clear();
		page = 0;
		hasMore = true;
		// Single-element arrays let the callbacks below share mutable flags; because both post to
		// the main handler, whichever runs second sees the other's flag set and triggers the
		// merge.
		final boolean[] adDone = {false};
		final com.valnezo.ads.source.AdData[] adData = {null};
		final AdSlot[] adConfig = {null};
		final boolean[] itemsDone = {false};
		final AdItem[][] itemsData = {null};
		final PageRequest model = (pendingModel = new PageRequest(
				true, null, 1));
		ValnezoSdkCore.dispatchRequest(quarterMode ? AdSlotType.Event.QUARTER_TRENDING
				: AdSlotType.Event.OVERLAY_TRENDING_LIST, new AdCallback() {
			@Override
			public void onSuccess(com.valnezo.ads.source.AdData data,
					AdSlot config) {
				Scheduler.mainHandler.post(() -> {
					adDone[0] = true;
					adData[0] = data;
					adConfig[0] = config;
					handleResult(true, data, adConfig[0], model, itemsDone[0],
							itemsData[0]);
				});
			}

			@Override
			public void onFailure(int code, String error) {
				Scheduler.mainHandler.post(() -> {
					// A failed ad request still counts as answered, so the items are shown without
					// an ad.
					adDone[0] = true;
					handleResult(true, null, null, model, itemsDone[0],
							itemsData[0]);
				});
			}
		});
		ValnezoSdkCore.loadGifs(model, quarterMode, pageSize, true,
				new ArrayCallback() {
					@Override
					public void onArrayResult(AdItem[] gifs) {
						Scheduler.mainHandler.post(() -> {
							itemsDone[0] = true;
							itemsData[0] = gifs;
							handleResult(adDone[0], adData[0], adConfig[0], model,
									true, gifs);
						});
					}

					@Override
					public void onFailure(int code, String error) {
						// An item failure ends the request even if the ad has arrived; no partial
						// result is appended.
						Scheduler.mainHandler.post(() -> onFailed(model));
					}
				});
	}

	public void search(String keyword, boolean exactSearchOff) {
		items.clear();
		page = 0;
		hasMore = true;
		final boolean[] adDone = {false};
		final com.valnezo.ads.source.AdData[] adData = {null};
		final AdSlot[] adConfig = {null};
		final boolean[] itemsDone = {false};
		final AdItem[][] itemsData = {null};
		final PageRequest model = (pendingModel = new PageRequest(
				false, keyword, 1));
		ValnezoSdkCore.dispatchRequest(quarterMode ? AdSlotType.Event.QUARTER_SEARCH
				: AdSlotType.Event.OVERLAY_SEARCH_LIST, new AdCallback() {
			@Override
			public void onSuccess(com.valnezo.ads.source.AdData data,
					AdSlot config) {
				Scheduler.mainHandler.post(() -> {
					adDone[0] = true;
					adData[0] = data;
					adConfig[0] = config;
					handleResult(true, data, adConfig[0], model, itemsDone[0],
							itemsData[0]);
				});
			}

			@Override
			public void onFailure(int code, String error) {
				Scheduler.mainHandler.post(() -> {
					adDone[0] = true;
					handleResult(true, null, null, model, itemsDone[0],
							itemsData[0]);
				});
			}
		});
		ValnezoSdkCore.loadGifs(model, quarterMode, pageSize, exactSearchOff,
				new ArrayCallback() {
					@Override
					public void onArrayResult(AdItem[] gifs) {
						Scheduler.mainHandler.post(() -> {
							itemsDone[0] = true;
							itemsData[0] = gifs;
							handleResult(adDone[0], adData[0], adConfig[0], model,
									true, gifs);
						});
					}

					@Override
					public void onFailure(int code, String error) {
						Scheduler.mainHandler.post(() -> onFailed(model));
					}
				});
	}

	// Results are merged only once both the ad request and the item page have answered.
	private void handleResult(boolean adDone, com.valnezo.ads.source.AdData adData, AdSlot config,
			PageRequest model, boolean itemsDone, AdItem[] itemsData) {
		if (adDone && itemsDone) {
			appendResults(model, adData, config, itemsData);
		}
	}

	public void loadMore() {
		// Nothing is requested once a short page has set hasMore to false.
		if (hasMore) {
			final PageRequest model = (pendingModel = new PageRequest(
					trending, query, page + 1));
			ValnezoSdkCore.loadGifs(model, quarterMode, pageSize, true,
					new ArrayCallback() {
						@Override
						public void onArrayResult(AdItem[] gifs) {
							Scheduler.mainHandler.post(() -> appendResults(model, null,
									null, gifs));
						}

						@Override
						public void onFailure(int code, String error) {
							Scheduler.mainHandler.post(() -> onFailed(model));
						}
					});
		}
	}

	private synchronized void appendResults(PageRequest model, com.valnezo.ads.source.AdData adData,
			AdSlot config, AdItem[] data) {
		// Matching keys filters out responses for requests that were replaced by a later call.
		if (pendingModel != null
				&& TextUtils.equals(model.key, pendingModel.key)) {
			for (AdItem item : data) {
				if (item != null) {
					items.add(new FeedItem(quarterMode, model, item));
				}
			}
			// An ad is only placed into a non-empty list, and loadMore passes no ad, so only first
			// pages can gain one.
			if (!items.isEmpty() && adData != null) {
				// The ad is inserted only if no item of type 2 is already in the list.
				boolean adPlaced = false;
				for (FeedItem feedItem : items) {
					if (feedItem != null && feedItem.item != null && feedItem.item.type == 2) {
						adPlaced = true;
						break;
					}
				}
				if (!adPlaced) {
					// The index is position - 1, so a configured position of 3 puts the ad at
					// index 2.
					ListUtils.insert(config.position - 1, items, new FeedItem(quarterMode, model, adData, config));
				}
			}
			pendingModel = null;
			trending = model.trending;
			query = model.query;
			page = model.page;
			// A full page implies more may follow: with pageSize 20, 20 results keeps paging, 13
			// ends it.
			hasMore = data.length == pageSize;
			if (listener != null) {
				// The listener receives only the newly fetched raw items, not the merged list.
				listener.onLoaded(this, data);
			}
		}
	}

	private synchronized void onFailed(PageRequest model) {
		if (pendingModel != null
				&& TextUtils.equals(model.key, pendingModel.key)) {
			pendingModel = null;
			if (listener != null) {
				listener.onFailed();
			}
		}
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	public void reset() {
		// Items and hasMore are left as they are.
		page = 0;
		trending = false;
		query = null;
	}

	public boolean hasMore() {
		return hasMore;
	}

	public int getPage() {
		return page;
	}

	public boolean isTrending() {
		return trending;
	}

	public String getQuery() {
		return query;
	}

	public int getPageSize() {
		return pageSize;
	}

	public interface LoadListener {
		void onLoaded(FeedLoader loader, AdItem[] data);

		void onFailed();
	}

	public static class FeedItem implements SizeProvider {
		public final PageRequest model;
		public final AdItem item;
		public final com.valnezo.ads.source.AdData data;
		public final AdSlot adConfig;
		private final boolean quarterMode;

		private FeedItem(boolean quarterMode, PageRequest model, AdItem item) {
			this.quarterMode = quarterMode;
			this.model = model;
			this.item = item;
			this.data = null;
			this.adConfig = null;
		}

		private FeedItem(boolean quarterMode, PageRequest model, com.valnezo.ads.source.AdData adData,
				AdSlot adConfig) {
			this.quarterMode = quarterMode;
			this.model = model;
			this.item = null;
			this.data = adData;
			this.adConfig = adConfig;
		}

		@Override
		public void fillSize(int[] out) {
			if (item != null) {
				item.fillSize(out);
			} else {
				// Ad entries have no item to measure, so a fixed size is used: 400 by 400 in
				// quarter mode, otherwise 750 by 280.
				out[0] = quarterMode ? 400 : 750;
				out[1] = quarterMode ? 400 : 280;
			}
		}
	}
}
