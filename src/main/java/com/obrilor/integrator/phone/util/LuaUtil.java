/*
 * Fetches URLs with blocking Apache HttpClient GETs and builds a Lua state that runs the video
 * parser script. Each network method makes its own client with fixed timeouts, catches every
 * exception and falls back to a default (an empty body, a zero length or the input URL), so
 * callers never see a throw. createLuastate appends a Java module loader that resolves require
 * against the app's assets, then runs the script got through loadAssetsString, which takes that
 * one script from the cache via readLuaParseScriptFromCache. read and readAll leave closing the
 * stream to the caller.
 */
package com.obrilor.integrator.phone.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.cache.CacheFileManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EncodingUtils;
import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/**
 * HttpClient and Lua helper
 *
 */
public class LuaUtil {
	private static final String TAG = "HttpUtils";

	private static final String UTF8 = "UTF-8";

	/**
	 * Reads byte by byte to end of stream and decodes with the platform default charset through
	 * ByteArrayOutputStream.toString().
	 */
	public static String read(InputStream in) {
		ByteArrayOutputStream baos = null;
		String responseStr = "";
		try {
			baos = new ByteArrayOutputStream();
			int i;
			while ((i = in.read()) != -1) {
				baos.write(i);
			}
			responseStr = baos.toString();
		} catch (IOException ex) {
			// A read that fails midway gives an empty body, as a failed request does.
			ex.printStackTrace();
			responseStr = "";
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return responseStr;
	}

	/**
	 * Returns the whole body as text, or "" when the URI is malformed, connecting takes over 8 s,
	 * a read waits over 6 s, or any other exception occurs, such as a response without an entity.
	 */
	public static String requestGet(String url, String userAgent) {
		String responseStr = "";
		InputStream in = null;
		DefaultHttpClient client = null;
		try {
			LogUtil.e(TAG, "requestGet url = " + url + " \n" + " userAgent ="
					+ userAgent);
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(params, 6000);
			HttpConnectionParams.setConnectionTimeout(params, 8000);
			HttpProtocolParams.setContentCharset(params, UTF8);
			if (!StringUtil.isEmpty(userAgent)) {
				HttpProtocolParams.setUserAgent(params, userAgent);
			}
			client = new DefaultHttpClient(params);
			HttpGet request = new HttpGet();
			request.setURI(new URI(url));
			HttpResponse response = client.execute(request);
			in = response.getEntity().getContent();
			responseStr = read(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 释放连接
			if (client != null) {
				// Each call builds its own client, so closing its connections here pools nothing
				// across calls.
				client.getConnectionManager().shutdown();
			}
		}
		LogUtil.e("TAG", "executeGet() result =" + responseStr);
		return responseStr;
	}

	/**
	 * Follows one redirect hop by hand: a 301, 302, 303 or 307 answer yields its Location value,
	 * while a 200, any other status, no response or any exception yields obrilorUrl unchanged.
	 */
	public static String getRedirectRequestUrl(String obrilorUrl) {
		String redirectUrl = "";
		try {
			LogUtil.e(TAG, "getRedirectRequestUrl ObrilorUrl = "
					+ obrilorUrl);
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpProtocolParams.setContentCharset(params, UTF8);
			DefaultHttpClient client = new DefaultHttpClient(params);
			// Setting the redirectHandler
			client.setRedirectHandler(new RedirectHandler() {
				public boolean isRedirectRequested(final HttpResponse response,
						final HttpContext context) {
					return false;
				}

				public URI getLocationURI(final HttpResponse response,
						final HttpContext context) throws ProtocolException {
					return null;
				}
			});
			HttpGet request = new HttpGet();
			request.setURI(new URI(obrilorUrl));
			HttpResponse response = client.execute(request);
			if (null == response) {
				redirectUrl = obrilorUrl;
			} else {
				if (null == response.getStatusLine()) {
					redirectUrl = obrilorUrl;
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY
						|| response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY
						|| response.getStatusLine().getStatusCode() == HttpStatus.SC_SEE_OTHER
						|| response.getStatusLine().getStatusCode() == HttpStatus.SC_TEMPORARY_REDIRECT) {
					// A 3xx without Location makes getLastHeader return null; the exception that
					// follows is caught below and the input URL returned.
					redirectUrl = response.getLastHeader("Location").getValue();
					LogUtil.e(TAG, "getRedirectRequestUrl() redirectUrl ="
							+ redirectUrl);
				} else {
					redirectUrl = obrilorUrl;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			redirectUrl = obrilorUrl;
		}
		return redirectUrl;
	}

	/**
	 * 读取assets下的文件内容，video_parser.lua从缓存读取
	 */
	public static String loadAssetsString(String fileName) {
		// Only the name video_parser.lua comes from the cache, and it may be null when no usable
		// copy is cached; any other name is read whole from assets and decoded as UTF-8.
		String resultLua = "";
		InputStream inputStream = null;
		byte[] newBuffer = new byte[1];
		try {
			if (fileName.equals("video_parser.lua")) {
				resultLua = readLuaParseScriptFromCache();
			} else {
				inputStream = BaseApplication.getInstance().getAssets()
						.open(fileName);
				int length = inputStream.available();
				newBuffer = new byte[length];
				// One read may return fewer bytes than available(); readFully fills the buffer.
				new DataInputStream(inputStream).readFully(newBuffer);
				resultLua = EncodingUtils.getString(newBuffer, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultLua = EncodingUtils.getString(newBuffer, "UTF-8");
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultLua;
	}

	/**
	 * Returns the cached value only when it is a non-empty String; null, empty text, a non-String
	 * value or a read failure all give null.
	 */
	private static String readLuaParseScriptFromCache() {
		Object value = null;
		try {
			value = CacheFileManager.readOutOfDateCache("video_parser.lua");
			if (null != value) {
				String pv = (String) value;
				if (!StringUtil.isEmpty(pv)) {
					return pv;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies in 4096-byte chunks until end of stream; the stream stays open and read errors
	 * propagate to the caller.
	 */
	public static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream(4096);
		byte buffer[] = new byte[4096];
		int n;
		while (-1 != (n = is.read(buffer))) {
			os.write(buffer, 0, n);
		}
		return os.toByteArray();
	}

	/**
	 * @param url
	 *            请求url
	 */
	public static long getFileLength(String url) {
		// Holds 0 after any failure or without an entity; otherwise the Content-Length, which
		// HttpEntity.getContentLength reports as -1 when the server sends no length.
		long fileLength = 0;
		InputStream in = null;
		DefaultHttpClient client = null;
		try {
			LogUtil.e(TAG, "getFileLength() url = " + url);
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpProtocolParams.setContentCharset(params, UTF8);
			client = new DefaultHttpClient(params);
			HttpGet request = new HttpGet();
			request.setURI(new URI(url));
			HttpResponse response = client.execute(request);
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				fileLength = httpEntity.getContentLength();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 释放连接, the body is not read
			if (client != null) {
				// The body is never read; shutting down drops the connection instead of
				// downloading the file.
				client.getConnectionManager().shutdown();
			}
		}
		LogUtil.e(TAG, "getFileLength() fileLength =" + fileLength);
		return fileLength;
	}

	/**
	 * Returns a state that has run video_parser.lua, or null when the script is missing or empty
	 * or loading fails; a returned state is the caller's to close.
	 */
	public static LuaState createLuastate() {
		LuaState mLuaState = LuaStateFactory.newLuaState();
		mLuaState.openBase();
		mLuaState.openLibs();
		try {
			// require calls this with the module name on top of the stack. A dotted name maps to a
			// folder, "parser.util" opening assets parser/util.lua; only two parts are used, so
			// "a.b.c" opens a/b.lua. Undotted names, or names containing "core", open name +
			// ".lua".
			JavaFunction assetLoader = new JavaFunction(mLuaState) {
				@Override
				public int execute() throws LuaException {
					String name = L.toString(-1);
					AssetManager am = BaseApplication
							.getApplicationInstance().getAssets();
					InputStream is = null;
					try {
						if (name != null && !"".equals(name)
								&& name.contains(".") && !name.contains("core")) {
							String[] array = name.split("\\.");
							if (array != null && array.length > 1) {
								is = am.open(array[0] + "/" + array[1]
										+ ".lua");
							} else {
								is = am.open(array[0] + ".lua");
							}
						} else {
							is = am.open(name + ".lua");
						}
						byte[] bytes = LuaUtil.readAll(is);
						L.LloadBuffer(bytes, name);
					} catch (Exception e) {
						e.printStackTrace();
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						e.printStackTrace(new PrintStream(os));
						// A string result tells require this loader found nothing; require adds it
						// to the error it raises when no loader succeeds.
						L.pushString("Cannot load module " + name + ":\n"
								+ os.toString());
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					return 1;
				}
			};
			mLuaState.getGlobal("package");
			mLuaState.getField(-1, "loaders");

			int nLoaders = mLuaState.objLen(-1);
			mLuaState.pushJavaFunction(assetLoader);
			// Index length + 1 appends the loader after the built-in ones, so those are tried
			// first; rawSetI also pops the function.
			mLuaState.rawSetI(-2, nLoaders + 1);
			mLuaState.pop(1);
			String content = loadAssetsString("video_parser.lua");

			// A state that is not handed out is closed, freeing its memory.
			if (TextUtils.isEmpty(content)) {
				mLuaState.close();
				return null;
			}

			mLuaState.LdoString(content);
		} catch (LuaException e) {
			e.printStackTrace();
			mLuaState.close();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			mLuaState.close();
			return null;
		}
		return mLuaState;
	}
}
