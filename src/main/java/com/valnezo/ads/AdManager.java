package com.valnezo.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.api.AdConfigManager;
import com.valnezo.api.ApiClient;
import com.valnezo.ads.source.AdData;
import com.valnezo.ads.source.AdSource;
import com.valnezo.ads.source.bxm.BxmAdSource;
import com.valnezo.ads.source.tuia.TuiaAdSource;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.util.CodecUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdManager {
	static final HashMap<AdSlotType.Event, HashMap<AdSlot.AdPlatform, Long>> lastShowTimes =
			new HashMap<>();

	static final HashMap<AdSlot.AdPlatform, AdSource> sources = new HashMap<>();

	static {
		sources.put(AdSlot.AdPlatform.TUIA, new TuiaAdSource());
		sources.put(AdSlot.AdPlatform.BXM, new BxmAdSource());
	}

	private static final AdConfigManager slotStore = new AdConfigManager();
	private ApiClient apiClient;

	public AdManager(ApiClient apiClient) {
		this.apiClient = apiClient;

		slotStore.fetchConfig(apiClient);
		Scheduler.schedule(
				Scheduler.ScheduleId.AD_CONFIG_FETCHING, () -> slotStore.fetchConfig(apiClient)
		);
	}

	public static void collectDeviceInfo(Context context) {
		String imei = null;
		String installedApps = null;

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				imei = telephonyManager.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					imei = telephonyManager.getImei();
					if (imei == null) {
						imei = telephonyManager.getMeid();
					}
				}
			}
			if (imei != null) {
				imei = CodecUtils.md5(imei);
			} else {
				imei = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			List<ApplicationInfo> packages = context.getPackageManager()
					.getInstalledApplications(PackageManager.GET_META_DATA);
			ArrayList<String> packageList = new ArrayList<>();
			for (ApplicationInfo applicationInfo : packages) {
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
					packageList.add(applicationInfo.packageName);
				}
			}
			installedApps = TextUtils.join(",", packageList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DeviceInfo deviceInfo = new DeviceInfo(imei, installedApps);
		
		for (AdSource source : sources.values()) {
			source.setDeviceInfo(deviceInfo);
		}
	}

	public void setDeviceId(String deviceId) {
		for (AdSource source : sources.values()) {
			source.setDeviceId(deviceId);
		}
	}


	public void fetchSlot(AdSlotType.Event triggerType, AdCallback callback) {
		HashMap<AdSlotType.Event, AdSlotType> slotMap = slotStore.getConfigMap();
		if (slotMap != null) {
			AdSlotType slotType = slotMap.get(triggerType);
			if (slotType != null && slotType.slots != null) {
				new DefinitionFetcher(callback).fetch(slotType);
				return;
			}
		}
		callback.onFailure(404, "No slot found.");
	}

	public void reportImpression(AdSlotType.Event trigger, AdSlot slot, AdData data) {
		if (trigger == AdSlotType.Event.STORE_OPEN) {
			HashMap<AdSlot.AdPlatform, Long> map = lastShowTimes.get(trigger);
			if (map == null) {
				map = new HashMap<>();
				lastShowTimes.put(trigger, map);
			}
			map.put(slot.platform, System.currentTimeMillis());
		}

		AdSource source = sources.get(slot.platform);
		if (source != null) {
			source.reportImpression(data);
		}

		slotStore.reportEvent(
				apiClient, slot.platform, slot.slotId, 0, data.exposureUrl, trigger.getCode()
		);
	}

	public void reportClick(AdSlotType.Event trigger, AdSlot slot, AdData data) {
		AdSource source = sources.get(slot.platform);
		if (source != null) {
			source.reportClick(data);
		}

		slotStore.reportEvent(
				apiClient, slot.platform, slot.slotId, 1, data.clickUrl, trigger.getCode()
		);
	}
}
