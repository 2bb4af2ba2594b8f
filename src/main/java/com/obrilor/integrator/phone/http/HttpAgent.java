/*
 * Sends HTTP GET and form POST requests through Apache HttpClient and returns each outcome as a
 * two-element string array: a status or error code, then a body or message. Both request methods
 * are synchronized on the agent, so callers sharing one instance run one at a time. Each call
 * builds its own client from createGetHttpParams, routes through a fixed proxy on wap access
 * points, and shuts that client down in finally. A body is read only when the ErrorCode header is
 * absent, empty or equal to NetworkUtil.CODE_ERROR_RIGHT. A missing network or any exception
 * becomes a fixed code and message pair rather than a thrown error.
 */
package com.obrilor.integrator.phone.http;

import android.content.Context;
import android.text.TextUtils;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.shuangbx.gg.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 实现Http访问的代理类
 */
public class HttpAgent {
	/**
	 * Taken from the application singleton at construction and used for network checks and the
	 * network mode.
	 */
	private Context mContext;
	// 第一次请求的连接超时时间秒
	public static final int FIRST_CONN_TIMEOUT = 3;
	// 第二次请求的连接超时时间秒
	public static final int SECOND_CONN_TIMEOUT = 6;
	private static final String TAG = "HttpAgent";

	// Sessionid
	public static final String SESSIONID = "sessionId";
	/**
	 * Response header names through which the server reports an application-level error code and
	 * message, separate from the HTTP status.
	 */
	public static final String ERRORCODE = "ErrorCode";
	public static final String ERRORMESSAGE = "ErrorMessage";

	public HttpAgent() {
		mContext = BaseApplication.getInstance();
	}

	/**
	 * 以POST方式向意见反馈接口提交请求
	 * 
	 * @param requestUrl
	 * @param cli
	 * @param sendContent 
	 * @param contact
	 * @param ver
	 * @return
	 */
	public synchronized String[] requestMessageByPost(final String requestUrl,
			String cli,String sendContent,String contact,String ver) {
		// Requests a collection, then lowers the calling thread to background priority; the lower
		// priority stays on that thread after the call returns.
		System.gc();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		DefaultHttpClient httpClient = null;
		String url = requestUrl;
        
		LogUtil.i(TAG, "requestMessageByPost()----------url==" + requestUrl);
		// 若没有网络 不请求
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			// Returned before any client exists, so nothing needs shutting down on this path.
			return new String[] { NetworkUtil.CODE_HTTP_FAIL,
					mContext.getString(R.string.net_outage_tip) };
		}

		try {
			// 添加请求参数
			HttpPost httpRequest = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("cli",cli));
			params.add(new BasicNameValuePair("askDescription", sendContent));
			params.add(new BasicNameValuePair("contact-value", contact));
			params.add(new BasicNameValuePair("ver", ver));
			// The four fields go out as a form-urlencoded body in UTF-8.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// The connect and socket timeouts of a second GET, so an answer that never comes ends
			// the call (and frees the lock) instead of blocking it.
			httpClient = new DefaultHttpClient(createGetHttpParams(1, 0));
			// wap 接入点走代理
			if (NetworkUtil.getNetMode(mContext).equals("cmwap")
					|| NetworkUtil.getNetMode(mContext).equals("3gwap")
					|| NetworkUtil.getNetMode(mContext).equals("uniwap")) {
				// The default-proxy parameter is set only for the three wap modes; every other
				// mode connects directly.
				HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
				httpClient.getParams().setParameter("http.route.default-proxy",
						proxy);
			}
			// 获取响应信息
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// A null response or status line is reported the same way as an exception.
			if (httpResponse == null) {
				return new String[] { NetworkUtil.SERVER_NOT_RESPONDING,
						BaseApplication.getInstance().getString(
								R.string.request_data_fail) };
			} else {
				// 判断请求是否成功
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine == null) {
					return new String[] { NetworkUtil.SERVER_NOT_RESPONDING,
							BaseApplication.getInstance().getString(
									R.string.request_data_fail) };
				} else {

					int resCode = statusLine.getStatusCode();
					HttpEntity entity = httpResponse.getEntity();
					if (entity == null) {
						// With no entity the HTTP status comes back with a null second element, so
						// callers must handle a null body.
						return new String[] { String.valueOf(resCode), null };
					} else {
						String errorCode = getErrorCode(httpResponse);
						String errorMessage = getErrorMessage(httpResponse);

						// When ErrorCode holds any other value, the body is never read and the
						// pair is that code with the decoded ErrorMessage, whatever the HTTP
						// status was.
						if (TextUtils.isEmpty(errorCode)
								|| NetworkUtil.CODE_ERROR_RIGHT.equals(errorCode)) {

							// The first element becomes the HTTP status, so a 404 with no
							// ErrorCode header still has its body read and returned as "404" plus
							// that body.
							errorCode = "" + httpResponse.getStatusLine().getStatusCode();

							Header contentEncoding = httpResponse
									.getFirstHeader("Content-Encoding");
							String dataStr = readData(entity, contentEncoding);

							return new String[] { errorCode, dataStr };
						} else {
							// 服务器返回了错误码
							return new String[] { errorCode, errorMessage };
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Timeouts, I/O errors and decoding failures all end here.
			return new String[] { NetworkUtil.SERVER_NOT_RESPONDING,
					BaseApplication.getInstance().getString(
							R.string.request_data_fail) };
		} finally {
			// Runs after the body has been read on every return path inside the try, closing the
			// client's connections.
			httpClientClean(httpClient);
		}
	}

	/**
	 * 线程安全
	 * @param threadName
	 * @param requestUrl 待请求的url
	 * @param sessionId 请求带的sessionid
	 * @param order 0--第一次请求   1--第二次请求
	 * @param mConnectionTimeout 超时时间秒，不大于0时使用默认值
	 * @return
	 */
	public synchronized String[] requestNetDataByGet(final String threadName,
			final String requestUrl, final String sessionId, final int order,
			final int mConnectionTimeout) {
		System.gc();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		DefaultHttpClient httpClient = null;
		String url = requestUrl;
		String dataStr;
		String statusCode;

		LogUtil.i(TAG, "requestNetDataByGet()--" + "第--" + (order + 1)
				+ "--次请求-------url==" + requestUrl);
		// 没有网络 返回默认值
		if (!NetworkUtil.isNetworkAvailable(BaseApplication.getInstance())) {
			return new String[] { NetworkUtil.CODE_HTTP_FAIL,
					BaseApplication.getInstance().getString(
							R.string.net_outage_tip) };
		}

		try {
			// 加载此超时时间的参数配置
			HttpParams params = createGetHttpParams(order, mConnectionTimeout);
			HttpGet getMethod = new HttpGet(url);
			// With a null sessionId neither header is sent, so the request does not ask for a
			// compressed body.
			if (sessionId != null) {
				getMethod.addHeader(SESSIONID, sessionId);
				getMethod.addHeader("Accept-Encoding", "gzip,deflate");
			}
			httpClient = new DefaultHttpClient(params);
			// wap 接入点走代理
			if (NetworkUtil.getNetMode(mContext).equals("cmwap")
					|| NetworkUtil.getNetMode(mContext).equals("3gwap")
					|| NetworkUtil.getNetMode(mContext).equals("uniwap")) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
				httpClient.getParams().setParameter("http.route.default-proxy",
						proxy);
			}
			// 获取响应信息
			HttpResponse httpResponse = httpClient.execute(getMethod);
			if (httpResponse == null) {
				return new String[] { NetworkUtil.SERVER_NOT_RESPONDING,
						BaseApplication.getInstance().getString(
								R.string.request_data_fail) };
			} else {
				// 判断请求是否成功
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine == null) {
					// 当请求失败时 给一个标识

					return new String[] { NetworkUtil.SERVER_NOT_RESPONDING,
							BaseApplication.getInstance().getString(
									R.string.request_data_fail) };
				} else {

					int resCode = statusLine.getStatusCode();
					HttpEntity entity = httpResponse.getEntity();
					if (entity == null) {
						return new String[] { String.valueOf(resCode), null };
					} else {
						String errorCode = getErrorCode(httpResponse);
						String errorMessage = getErrorMessage(httpResponse);

						if (TextUtils.isEmpty(errorCode)
								|| NetworkUtil.CODE_ERROR_RIGHT.equals(errorCode)) {

							// statusCode and dataStr are assigned only here; every other path
							// returns early, so both are set by the time they are logged below.
							statusCode = "" + httpResponse.getStatusLine().getStatusCode();

							Header contentEncoding = httpResponse
									.getFirstHeader("Content-Encoding");
							dataStr = readData(entity, contentEncoding);

						} else {
							// 服务器返回了错误码
							return new String[] { errorCode, errorMessage };
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new String[] { NetworkUtil.SERVER_NOT_RESPONDING,
					BaseApplication.getInstance().getString(
							R.string.request_data_fail) };
		} finally {
			httpClientClean(httpClient);
		}

		// Logs the whole decoded body.
		LogUtil.i(TAG, "requestNetDataByGet----" + "第--" + (order + 1)
				+ "--次请求---" + "状态码==>" + statusCode + " --返回数据：==>"
				+ dataStr);
		return new String[] { statusCode, dataStr };
	}
	/**
	 * @param httpResponse
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String getErrorMessage(HttpResponse httpResponse) throws UnsupportedEncodingException {
		String errorMessage = null;
		Header emHeader = httpResponse.getFirstHeader(ERRORMESSAGE);
		if (emHeader != null) {
			errorMessage = emHeader.getValue();
		}
		// An absent or empty header gives "" rather than null.
		if (TextUtils.isEmpty(errorMessage)) {
			errorMessage = "";
		} else {
			// HttpClient exposes header bytes as ISO-8859-1 characters, so re-encoding them in
			// ISO-8859-1 recovers the raw bytes, which are then decoded as UTF-8; a Chinese
			// character sent as three UTF-8 bytes arrives as three Latin-1 characters and comes
			// back as one.
			errorMessage = new String(errorMessage.getBytes("iso-8859-1"),
					"UTF-8");
		}
		return errorMessage;
	}
	/**
	 * @param httpResponse
	 * @return
	 */
	private String getErrorCode(HttpResponse httpResponse) {
		String errorCode = null;
		Header ecHeader = httpResponse.getFirstHeader(ERRORCODE);
		if (ecHeader != null) {
			errorCode = ecHeader.getValue();
		}
		// Null when the header is absent; the value is returned as sent.
		return errorCode;
	}
	/**
	 * @param httpClient
	 * 释放连接池中的连接
	 */
	private void httpClientClean(DefaultHttpClient httpClient) {
		if (httpClient != null) {
			try {
				// Shutting down the connection manager closes every connection that client opened;
				// a failure is only printed.
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 是否接收gzip 压缩
	 * @param entity
	 * @param contentEncoding
	 * @return
	 * @throws IOException
	 * @throws Exception
	 */
	private String readData(HttpEntity entity, Header contentEncoding)
			throws IOException, Exception {
		// Stays "" when an OutOfMemoryError is caught below, so the caller gets an empty body
		// instead of an error.
		String dataStr = "";
		InputStream is = entity.getContent();
		try {
			// A "gzip" or "deflate" Content-Encoding, both advertised, is unpacked; any other body
			// is read as it is.
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				//GZIP解压
				LogUtil.e(TAG, "send gzip 压缩");
				dataStr = readDataForGzip(is, "UTF-8");
			} else if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("deflate")) {
				// InflaterInputStream with its default Inflater expects zlib-wrapped deflate data.
				dataStr = readData(new InflaterInputStream(is), "UTF-8");
			} else {
				LogUtil.e(TAG, "无压缩");
				dataStr = readData(is, "UTF-8");
			}
		} catch (OutOfMemoryError e) {
			// 内存不足时回收内存，返回空串
			System.gc();
		}
		return dataStr;
	}
	/**
	 * 根据输入流读取 数据
	 * @param inSream
	 * @param charsetName
	 * @return
	 * @throws Exception
	 */
	private String readData(InputStream inSream, String charsetName) throws Exception {
		// Reads the stream in 1 KB chunks until it returns -1; the whole body is held in memory
		// and copied once more by toByteArray before decoding.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;

		while ((len = inSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inSream.close();
		return new String(data, charsetName);
	}

	/**
	 * gzip解压
	 * @param inStream
	 * @param charsetName
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	private String readDataForGzip(InputStream inStream, String charsetName) throws Exception, IOException {

		// Unpacks the gzip stream with the same chunked read as readData and decodes the result
		// with the given charset.
		GZIPInputStream mGZIPInputStream = new GZIPInputStream(inStream);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;

		while ((len = mGZIPInputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		mGZIPInputStream.close();
		inStream.close();
		return new String(data, charsetName);
	}

	/**
	 * 创建Get请求的Http参数
	 * 
	 * @return
	 */
	private HttpParams createGetHttpParams(int order, int mConnectionTimeout) {
		// Stale-connection checking is turned off, so a pooled connection is not tested before
		// use.
		HttpParams params = new BasicHttpParams();
		// 不检查过期
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// 设置连接超时和 Socket 超时
		if (order == 0) {
			// For order 0, a timeout of zero or less gives 3 * 1000 = 3000 ms; a positive timeout
			// of 10 gives 10000 ms. Both the connect and socket timeouts get the same value.
			if (mConnectionTimeout <= 0) {
				HttpConnectionParams.setConnectionTimeout(params,
						FIRST_CONN_TIMEOUT * 1000);
				HttpConnectionParams
						.setSoTimeout(params, FIRST_CONN_TIMEOUT * 1000);
			} else {
				HttpConnectionParams.setConnectionTimeout(params,
						mConnectionTimeout * 1000);
				HttpConnectionParams.setSoTimeout(params,
						mConnectionTimeout * 1000);
			}
		} else if (order == 1) {
			// For order 1, zero or less gives 6000 ms. Any order other than 0 or 1 leaves both
			// timeouts at the library default. A timeout above 2147483 seconds overflows the int
			// product.
			if (mConnectionTimeout <= 0) {
				HttpConnectionParams.setConnectionTimeout(params,
						SECOND_CONN_TIMEOUT * 1000);
				HttpConnectionParams.setSoTimeout(params,
						SECOND_CONN_TIMEOUT * 1000);
			} else {
				HttpConnectionParams.setConnectionTimeout(params,
						mConnectionTimeout * 1000);
				HttpConnectionParams.setSoTimeout(params,
						mConnectionTimeout * 1000);
			}
		}
		// 设置 Socket 缓存大小
		HttpConnectionParams.setSocketBufferSize(params, 40 * 1024);
		// The socket buffer is 40 KB whatever the order.
		return params;
	}

}
