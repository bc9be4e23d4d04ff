/*
 * Helpers for downloads and related tasks started from the app. download tries the in-app
 * multi-threaded downloader when allowed; otherwise it tries the simple downloader and then an
 * ACTION_VIEW intent. showDownloadConfirm puts a confirmation dialog in front of that path and, on
 * Android M and later, the storage permission request. downloadImageList tries an image's
 * candidate URLs in turn, logs timing and failure samples through AppLog and adds bytes to a
 * shared counter.
 */
package com.ss.android.newmedia.transfer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.article.base.R;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.message.BasicHeader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.image.model.ImageUrlInfo;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.MediaAppData;
import com.ss.android.newmedia.MediaAppUtil;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.download.MultiThreadDownloader;
import com.ss.android.newmedia.download.SimpleDownloader;
import com.ss.android.theme.ThemeConfig;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class AppDownloadUtils extends MediaAppUtil {

	/**
	 * The shorter overloads fill defaults: no title or headers, progress and notification shown,
	 * no Wi-Fi requirement, no auto-install, the in-app download manager requested and an empty
	 * download source.
	 */
	public static long download(String uri, String dir, Context context, boolean overwrite, JSONObject labelExtra) {
		return download(uri, dir, context, overwrite, null, null, labelExtra);
	}
	
	public static long download(String uri, String dir, Context context, boolean overwrite, String extraTitle, List<Header> headers, JSONObject labelExtra) {
		return download(uri, dir, context, overwrite, extraTitle, headers, true, labelExtra);
	}
	
	public static long download(String uri, String dir, Context context, boolean overwrite, String extraTitle, List<Header> headers, boolean displayProgress, JSONObject labelExtra) {
		return download(uri, dir, context, overwrite, extraTitle, headers, displayProgress, true, false, false, labelExtra, true);
	}

	public static long download(String uri, String dir, Context context, boolean overwrite, String extraTitle,
								List<Header> headers, boolean displayProgress, boolean notifyDownload,
								boolean needWifi, boolean autoInstall, JSONObject labelExtra, boolean useInsideDownloadManager) {
		return download(uri, dir, context, overwrite, extraTitle, headers, displayProgress, notifyDownload, needWifi, autoInstall, labelExtra, useInsideDownloadManager, "");
	}

	/**
	 * Returns a download id of zero or more when a downloader accepted the task, otherwise -1. It
	 * also returns -1 when the request was handed to another app by intent.
	 */
	public static long download(String uri, String dir, Context context, boolean overwrite, String extraTitle,
								List<Header> headers, boolean displayProgress, boolean notifyDownload,
								boolean needWifi, boolean autoInstall, JSONObject labelExtra, boolean useInsideDownloadManager, String downloadSource) {
		if (StringUtils.isEmpty(uri) || context == null)
			return -1;

		// onEvent runs before any downloader, so it happens even when every download path fails.
		onEvent(context, labelExtra);

		long downloadId = -1;
		// When the in-app manager is allowed, a failed MultiThreadDownloader call returns -1
		// without trying the other paths.
		if (BaseAppData.getInstance().isInsideDownloadManagerAllowed()) {
			downloadId = MultiThreadDownloader.download(uri, dir, overwrite, context, extraTitle, headers, displayProgress, notifyDownload, needWifi, useInsideDownloadManager, downloadSource);
			if (downloadId >= 0)
				return downloadId;
		} else {
			// SimpleDownloader is only tried on API 9 and later. If it declines, the URI is opened
			// with ACTION_VIEW so another app can handle it, and any error from that is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				downloadId = SimpleDownloader.download(uri, dir, overwrite, context, extraTitle, headers, displayProgress);
				if (downloadId >= 0)
					return downloadId;
			}

			try {
				Uri url = Uri.parse(uri);
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}

		return -1;
	}


	/**
	 * Builds a throwaway WebView only to clear the shared cache, disk files included, and logs the
	 * time taken in milliseconds; any error is ignored.
	 */
	@SuppressWarnings("deprecation")
	public static void clearWebViewCache(Activity context) {
		if(context == null)
			return;
		
		try {
			long time = System.currentTimeMillis();
			WebView view = new WebView(context);
			view.clearCache(true);
			view.destroy();
			time = System.currentTimeMillis() - time;
			Logger.d("AppUtil", "clear webview cache done " + time);
		} catch (Exception e) {
			//ignore
		}
	}

	/**
	 * Returns the dialog that was shown, or null when no dialog is needed or an argument is
	 * missing. A URL on the download white list skips the dialog. A started download's id goes
	 * into modelId[0] if the array is non-empty. On M and later that happens in the permission
	 * callback, possibly after this method returns, and a context that is not an Activity starts
	 * no download.
	 */
	public static AlertDialog showDownloadConfirm(final Context context, MediaAppData downloadAppData,
			final String url, final String userAgent, final String refer, final String extraTitle, final long savedId, final JSONObject labelExtra,
			final long[] modelId) {
		if (context != null && downloadAppData != null && !StringUtils.isEmpty(url)) {
			if (downloadAppData.isInDownloadWhiteList(url)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (context instanceof Activity) {
						PermissionsManager.getInstance()
								.requestPermissionsIfNecessaryForResult((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										new PermissionsResultAction() {
											@Override
											public void onGranted() {
												long id = downloadWithUserAgent(context, url, userAgent, refer, extraTitle, savedId, labelExtra);
												if (modelId != null && modelId.length > 0) {
													modelId[0] = id;
												}
											}

											@Override
											public void onDenied(String permission) {

											}
										});
					}
				} else {
					long id = downloadWithUserAgent(context, url, userAgent, refer, extraTitle, savedId, labelExtra);
					if (modelId != null && modelId.length > 0) {
						modelId[0] = id;
					}
				}
				return null;
			}

			AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(context);
			builder.setTitle(url).setMessage(R.string.file_download_confirm);
			builder.setNegativeButton(R.string.label_cancel, null);
			// The cancel button has no listener and just closes the dialog; confirming follows the
			// same permission and download steps as the white-list path.
			builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (context instanceof Activity) {
							PermissionsManager.getInstance()
									.requestPermissionsIfNecessaryForResult((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											new PermissionsResultAction() {
												@Override
												public void onGranted() {
													long id = downloadWithUserAgent(context, url, userAgent, refer, extraTitle, savedId, labelExtra);
													if (modelId != null && modelId.length > 0) {
														modelId[0] = id;
													}
												}

												@Override
												public void onDenied(String permission) {

												}
											});
						}
					} else {
						long id = downloadWithUserAgent(context, url, userAgent, refer, extraTitle, savedId, labelExtra);
						if (modelId != null && modelId.length > 0) {
							modelId[0] = id;
						}
					}
				}
			});
			
			return builder.show();
		}
		
		return null;
	}

	/**
	 * Adds a User-Agent header only when one is given; the download uses the default directory, no
	 * overwrite and shown progress.
	 */
	private static long downloadWithUserAgent(Context context, String url, String userAgent, String refer, String extraTitle, long savedId, JSONObject labelExtra) {
		List<Header> headers = null;
		if (!StringUtils.isEmpty(userAgent)) {
			headers = new ArrayList<>();
			headers.add(new BasicHeader("User-Agent", userAgent));
		}

		return AppDownloadUtils.download(url, null, context, false, extraTitle, headers, true, labelExtra);
	}

	/**
	 * 轻量级下载图片，下载到dir目录下
	 * 
	 * @param maxSize
	 *            文件最大尺寸，负数或者0时使用默认值20MB
	 */

	public static boolean downloadImages(Context context, int maxSize, String refer, String url, String dir,
			String tmpDir, String saveName, IDownloadPublisher<String> saveorMd5, TaskInfo taskInfo) throws Throwable {
		// Passes saveName as the md5 argument.
		return downloadImages(context, maxSize, refer, url, dir, tmpDir, saveName, saveorMd5, saveName, taskInfo);
	}

	public static boolean downloadImages(Context context, int maxSize, String refer, String url, String dir,
			String tmpDir, String saveName, IDownloadPublisher<String> saveorMd5, String md5, TaskInfo taskInfo) throws Throwable {
		List<ImageUrlInfo> list = ImageInfo.extractImageUrlList(refer, url);
		return downloadImageList(context, maxSize, refer, list, dir, tmpDir, saveName, saveorMd5, md5, taskInfo);
	}

	/**
	 * Tries the URLs in order, but only the first three non-empty ones; reaching a fourth returns
	 * false. Any result from downloadFile, success or not, returns at once. The loop moves to the
	 * next URL only after a caught network error.
	 */
	public static boolean downloadImageList(Context context, int maxSize, String refer, List<ImageUrlInfo> list,
			String dir, String tmpDir, String saveName, IDownloadPublisher<String> saveorMd5, String md5, TaskInfo taskInfo)
			throws Throwable {
		// A non-positive size becomes 20 * 1024 * 1024 = 20971520 bytes.
		if(maxSize<=0) maxSize = 20 * 1024 * 1024;
		if (list == null || list.isEmpty())
			return false;
		// Falls back to the inherited mContext. That may still be null, which skips the network
		// checks and the sampling.
		if (context == null) {
			context = mContext;
		}
		int retry = 0;
		for (ImageUrlInfo info : list) {
			if (info == null) {
				continue;
			}

			String url = info.url;

			if (StringUtils.isEmpty(url))
				continue;

			if (++retry > 3)
				return false;

			if (Logger.debug()) {
				Logger.v("AppUtil", "try image: " + refer + " " + url);
			}

			// One-element arrays act as out-parameters that downloadFile fills with an error code
			// and a byte count.
			String[] errCodeArr = new String[1];
			int[] downloadBytesArr = new int[1];
			long startTime = System.currentTimeMillis();
			try {
				if ((context != null) && (!NetworkUtils.isNetworkAvailable(context))) {
					return false;
				}
				boolean success = NetworkUtils.downloadFile(maxSize, url, dir, tmpDir, saveName, saveorMd5, md5,
						taskInfo, info.headers, errCodeArr,
						downloadBytesArr);
				long time = System.currentTimeMillis() - startTime;
				if (success) {

					try {
						final File file = new File(dir, saveName);
						if (file.isFile()) {
							final long fileLength = file.length();
							if (fileLength > 0L) {
								BaseAppData.downloadedBytes.addAndGet(fileLength);
								// If downloadFile reported no byte count, the file's length is
								// used instead, as long as it fits in an int.
								if ((downloadBytesArr[0] <= 0) && (fileLength < Integer.MAX_VALUE)) {
									downloadBytesArr[0] = (int) fileLength;
								}
							}
						}
					} catch (Exception e2) {
					}
					// 图片下载成功的性能数据
					AppLog.onImageSample(url, time, downloadBytesArr[0], 200, errCodeArr[0], null);
					// 图片下载成功
					AppLog.onImageSuccess();
					// nextInt(10) < 3 holds for 0, 1 and 2, so about 3 in 10 successes log the
					// network sample, and only when the network type value is not 0.
					if (context != null && new Random().nextInt(10) < 3) {
						// 按3/10抽样，网络等级非NONE才打此日志
						int netType = NetworkUtils.getNetworkType(context).getValue();
						if (netType != 0) {
							AppLog.onImageSample(url, netType, time);
						}
					}
				} else {
					// A failure on a canceled task is not sampled.
					if (!(taskInfo != null && taskInfo.isCanceled())) {
						// 图片下载失败的性能数据
						AppLog.onImageSample(url, time, downloadBytesArr[0], 1, errCodeArr[0], null);
					}
				}
				return success;
			} catch (Throwable t) {
				long time = System.currentTimeMillis() - startTime;
				int errorCode = NetUtils.checkHttpRequestException(t, errCodeArr);

				// 图片下载异常的性能数据
				AppLog.onImageSample(url, time, downloadBytesArr[0], errorCode, errCodeArr[0], t);

				boolean throwDirectly = false;
				// SocketException and SocketTimeoutException are subclasses of IOException. So any
				// IOException or HttpResponseException lets the loop go on to the next URL, and
				// any other throwable is rethrown to the caller.
				if ((t instanceof SocketException) || (t instanceof IOException)
						|| (t instanceof SocketTimeoutException) || (t instanceof HttpResponseException)) {
					throwDirectly = true;
				}
				if (!throwDirectly) {
					throw t;
				}
				if (context == null) {
					return false;
				}

				// 记录失败次数
				AppLog.onImageFailure();
				// With no network the method gives up instead of trying more URLs; otherwise the
				// failure is logged with the network type, or 0 for none.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					return false;
				}
				// 只有当网络正常时，才需要判定图片是否下载失败
				NetworkType netType = NetworkUtils.getNetworkType(context);
				AppLog.onImageFailure(
						url,
						(netType == null || netType == NetworkType.NONE) ? 0 : netType
								.getValue(), errorCode);
				Logger.v("AppUtil", "failed to load image: " + url + " " + t);
			}
		}
		return false;
	}
	
	public static boolean openAdsApp(Context appContext, String link) {
		return AppLinkRouterActivity.startAdsAppActivity(appContext, link, null);
	}

	public static boolean openAdsApp(Context appContext, String link, String label) {
		return AppLinkRouterActivity.startAdsAppActivity(appContext, link, label);
	}

	/**
	 * Formats each byte as two uppercase hex digits separated by spaces; for example {0x0A, (byte)
	 * 0xFF} gives "0A FF". Masking with 0xFF keeps negative bytes from turning into eight digits.
	 * An empty array gives an empty string.
	 */
	public static String bytesToHex(byte[] bb) {
		StringBuilder cbu_fn = new StringBuilder("");
		String stmp;
		for (byte by : bb) {
			stmp = Integer.toHexString(by & 0xFF);
			if (stmp.length() == 1) {
				stmp = "0" + stmp;
			}
			cbu_fn.append(stmp);
			cbu_fn.append(" ");
		}
		return cbu_fn.toString().toUpperCase().trim();
	}
}
