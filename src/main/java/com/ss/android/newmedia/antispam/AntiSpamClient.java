/*
 * Signs outgoing request URLs with extra ts, as and mas query parameters computed by native code,
 * and supplies the estr value that Anticheat stores and refreshes. init has to succeed first: it
 * runs only in the main process, loads the userinfo library and registers this object with
 * Anticheat. Until then signUrl returns URLs unchanged and getEstrFromAPI does nothing.
 * getEstrFromAPI fetches a new estr and also records the server clock from the reply, and
 * getServerTime uses that offset so ts follows server time.
 */
package com.ss.android.newmedia.antispam;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.tools.SafelyLibraryLoader;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.g;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.l;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.applog.Anticheat;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.EstrBean;
import com.ss.android.common.applog.GlobalContext;
import com.ss.android.common.applog.IClient;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.common.applog.UserInfo;
import com.ss.android.common.util.MultiProcessSharedProvider;
import com.ss.android.common.util.ToolUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that adds ts, as and mas signing parameters to request URLs and keeps the estr value
 * in multi-process preferences. Signing does nothing until init succeeds.
 */
public class AntiSpamClient implements IClient {

	private static volatile AntiSpamClient instance;
	private Context context;
	/**
	 * Server time in ms from the last estr reply, and the local clock at that moment; -1 means
	 * never synced. Both fields are read and written under the class lock.
	 */
	private long serverTimeMillis = -1;
	private long localSyncMillis = -1;
	/**
	 * Becomes true only when init completes; a throw during init leaves it false.
	 */
	private boolean enabled = false;

	private AntiSpamClient(Context context) {
		this.context = context;
	}

	/**
	 * Only the context from the first call is kept; later callers get the same instance whatever
	 * context they pass.
	 */
	public static AntiSpamClient getInstance(Context context) {
		if (instance == null) {
			synchronized (AntiSpamClient.class) {
				if (instance == null) {
					instance = new AntiSpamClient(context);
				}
			}
		}
		return instance;
	}

	public void init() {
		try {
			// Outside the main process init returns early, so enabled stays false and signing
			// stays off in that process.
			if (!ToolUtils.isMainProcess(context)) {
				return;
			}
			GlobalContext.setContext(context);
			SafelyLibraryLoader.loadLibrary(context, "userinfo");
			Anticheat.inst().init(this);
			enabled = true;
		} catch (Throwable e) {
			e.printStackTrace();
			enabled = false;
		}
	}

	/**
	 * 给url加上防刷帧So的参数
	 * @param url
	 * @param needCommonParam 为true时通用参数也参与签名
	 * @param requestBody 请求体，取第一个元素的md5参与签名
	 */
	public String signUrl(String url, boolean needCommonParam, Object... requestBody) {
		if (!enabled || TextUtils.isEmpty(url)) {
			return url;
		}

		// A server setting can switch signing off at run time, even after init.
		if(!AppData.getInstance().getAppSettings().isAntiSpamOpen())
			return url;

		// A URL that already carries these parameters is returned as is, so it is never signed
		// twice. The check looks for each name right after ? or &.
		if (url.contains("?ts=") || url.contains("&ts=") || url.contains("?as=") || url.contains("&as=")
				|| url.contains("?mas=") || url.contains("&mas=")) {
			return url;
		}

		try {
			Map<String, String> extraParams = new LinkedHashMap<>();

			// When the URL carries cp=, UrlUtils.parseUrl fills extraParams and the URL is rebuilt
			// from the returned pair. If parsing throws, the URL is used as it was.
			if (url.contains("cp="))
			{
				try {
					Pair<String, String> pair = UrlUtils.parseUrl(url, extraParams);
					url = pair.first + pair.second;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			// If common parameters are already present in the URL, the common set is signed too,
			// even when the caller passed false.
			if (!needCommonParam && url.contains("version_name=") && url.contains("device_type=") && url.contains("app_name=")) {
				needCommonParam = true;
			}
			int ts = getServerTime();
			// A negative time is clamped to 0.
			if (ts < 0) {
				ts = 0;
			}
			UrlBuilder ub = new UrlBuilder(url);

			Map<String, String> specialParams = new LinkedHashMap<>();

			Map<String,String> commonParams = new LinkedHashMap<>();

			if (extraParams != null && extraParams.size() > 0) {
				for (Map.Entry<String, String> item : extraParams.entrySet()) {
					if (item == null) {
						continue;
					}
					// cp is held back so it can be appended after as and mas, at the very end.
					// Every other parsed parameter goes back on the URL now, before ts.
					if ("cp".equals(item.getKey())) {
						specialParams.put(item.getKey(), item.getValue());
					} else {
						ub.addParam(item.getKey(), item.getValue());
					}
				}
			}
			ub.addParam("ts", ts);

			Map<String, String> requestParams = new LinkedHashMap<>();
			// Only the first body element counts. A TypedOutput is written into memory, a byte
			// array is used directly, and its MD5 hex becomes parameter d; any other type adds
			// nothing.
			if (requestBody != null && requestBody.length > 0) {
				Object info = requestBody[0];
				if (info instanceof TypedOutput) {
					TypedOutput typedOutput = (TypedOutput) info;
					ByteArrayOutputStream bass = new ByteArrayOutputStream();
					typedOutput.writeTo(bass);
					requestParams.put("d", DigestUtils.md5Hex(bass.toByteArray()));
				} else if (info instanceof byte[]) {
					requestParams.put("d", DigestUtils.md5Hex((byte[])info));
				}
			}
            if (needCommonParam) {
                NetUtil.putCommonParams(commonParams, true);
                // _rticket is removed from the common set, so it is not among the signed pairs.
                if (commonParams.containsKey("_rticket")) {
					commonParams.remove("_rticket");
                }
            }

            // Flat key/value array holding request pairs first, then common pairs. For example, d
            // plus 3 common params gives 8 slots. Null keys and values become empty strings, so
            // every slot is filled.
            String[] kvArray = new String[(commonParams.size() + requestParams.size())* 2];
			int index = 0;
            for (String key : requestParams.keySet()) {
                String value = requestParams.get(key);
                key = key == null ? "" : key;
                value = value == null ? "" : value;
				kvArray[index] = key;
				index += 1;
				kvArray[index] = value;
				index += 1;
            }

			for (String key : commonParams.keySet()) {
                String value = commonParams.get(key);
                key = key == null ? "" : key;
                value = value == null ? "" : value;
				kvArray[index] = key;
				index += 1;
				kvArray[index] = value;
				index += 1;
			}

			// plainText is the URL with ts added but without as and mas, and it is the string that
			// gets signed.
			String plainText = ub.build();
			String as = "";
			String mas = "";

			String did = AppLog.getServerDeviceId();
			String signInfo = "";
			// The device id goes to the signer only if the URL itself carries a device_id
			// parameter; otherwise an empty string is passed.
			if (plainText.contains("&device_id=") || plainText.contains("?device_id=")) {
				signInfo = UserInfo.getUserInfo(ts, plainText, kvArray, did);
			} else {
				signInfo = UserInfo.getUserInfo(ts, plainText, kvArray, "");
			}
			if (!TextUtils.isEmpty(signInfo)) {
				int length = signInfo.length();
				// An even-length result is split in half and the first half becomes as: a length
				// of 40 gives as the first 20 characters. mas is the hex of the manager's
				// a(byte[]) output on as, after the manager has been given the device id. An
				// odd-length or empty result falls back to fixed placeholder values.
				if (length % 2 == 0) {
					as = signInfo.substring(0, length >> 1);
					com.ss.sys.ces.d.a_2 manager = com.ss.sys.ces.d.b_2.a(AbsApplication.getInst(), AppLog.getAppId());
					manager.a(did);
					byte[] encryptedData = manager.a(as.getBytes());
					mas = DigestUtils.toHexString(encryptedData);
				} else {
					as = "a1qwert123";
					mas = "123";
				}
			} else {
				as = "a1iosdfgh";
				mas = "123";
			}

			ub.addParam("as", as);
			ub.addParam("mas", mas);

			//将cp添加到url最后面
			if (specialParams != null && specialParams.size() > 0) {
				for (Map.Entry<String, String> item : specialParams.entrySet()) {
					if (item == null) {
						continue;
					}
					ub.addParam(item.getKey(), item.getValue());
				}
			}

			url = ub.build();
			return url;
		} catch (Throwable e) {
			e.printStackTrace();
			return url;
		}
	}

	private static final String KEY_ANTISPAM_ESTR = "antispam_estr";
	private static final String DEFAULT_ESTR = "2a35c29661d45a80fdf0e73ba5015be19f919081b023e952c7928006fa7a11b3";

	/**
	 * Falls back to DEFAULT_ESTR when the key is absent or the provider throws.
	 */
	@Override
	public String readEstrFromSharedPreference() {
		try {
			return MultiProcessSharedProvider.getMultiprocessShared(context).getString(KEY_ANTISPAM_ESTR, DEFAULT_ESTR);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return DEFAULT_ESTR;
	}

	@Override
	public void writeEstrToSharedPreference(String estr) {
		// Errors are printed and the value is not stored.
		try {
			MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.edit(context);
			editor.putString(KEY_ANTISPAM_ESTR, estr);
			editor.apply();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * A GET call whose URL is given per call; common parameters are added when the flag is true,
	 * and the query map is marked as already encoded.
	 */
	interface EstrApi
	{
		@GET
		Call<String> fetchEstr(@AddCommonParam boolean needCommonParam, @Url String url, @QueryMap(encode = true) Map<String, String> params);
	}

	/**
	 * Fetches estr asynchronously. Results reach Anticheat through onUpdateEstrFromApiSuccess or
	 * onUpdateEstrFromApiFail, from either a(Call, SsResponse) or onFailure.
	 */
	@Override
	public void getEstrFromAPI() {
		if (!enabled) {
			return;
		}

		if(!AppData.getInstance().getAppSettings().isAntiSpamOpen())
			return;

		try {
			Map<String, String> params = new LinkedHashMap<>();
			params.put("spname", "toutiao");
			RetrofitUtils.c("https://api.example")
					.create(EstrApi.class)
					.fetchEstr(true, "/app/sp/", params).enqueue(new g<String>() {
				@Override
				public void a(Call<String> call, SsResponse<String> response) {
					if(response == null) {
						Anticheat.inst().onUpdateEstrFromApiFail(new IllegalArgumentException("estr is illegal"));
						return;
					}

					String responseBody = response.body();
					if (!StringUtils.isEmpty(responseBody)) {
						try {
							JSONObject jsonObject = new JSONObject(responseBody);
							// Only a status_code of 0 counts as success. A missing estr or
							// next_heartbeat in data falls back to DEFAULT_ESTR and 250. If data
							// itself is absent, the call on it throws, and the catch reports a
							// failure.
							if (jsonObject != null && jsonObject.has("status_code") && jsonObject.optInt("status_code") == 0) {
								JSONObject data = jsonObject.optJSONObject("data");
								EstrBean estrBean = new EstrBean();
								estrBean.setEstr(data.optString("estr", DEFAULT_ESTR));
								estrBean.setNext_heartbeat(data.optInt("next_heartbeat", 250));
								Anticheat.inst().onUpdateEstrFromApiSuccess(estrBean);
							} else {
								Anticheat.inst().onUpdateEstrFromApiFail(new Exception("err response = " + responseBody));
							}
							// The server time is taken from extra.now whether or not status_code
							// was 0.
							syncServerTime(jsonObject);

						} catch (Throwable e) {
							e.printStackTrace();
							Anticheat.inst().onUpdateEstrFromApiFail(new Exception(e.getMessage()));
						}
					} else {
						Anticheat.inst().onUpdateEstrFromApiFail(new IllegalArgumentException("estr is illegal"));
					}
				}

				@Override
				public void onFailure(Call<String> call, Throwable e) {
					Anticheat.inst().onUpdateEstrFromApiFail(new Exception(e.getMessage()));
				}

				@Override
				public void a(l response) {

				}

				@Override
				public void onResponse(Call<String> call, SsResponse<String> response) {
					// 响应在 a(Call, SsResponse) 中处理
				}
			});

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a non-negative now is stored. A now of 0 is stored, but getServerTime treats it as
	 * unsynced because that method checks for a value greater than 0.
	 */
	private void syncServerTime(JSONObject response) {
		if (response == null) {
			return;
		}
		try {
			JSONObject extra = response.optJSONObject("extra");
			if (extra == null) {
				return;
			}
			long now = extra.optLong("now", -1);
			Logger.d("NetworkUtils", "now = " + now);
			if (now >= 0) {
				synchronized (AntiSpamClient.class) {
					serverTimeMillis = now;
					localSyncMillis = System.currentTimeMillis();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 以服务端时间校准后的秒级时间戳，未同步时取本地时间
	private int getServerTime() {
		long tsMillis = System.currentTimeMillis();
		long serverMillis = 0;
		long serverSync;
		long localSync;
		synchronized (AntiSpamClient.class) {
			serverSync = serverTimeMillis;
			localSync = localSyncMillis;
		}
		// Local time elapsed since the sync is added to the server time. Server 1,000,000 ms
		// synced at local 900,000, read at local 905,000, gives 1,005,000 ms, so ts is 1005.
		if (serverSync > 0) {
			serverMillis = serverSync + System.currentTimeMillis() - localSync;
		} else {
			serverMillis = tsMillis;
		}
		return (int) (serverMillis / 1000);
	}
}
