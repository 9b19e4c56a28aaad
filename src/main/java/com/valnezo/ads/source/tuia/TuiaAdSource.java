package com.valnezo.ads.source.tuia;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.api.http.HttpExecutor;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.api.http.ResponseParser;
import com.valnezo.ads.source.AdData;
import com.valnezo.ads.source.AdSource;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.util.CodecUtils;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;
import com.valnezo.util.QueryBuilder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

public class TuiaAdSource extends AdSource {
	public static final TuiaAdSource INSTANCE = new TuiaAdSource();

	@Override
	public void fetchAd(AdSlot slot, AdSourceListener listener) {
		JsonBuilder builder = new JsonBuilder();
		builder.putObject("imei", (deviceInfo.imei == null) ? "" : deviceInfo.imei);
		builder.putObject("idfa", "");
		builder.putObject("device_id", (deviceId == null) ? "" : deviceId);
		builder.putObject("api_version", "1.0.0");
		builder.putObject("os", "Android");

		if (deviceInfo.apps != null) {
			builder.putObject("apps", deviceInfo.apps);
		}

		byte[] json = builder.json.toString().getBytes(Charset.forName("UTF-8"));

		try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(json.length)) {
			try (GZIPOutputStream gip = new GZIPOutputStream(byteArrayOutputStream)) {
				gip.write(json);
			}
			byte[] zip = byteArrayOutputStream.toByteArray();
			String md = Base64.encodeToString(zip, Base64.NO_WRAP);

			long timestamp = System.currentTimeMillis();
			// Six-digit nonce whose first digit is never 0
			StringBuilder nonceBuilder = new StringBuilder(6);
			Random random = new Random();
			nonceBuilder.append(DIGITS[random.nextInt(DIGITS.length - 1)]);
			for (int i = 0; i < 5; i++) {
				nonceBuilder.append(DIGITS[random.nextInt(DIGITS.length)]);
			}
			String nonce = nonceBuilder.toString();

			String signature = CodecUtils.sha1(
					"appSecret=YOUR_APP_SECRET&" + "md=" + md +
							"&nonce=" + nonce + "&timestamp=" + timestamp
			);

			QueryBuilder query = new QueryBuilder();
			query.add("md", md)
					.add("timestamp", timestamp)
					.add("nonce", nonce)
					.add("signature", signature)
					.add("device_id", deviceInfo.imei)
					.add("isimageUrl", 1L);

			HttpExecutor.executeGet(
					slot.url + "&" + query.toString(),
					null,
					new HttpRequest.HttpCallback(TaskCallback.ExecType.Current) {
						protected void onResponse(String response) {
							JsonWrapper wrapper = JsonWrapper.fromJson(response);
							TuiaResponse data = null;
							if (wrapper != null) {
								data = new TuiaResponse(wrapper);
							}
							if (data != null && TextUtils.equals(data.code, "0")) {
								listener.onAdData(data.data);
							} else {
								listener.onFailure(
										400,
										"GAI T server response not understandable."
								);
							}
						}

						@Override
						public void onFailure(int errorCode, String reason) {
							listener.onFailure(errorCode, reason);
						}

						@Override
						protected void onSuccess(Object response) {
							onResponse((String) response);
						}
					}, ResponseParser.stringParser
			);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reportImpression(AdData data) {
		final String url = data.exposureUrl;
		if (url != null) {
			QueryBuilder queryBuilder = new QueryBuilder();
			queryBuilder.add("device_id", deviceId);
			HttpExecutor.executeGet(
					url + "&" + queryBuilder.toString(),
					null,
					new HttpRequest.HttpCallback(TaskCallback.ExecType.Current) {
						protected void onResponse(String response) {
							Log.e("Valnezo", response);
						}

						@Override
						public void onFailure(int errorCode, String reason) {
							Log.e("Valnezo", "RP " + errorCode + " " + reason);
						}

						@Override
						protected void onSuccess(Object response) {
							onResponse((String) response);
						}
					}, ResponseParser.stringParser
			);
		}
	}

	@Override
	public void reportClick(AdData data) {
		final String url = data.clickUrl;
		if (url != null) {
			QueryBuilder queryBuilder = new QueryBuilder();
			queryBuilder.add("device_id", deviceId);
			HttpExecutor.executeGet(
					url + "&" + queryBuilder.toString(),
					null,
					new HttpRequest.HttpCallback(TaskCallback.ExecType.Current) {
						protected void onResponse(String response) {
							Log.e("Valnezo", response);
						}

						@Override
						public void onFailure(int errorCode, String reason) {
							Log.e("Valnezo", "RP " + errorCode + " " + reason);
						}

						@Override
						protected void onSuccess(Object response) {
							onResponse((String) response);
						}
					}, ResponseParser.stringParser
			);
		}
	}


	private static char[] DIGITS = new char[]{
			'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'
	};
}
