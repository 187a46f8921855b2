/*
 * AsyncTask base that performs one HTTP GET or POST from a URL and a parameter map and hands the
 * parsed body to the subclass's handleResponse. A response can optionally be served from or stored
 * in DiskCacheManager. Callers set url, params, mode, cache use, task id and listener before
 * execute. doInBackground fills the result field on the background thread, and onPostExecute or
 * onCancelled report it to the TaskListener on the main thread. Responses are expected as JSON
 * with a "status" object, which becomes the ApiResult, and a "data" element, whose JSON text is
 * passed on.
 */
package com.k.b;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j.b.DiskCacheManager;
import com.j.b.Logger;
import com.k.a.ApiResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class HttpTask extends AsyncTask<Object, Integer, Object> {
	protected Context context;
	/**
	 * Written in doInBackground and read in the callbacks; AsyncTask runs those in that order.
	 */
	protected ApiResult result;
	protected String url;
	/**
	 * Together with url this also forms the cache key, so GET and POST with the same url and
	 * params share one cache entry.
	 */
	protected Map<String, String> params = new HashMap<String, String>();

	/**
	 * Set by httpGet or httpPost, so disconnect has nothing to close before a request starts.
	 */
	protected HttpURLConnection connection;

	/** Task listener **/
	protected TaskListener listener;

	/**
	 * -1 unless setTaskId is called; passed to the listener and copied into the result.
	 */
	private int taskId = -1;
	// 1 = GET, 2 = POST
	private int requestMode = 1;
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private int timeout = 30000;
	private boolean useCache = false;

	protected DiskCacheManager responseCache;

	public HttpTask(Context context) {
		this.context = context;
		this.responseCache = DiskCacheManager.getInstance(context);
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * 2 selects POST; any other value selects GET.
	 */
	public void setRequestMode(int mode) {
		this.requestMode = mode;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	@Override
	protected Object doInBackground(Object... args) {
		result = new ApiResult(context);
		result.taskId = taskId;
		if (result.isSuccess()) {
			try {
				// use cache first
				if (useCache) {
					// On a cache miss get returns null and parsing fails inside parseResponse's
					// try, so result is null and the request goes to the network.
					ParsedResponse _parsedRes = parseResponse(responseCache.get(url + getQueryPath()));
					if (_parsedRes != null && _parsedRes.result != null) {
						this.result = _parsedRes.result;
						Logger.d("TutorApi","code=" + this.result.code);
						Logger.d("TutorApi","msg=" + this.result.msg);
						// A cache hit skips the network entirely; connection stays null, so the
						// finally block has nothing to close.
						return handleResponse(_parsedRes.data);
					}
				}

				if (isCancelled()) {
					Logger.info("TutorApi","Cancel 1 !!!!!!!!!!!!!!");
					return null;
				}

				// send http request
				if (requestMode == 2) {
					httpPost();
				} else {
					httpGet();
				}

				if (isCancelled()) {
					Logger.info("TutorApi","Cancel 2 !!!!!!!!!!!!!!");
					return null;
				}
				// The first getResponseCode call sends the request and waits for the status line,
				// so the timeouts apply here.
				Logger.d("TutorApi","getStatusCode=" + connection.getResponseCode());

				if (connection.getResponseCode() == 200) {
					// Reads the body only after a 200 status.
					String respone = readStream(connection.getInputStream());
					ParsedResponse parsedRes = parseResponse(respone);
					// result is null when the body was not the expected JSON shape; the raw body
					// then goes to handleResponse instead.
					if (parsedRes.result != null) {
						this.result = parsedRes.result;
						Logger.d("TutorApi","code=" + this.result.code);
						Logger.d("TutorApi","msg=" + this.result.msg);

						// Only code 100000 is cached, so code 0 or 100202 counts as success but
						// never reaches the cache.
						if (useCache && this.result.code == ApiResult.CODE_SUCCESS) {
							responseCache.put(url + getQueryPath(), respone);
						}
						return handleResponse(parsedRes.data);
					} else {
						return handleResponse(respone);
					}
				} else if (connection.getResponseCode() == 404) {
					result.setNotFound();
					return null;
				} else {
					// Any other status, such as 500, is also reported as 90005 and falls through
					// to the final null return.
					result.setNotFound();
				}
			} catch (SocketTimeoutException e) {
				// Caught before IOException, of which it is a subclass, so timeouts get 90004 and
				// not 90000.
				e.printStackTrace();
				result.setTimeout();
				Logger.error("TutorApi","ConnectTimeoutException statusCode msg:" + result.msg);
			} catch (IOException e) {
				e.printStackTrace();
				result.setError(e.getMessage());
				Logger.error("TutorApi", "IOException:" + e);
			} finally {
				// Runs on every return above too, so the connection is closed only after the body
				// has been read.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		// A null return makes onPostExecute report failure with whatever code result now holds.
		return null;
	}

	/**
	 * Splits a JSON response into its status, deserialized as an ApiResult, and the JSON text of
	 * its data. Example: {"status":{"code":100000,"msg":"ok"},"data":[1,2]} gives code 100000 and
	 * data "[1,2]".
	 */
	private ParsedResponse parseResponse(String respone) {
		ParsedResponse parsedRes;
		try {
			JsonParser parser = new JsonParser();
			// A body that is not a JSON object, or a missing "status" or "data" key, throws here
			// and is handled by the catch below.
			JsonObject jo = (JsonObject) parser.parse(respone);
			String resultString = jo.get("status").toString();
			// toString gives JSON text, so a string value keeps its quotes: "abc" arrives as
			// "\"abc\"".
			String dataString = jo.get("data").toString();
			Logger.d("TutorApi", this.getClass().getSimpleName() + " parserRespone:" + resultString);
			Logger.d("TutorApi", "data:" + dataString);
			Gson parservRes = new Gson();
			parsedRes = new ParsedResponse(this);
			parsedRes.result = parservRes.fromJson(resultString, ApiResult.class);
			parsedRes.data = dataString;
		} catch (Exception e) {
			Logger.error("TutorApi", this.getClass().getSimpleName() + " parserRespone:" + e);
			// Failures yield an empty ParsedResponse whose result and data are both null.
			parsedRes = new ParsedResponse(this);
		}
		return parsedRes;
	}

	@Override
	protected void onCancelled(Object result) {
		super.onCancelled(result);
		Logger.info("TutorApi","Cancel 3 !!!!!!!!!!!!!!");
		// Marks the result as failed with code -1 before notifying; a task cancelled before it ran
		// has no result yet.
		if (this.result == null) {
			this.result = new ApiResult(context);
		}
		this.result.code = -1;
		if (listener != null) {
			listener.onTaskFailed(taskId, this.result);
		}
	}

	/**
	 * Fire off the listener
	 */
	@Override
	protected void onPostExecute(Object result) {

		if (listener != null) {
			// Success needs both a non-null value from handleResponse and a success code in
			// result.
			if (result != null && this.result.isSuccess()) {
				Logger.d("TutorApi","onTaskSuccess: " + this.result.code);
				Logger.d("TutorApi","msg: " + this.result.msg);
				listener.onTaskSuccess(taskId, result, this.result);
			} else {
				// A success code with a null value from handleResponse is reported as 90007.
				if (this.result.isSuccess()) {
					this.result.setJsonError(); // 数据解析错误
				}
				Logger.d("TutorApi","onTaskFailed: " + this.result.code);
				listener.onTaskFailed(taskId, this.result);
			}
		} else {
			Logger.d("TutorApi","listener == null");
		}
	}

	/**
	 * Runs on the background thread with the data JSON text, or the raw body when parsing failed.
	 * A null return is treated as failure.
	 */
	public abstract Object handleResponse(Object o);

	protected void applyTimeouts() {
		// Must run after connection is assigned; both request methods call it right after opening.
		connection.setReadTimeout(timeout);
		connection.setConnectTimeout(timeout);
	}

	protected void httpGet() throws IOException {
		// GET puts the parameters in the URL.
		String _url = url + getQueryPath();
		URL httpurl = new URL(_url);
		Logger.info("TutorApi", this.getClass().getSimpleName() + ": httpGet:" + url + getQueryPath());
		connection = (HttpURLConnection) httpurl.openConnection();
		applyTimeouts();

		connection.setRequestMethod("GET");
		connection.setDoInput(true);
	}

	protected void httpPost() throws IOException {
		// POST opens the bare url; the parameters go in the body instead, although the log line
		// shows them as a query.
		URL httpurl = new URL(url);
		Logger.info("TutorApi", this.getClass().getSimpleName() + ": httpPost:" + url + getQueryPath());
		connection = (HttpURLConnection) httpurl.openConnection();
		applyTimeouts();

		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

		// 准备用来写入要传送的参数的DataOutputStream
		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		// 将参数转换为字符串
		String content = getEncodedParams();
		// Written as UTF-8 bytes to match the Content-Type charset.
		out.write(content.getBytes("UTF-8"));
		// 输出缓存
		out.flush();
		// Closing the stream finishes the body; the request itself is sent at getResponseCode.
		out.close();
	}

	public static String readStream(InputStream inputStream) throws IOException {
		StringBuilder sb = new StringBuilder();
		// readLine drops line breaks, so "a\nb" comes back as "ab".
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line);
		}
		// Closing the reader also closes the underlying input stream.
		bufferedReader.close();
		return sb.toString();
	}

	/**
	 * Add param to this AsyncTask. getQueryPath will append this key/value to
	 * query path in doInBackground()
	 */
	public void addParam(String key, String value) {
		// A repeated key replaces the earlier value.
		params.put(key, value);
	}

	/**
	 * Get HTTP query path ready to append URL
	 * 
	 * @return HTTP query path starting with "?", or "" without params
	 */
	public String getQueryPath() {
		String query = getEncodedParams();
		if (query.length() > 0) {
			query = "?" + query;
		}

		// Strip all whitespace
		return stripWhitespace(query);
	}

	/**
	 * Get the params of this AsyncTask joined as key=value pairs with '&'.
	 * Values are not URL-encoded.
	 */
	public String getEncodedParams() {
		StringBuilder query = new StringBuilder();
		// Loop through each param append to query string

		Iterator it = params.entrySet().iterator();
		while (it.hasNext()) {
			if (query.length() > 0) {
				query.append('&');
			}
			Map.Entry pairs = (Map.Entry) it.next();
			// HashMap order is unspecified, so the order of the pairs may vary.
			query.append(pairs.getKey()).append('=').append(pairs.getValue());
		}

		// Strip all whitespace
		return stripWhitespace(query.toString());
	}

	/**
	 * Strip all whitespace from a string
	 * 
	 * @param urlWithMaybeWhitespace
	 *            String URL which can possibly contain whitespace
	 * @return String without any whitespace, or "" for null
	 */
	public String stripWhitespace(String urlWithMaybeWhitespace) {
		// remove all whitespace, including embedded \n, \r and \t
		if (urlWithMaybeWhitespace != null) {
			// Removes every whitespace character, so "a b\n" becomes "ab".
			return Pattern.compile("\\s*|\t|\r|\n").matcher(urlWithMaybeWhitespace).replaceAll("");
		} else {
			return "";
		}
	}

	/**
	 * Extra task id for multiple task
	 * 
	 * @param taskId
	 */
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	/**
	 * Set a TaskListener
	 * 
	 * @param listener
	 *            TaskListener to pass success or failed
	 */
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public void setUrl(String url) {
		// Must be set before execute; GET, POST and the cache key all start from it.
		this.url = url;
	}
}
