/*
 * Manages two downloadable script packages, each keeping the version, md5 and url advertised by
 * settings JSON and the version and md5 that last installed successfully. updateFromJson reads
 * version and md5 out of the url's file name and calls checkUpdate. checkUpdate starts a
 * FetchJsTask, which downloads the package, checks its md5, extracts it into
 * filesDir/dirName/version and hands the result to onFetchFinished, which stores the installed
 * version. getJsPath and getJsContent serve the extracted files only while that installed version
 * is newer than the bundled one, returning null otherwise. loadPreferences is meant to run before
 * checkUpdates, so that fetch decisions start from the stored values.
 */
package com.ss.android.article.base.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.bytedance.common.utility.meta.MetaDataUtils;
import com.bytedance.common.utility.prefs.EditorUtils;
import com.bytedance.frameworks.baselib.network.dispatcher.ApiThread;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.zip.api.ZipExtractor;
import com.bytedance.ttnet.config.TTNetConfig;
import com.bytedance.utils.commonutils.FileUtils2;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.newmedia.MediaAppData;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 负责管理html js和hijack js两套url和md5，并负责合适的时机检查更新和下载
 */
public class JsResourceManager
{
	/**
	 * Base resource, whose package must hold three v55 js and css files. Its fields keep the
	 * advertised package (jsUrl, jsMd5, remoteVersion) apart from the installed one (savedVersion,
	 * savedMd5). The subclass reuses every step by overwriting the names and pref keys in its
	 * constructor.
	 */
	class ZipJsResource implements JsResource
	{
		// js updates
		protected String jsUrl;

		protected String jsMd5;

		protected int remoteVersion;

		protected int savedVersion;

		protected String savedMd5;

		/**
		 * Version bundled with the app. A downloaded package is fetched and served only when its
		 * version is greater than this.
		 */
		public int localVersion = 1;

		public String dirName = "ss_js_res";

		public String fileName = "android.js.dat";

		protected String versionPrefKey = "zip_js_version";

		protected String md5PrefKey = "zip_js_md5";

		protected String urlPrefKey = "zip_js_url";

		protected String savedVersionPrefKey = "saved_zip_js_version";

		protected String savedMd5PrefKey = "saved_zip_js_md5";

		protected String urlSettingKey = "wendaapp_article_assets";

		/**
		 * Directory cached by getPath for savedVersion. It is rebuilt when its name no longer
		 * parses to savedVersion.
		 */
		protected File versionDir = null;

		/**
		 * Set in checkUpdate and cleared in onFetchFinished, so that a resource runs only one
		 * fetch at a time.
		 */
		protected boolean fetching = false;

		/**
		 * updateFromJson resets this to 0, so a newly advertised url skips the 15-minute throttle
		 * in checkUpdate.
		 */
		protected long lastFetchTime = 0;

		protected long lastDirCheckTime = 0;

		protected long lastValidateTime = 0;

		public ZipJsResource(int localVersion)
		{
			this.localVersion = localVersion;
		}

		@Override
		public void loadFromPrefs(SharedPreferences prefs)
		{
			// The defaults 0 and "" mean nothing is advertised or installed. A remoteVersion of 0
			// keeps checkUpdate idle while localVersion is 0 or more.
			remoteVersion = prefs.getInt(versionPrefKey, 0);
			jsMd5 = prefs.getString(md5PrefKey, "");
			jsUrl = prefs.getString(urlPrefKey, "");
			savedVersion = prefs.getInt(savedVersionPrefKey, 0);
			savedMd5 = prefs.getString(savedMd5PrefKey, "");
		}

		@Override
		public void saveToEditor(SharedPreferences.Editor editor)
		{
			// Only the advertised values are written here. The installed version and md5 are
			// written separately by onFetchFinished.
			editor.putInt(versionPrefKey, remoteVersion);
			editor.putString(md5PrefKey, jsMd5);
			editor.putString(urlPrefKey, jsUrl);
		}

		@Override
		public boolean updateFromJson(JSONObject obj)
		{
			// With no key in the JSON, the url falls back to getDefaultUrl, which is null in this
			// class.
			String url = obj.optString(urlSettingKey, getDefaultUrl());

			boolean isFlushed = true;

			// An unchanged url changes nothing, starts no fetch and returns false.
			if (StringUtils.equal(jsUrl, url))
			{
				isFlushed = false;
			} else
			{
				// not same url, try to parse md5 and version
				int version = -1;
				String md5 = null;
				if (!TextUtils.isEmpty(url))
				{
					try
					{
						// Example: for ".../js/pkg_120_ab12.dat", the text between the last "/"
						// and the last "." is "pkg_120_ab12", which splits into three parts,
						// giving version 120 and md5 "ab12". Fewer parts, a non-numeric version,
						// or a url with no "/" or "." leave version at -1 and md5 at null.
						String verMd5Str = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
						String verMd5[] = verMd5Str.split("_");
						if (verMd5.length >= 3)
						{
							version = Integer.parseInt(verMd5[1]);
							md5 = verMd5[2];
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// The new url is kept even when parsing failed. In that case the defaults below
				// supply the version and md5.
				jsUrl = url;
				remoteVersion = version >= 0 ? version : getDefaultVersion();
				jsMd5 = md5 != null ?md5 : getDefaultMd5();
				lastFetchTime = 0;

				checkUpdate();
			}
			// Returns true whenever the url changed, telling the caller there are values to save.
			return isFlushed;
		}

		@Override
		public boolean extractTo(File file, File dir) throws Exception
		{
			try
			{
				// A missing ZipExtractor service or any exception gives false. Success also
				// requires the extracted directory to pass isValidDir.
				ZipExtractor zipExtractor = ServiceManager.getService(ZipExtractor.class);
				if (zipExtractor != null)
				{
					zipExtractor.extract(file, dir);
					return isValidDir(dir);
				}
			} catch (Exception e)
			{
			}
			return false;
		}

		@Override
		public boolean isValidDir(File dir)
		{
			File androidJs = new File(dir, "v55/js/android.js");
			if (!androidJs.isFile() || androidJs.length() <= 0)
			{
				return false;
			}
			File libJs = new File(dir, "v55/js/lib.js");
			if (!libJs.isFile() || libJs.length() <= 0)
			{
				return false;
			}
			File androidCss = new File(dir, "v55/css/android.css");
			if (!androidCss.isFile() || androidCss.length() <= 0)
			{
				return false;
			}
			return true;
		}

		@Override
		public void onFetchFinished(Boolean result, boolean resetVersion, int version, String md5)
		{
			fetching = false;

			// resetVersion is the task's fetched flag, which is true only when a reinstall of the
			// already installed version failed to reuse local files. A failed fetch in that case
			// clears the installed record, so getPath stops serving the broken directory.
			boolean fetchSuccess = result == null ? false : result.booleanValue();
			boolean tryAgain = !fetchSuccess && resetVersion;

			Logger.i("AppData", "fetch js result: " + fetchSuccess + " " + tryAgain + " " + remoteVersion + " " + savedVersion);

			if (fetchSuccess)
			{
				// js version may update
				if (version == savedVersion && md5.equals(savedMd5))
				{
					return;
				}
				savedVersion = version;
				savedMd5 = md5;
			}
			if (tryAgain)
			{
				// fetch js 出错, 清空js version记录, 回退使用默认的js
				savedVersion = 0;
				savedMd5 = null;
			}
			try
			{
				// Installed values go to the type-0 preferences with apply, and failures are
				// ignored.
				SharedPreferences adPrefs = MediaAppData.getPrefsByType(context, 0);
				SharedPreferences.Editor adEditor = adPrefs.edit();
				adEditor.putInt(savedVersionPrefKey, savedVersion);
				adEditor.putString(savedMd5PrefKey, savedMd5);
				EditorUtils.apply(adEditor);
			} catch (Exception e)
			{

			}
		}

		@Override
		public void checkUpdate()
		{
			// 检查是否需要更新js
			if (localVersion < remoteVersion && !fetching)
			{
				if (StringUtils.isEmpty(jsMd5) || StringUtils.isEmpty(jsUrl))
				{
					return;
				}
				long fetchTime = System.currentTimeMillis();
				// 防止在较短时间内js fetch频繁出错而调用
				if (fetchTime - lastFetchTime < 15 * 60 * 1000)
				{
					return;
				}

				if (NetworkUtils.isNetworkAvailable(context))
				{
					fetching = true;
					lastFetchTime = fetchTime;

					// The task copies the current values, so later changes to these fields do not
					// affect a fetch that is already running.
					AsyncTaskUtils
							.executeAsyncTask(new FetchJsTask(this, remoteVersion, jsMd5, jsUrl, savedVersion, savedMd5), new Void[0]);
				}
			}
		}

		@Override
		public String getFileName()
		{
			return fileName;
		}

		@Override
		public String getDirName()
		{
			return dirName;
		}

		@Override
		public String getPath()
		{
			// Null tells callers to use the bundled assets. Example: with localVersion 5,
			// savedVersion 7 and remoteVersion 7 a path is returned, but if remoteVersion drops
			// back to 5 the result is null.
			if (localVersion >= savedVersion)
			{
				return null;
			}

			if (localVersion >= remoteVersion)
			{
				return null;
			}

			long t = System.currentTimeMillis();
			try
			{
				if (versionDir == null || MiscUtils.parseInt(versionDir.getName(), -1) != savedVersion)
				{
					File filesDir = new File(context.getFilesDir(), dirName);
					versionDir = new File(filesDir, String.valueOf(savedVersion));
				}

				// make sure version dir exists
				if (t - lastDirCheckTime > 20 * 1000)
				{
					lastDirCheckTime = t;
					if (!versionDir.exists())
					{
						return null;
					}
				}
				if (t - lastValidateTime > 60 * 1000)
				{
					lastValidateTime = t;
					if (!isValidDir(versionDir))
					{
						return null;
					}
				}
				return versionDir.getAbsolutePath();
			} catch (Exception e)
			{
			}
			return null;
		}

		@Override
		public String getContent()
		{
			return null;
		}

		/**
		 * These base defaults leave the version at -1 and the md5 and url at null, so an
		 * unparsable url never starts a fetch.
		 */
		protected int getDefaultVersion()
		{
			return -1;
		}

		protected String getDefaultMd5()
		{
			return null;
		}

		protected String getDefaultUrl()
		{
			return null;
		}
	}

	/**
	 * Resource whose package only needs detect.js. It is active only while TTNet is enabled, and
	 * it also keeps the script text in memory for getContent.
	 */
	class HijackJsResource extends ZipJsResource
	{
		/**
		 * Script text cached by the loader thread, which writes it under this instance's lock.
		 */
		public String hijackContent = null;

		/**
		 * The savedMd5 in effect when hijackContent was read. It lets loadHijackJs skip rereading
		 * content that has not changed.
		 */
		public String loadedMd5 = null;

		/**
		 * Keeps loadHijackJs from starting a second loader thread while one is still running.
		 */
		public AtomicBoolean loading = new AtomicBoolean(false);

		public HijackJsResource()
		{
			super(-1);

			// With localVersion at -1, any advertised version of 0 or more counts as newer in
			// checkUpdate, although FetchJsTask still rejects versions that are not positive.
			localVersion = -1;
			dirName = "ss_hijack_res";
			fileName = "detect.js.dat";
			versionPrefKey = "hijack_js_version";
			md5PrefKey = "hijack_js_md5";
			urlPrefKey = "hijack_js_url";
			savedVersionPrefKey = "saved_hijack_js_version";
			savedMd5PrefKey = "saved_hijack_js_md5";
			urlSettingKey = "hijack_js_url";
		}

		@Override
		public boolean isValidDir(File dir)
		{
			File detectJs = new File(dir, "detect.js");
			return detectJs.isFile() && detectJs.length() > 0;
		}

		@Override
		public String getPath()
		{
			// Returns the path of the detect.js file itself rather than the directory the base
			// class returns.
			String dirPath = super.getPath();
			if (!StringUtils.isEmpty(dirPath))
			{
				File jsDir = new File(dirPath);
				File detectJs = new File(jsDir, "detect.js");
				if (detectJs.exists())
				{
					return detectJs.getAbsolutePath();
				}
			}
			return null;
		}

		@Override
		public void checkUpdate()
		{
			// hijack仅在使用ttnet时有效
			if (!TTNetConfig.getInstance(context).isTtnetEnabled())
			{
				return;
			}

			// After a possible fetch starts, an already installed package is loaded from disk at
			// once.
			super.checkUpdate();
			loadHijackJs();
		}

		@Override
		public void onFetchFinished(Boolean result, boolean resetVersion, int version, String md5)
		{
			// Reloads after the installed version changes, so the cached text follows the new
			// package.
			super.onFetchFinished(result, resetVersion, version, md5);
			loadHijackJs();
		}

		@Override
		public synchronized String getContent()
		{
			// hijack仅在使用ttnet时有效
			if (!TTNetConfig.getInstance(context).isTtnetEnabled())
			{
				return null;
			}
			// Stays null until the loader thread has finished.
			return hijackContent;
		}

		public synchronized void loadHijackJs()
		{
			if (loading.get())
				return;

			try
			{
				// 如果JS内容先读过，不要重新读
				if (!StringUtils.isEmpty(hijackContent) && !StringUtils.isEmpty(loadedMd5) &&
						loadedMd5.equals(savedMd5))
				{
					return;
				}

				final String path = getPath();
				if (StringUtils.isEmpty(path))
					return;

				// The flag is set before the thread starts. The thread clears it even after a read
				// failure, because its catch block comes before the reset.
				loading.getAndSet(true);
				new ApiThread("LoadHijackJsThread", IRequest.Priority.NORMAL)
				{
					@Override
					public void run()
					{
						super.run();
						try
						{
							if (Logger.debug())
							{
								Logger.d("hijack", "LoadHijackJsThread start");
							}

							// The file is read outside the lock, and only the swap below takes it,
							// so getContent is not blocked during file I/O.
							String jsContent = FileUtils2.readFileTextFromPath(path);

							synchronized (HijackJsResource.this)
							{
								hijackContent = jsContent;
								loadedMd5 = savedMd5;
							}
						} catch (Throwable t)
						{
							t.printStackTrace();
						}
						loading.getAndSet(false);
					}
				}.start();
			} catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		@Override
		protected int getDefaultVersion()
		{
			return 103;
		}

		@Override
		protected String getDefaultMd5()
		{
			return "45e603126faf059eb95592f74625768e";
		}

		@Override
		protected String getDefaultUrl()
		{
			return "http://static.example/site/download/app/js/103/detect.js.dat";
		}
	}

	/**
	 * Methods that JsResourceManager calls on each resource, either in a loop over all of them or
	 * by type key.
	 */
	interface JsResource
	{
		void loadFromPrefs(SharedPreferences sp);

		void saveToEditor(SharedPreferences.Editor editor);

		boolean updateFromJson(JSONObject obj);

		void checkUpdate();

		void onFetchFinished(Boolean result, boolean reset, int version, String md5);

		String getDirName();

		String getFileName();

		boolean extractTo(File file, File dir) throws Exception;

		boolean isValidDir(File dir);

		String getPath();

		String getContent();
	}

	private Context context;

	private AppData appData;

	/**
	 * LinkedHashMap keeps iteration in insertion order, 0 then 1. The keys are the type values
	 * accepted by getJsPath and getJsContent.
	 */
	private Map<Integer, JsResource> handlers = new LinkedHashMap<Integer, JsResource>();

	public JsResourceManager(Context context, AppData appData)
	{
		this.context = context.getApplicationContext();
		this.appData = appData;
		try
		{
			// If this block throws, the map stays empty, so every call becomes a no-op returning
			// false or null.
			int localVersion = MetaDataUtils.getInt(context, "JS_VERSION_CODE");
			handlers.put(0, new ZipJsResource(localVersion));
			handlers.put(1, new HijackJsResource());
		} catch (Exception e)
		{
		}
	}
	
	void loadPreferences(SharedPreferences sp)
	{
		if (handlers != null)
		{
			for (Map.Entry<Integer, JsResource> handler : handlers.entrySet())
			{
				JsResource jr = handler.getValue();
				if (jr != null)
					jr.loadFromPrefs(sp);
			}
		}
	}
	
	void savePreferences(SharedPreferences.Editor editor)
	{
		if (handlers != null)
		{
			for (Map.Entry<Integer, JsResource> handler : handlers.entrySet())
			{
				JsResource jr = handler.getValue();
				if (jr != null)
					jr.saveToEditor(editor);
			}
		}
	}

	boolean updateFromJson(JSONObject obj)
	{
		boolean changed = false;

		if (handlers != null)
		{
			for (Map.Entry<Integer, JsResource> handler : handlers.entrySet())
			{
				JsResource jr = handler.getValue();
				if (jr != null)
					changed |= jr.updateFromJson(obj);
			}
		}

		return changed;
	}
	
	void checkUpdates()
	{
		if (handlers != null)
		{
			for (Map.Entry<Integer, JsResource> handler : handlers.entrySet())
			{
				JsResource jr = handler.getValue();
				if (jr != null)
					jr.checkUpdate();
			}
		}
	}

	public String getJsPath(int type)
	{
		if (handlers != null)
		{
			JsResource res = handlers.get(type);
			if (res != null)
			{
				return res.getPath();
			}
		}

		return null;
	}

	public String getJsContent(int type)
	{
		if (handlers != null)
		{
			JsResource res = handlers.get(type);
			if (res != null)
			{
				return res.getContent();
			}
		}

		return null;
	}

	private class FetchJsTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Values copied from the resource when the fetch started.
		 */
		final JsResource jsResource;

		final int jsVersion;

		final String expectedMd5;

		final String downloadUrl;

		final int savedVersion;

		final String savedMd5;

		/**
		 * Set only when the target version equals the installed one and the existing files could
		 * not be reused. onPostExecute passes it on as resetVersion.
		 */
		boolean fetched = false;

		public FetchJsTask(JsResource jsResource, int version, String expectedMd5, String downloadUrl, int savedVersion, String savedMd5)
		{
			this.jsResource = jsResource;
			this.jsVersion = version;
			this.expectedMd5 = expectedMd5;
			this.downloadUrl = downloadUrl;
			this.savedVersion = savedVersion;
			this.savedMd5 = savedMd5;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// ensure version and md5 is available
			if (jsVersion <= 0 || StringUtils.isEmpty(expectedMd5) || StringUtils.isEmpty(downloadUrl))
			{
				return false;
			}

			if (!NetworkUtils.isNetworkAvailable(context))
			{
				return false;
			}

			try
			{
				Logger.d("JsConfigHelper", "try fetch js:" + jsVersion + " " + savedVersion);

				File baseDir = new File(context.getFilesDir(), jsResource.getDirName());
				if (!baseDir.exists())
				{
					baseDir.mkdirs();
				}
				// The result of mkdirs is not checked; isDirectory decides instead.
				if (!baseDir.isDirectory())
				{
					Logger.w("JsConfigHelper", "js dir not exists");
					return false;
				}

				File file = new File(baseDir, jsResource.getFileName());
				File versionDir = new File(baseDir, String.valueOf(jsVersion));
				boolean download = true;

				// For a new version, a package file already on disk is reused when its md5
				// matches, skipping the download.
				if (savedVersion != jsVersion)
				{
					// an already downloaded package of the new version needs no download
					try
					{
						String md5 = DigestUtils.md5Hex(file);
						if (md5 != null && md5.equals(expectedMd5))
						{
							download = false;
						}
					} catch (Exception e)
					{
					}
				} else
				{
					try
					{
						String md5 = DigestUtils.md5Hex(file);
						// For the installed version, the file must match savedMd5. If it does and
						// its directory is still valid, the task prunes older versions and
						// succeeds without downloading.
						download = md5 == null || !md5.equals(savedMd5);
					} catch (Exception e)
					{
					}
					try
					{
						// check local dir
						if (!download && versionDir.isDirectory())
						{
							if (jsResource.isValidDir(versionDir))
							{
								try
								{
									// clear previous version dirs
									File[] files = baseDir.listFiles();
									for (File childFile : files)
									{
										// Names that are not numeric parse to 0 and are skipped,
										// so the package file itself is kept.
										int childVer = MiscUtils.parseInt(childFile.getName(), 0);
										if (childVer > 0 && childVer < jsVersion && childFile.isDirectory())
										{
											ToolUtils.clearDir(childFile.getAbsolutePath());
											childFile.delete();
										}
									}
								} catch (Exception e)
								{
								}
								return true;
							}
						}
					} catch (Exception e)
					{
					}
					fetched = true;
				}

				if (download)
				{
					// A downloaded file must exist and match expectedMd5 before it is extracted.
					boolean downloadResult = NetworkUtils.downloadFile(1024 * 1024, downloadUrl, baseDir.getAbsolutePath(), null,
							jsResource.getFileName(), null, null, null, null, null, null);
					if (!downloadResult)
					{
						return false;
					}

					// check file exists
					if (!file.isFile())
					{
						return false;
					}

					// check md5
					String md5 = DigestUtils.md5Hex(file);
					if (!expectedMd5.equals(md5))
					{
						return false;
					}
				}
				// Extraction also runs when the download was skipped, rebuilding versionDir from
				// the existing file.
				if (!jsResource.extractTo(file, versionDir))
				{
					return false;
				}

				// check valid
				if (jsResource.isValidDir(versionDir))
				{
					return true;
				} else
				{
					Logger.w("AppData", "validate js version failed");
				}
			} catch (Exception e)
			{
				Logger.w("AppData", "fetch js exception: " + e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// On success, expectedMd5 becomes the installed md5 recorded by the resource.
			jsResource.onFetchFinished(result, fetched, jsVersion, expectedMd5);
		}
	}
}
