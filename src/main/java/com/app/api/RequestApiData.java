package com.app.api;

import com.app.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.BaseApplication;
import com.yy.BasePreferences;
import com.yy.core.AsyncTask;
import com.yy.util.net.HttpRequestParams;
import com.yy.util.net.NewHttpResponeCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 接口请求：POST 到 server_url + apiName，请求对象按表单发送(有文件流时 multipart)，
 * 返回的 JSON 用 Gson 解析成传入的类。onResponeStart 在调用线程，onSuccess/onFailure 在主线程。
 */
public class RequestApiData {
	private static RequestApiData instance;
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
	private final Gson gson = new Gson();
	private final List<Task> tasks = new ArrayList<Task>();

	public static synchronized RequestApiData getInstance() {
		if (instance == null) {
			instance = new RequestApiData();
		}
		return instance;
	}

	/** 请求对象的每个成员一个表单字段：基本类型取其值，对象/数组取 JSON 文本，null 不发 */
	private HttpRequestParams form(Object request) {
		HttpRequestParams params = new HttpRequestParams();
		if (request != null) {
			for (Map.Entry<String, JsonElement> e : gson.toJsonTree(request).getAsJsonObject().entrySet()) {
				JsonElement v = e.getValue();
				params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
		}
		return params;
	}

	/** 上传文件名: 毫秒数 + "." + 后缀(传入文件名时取最后一个 '.' 之后) */
	private static String uploadName(String suffix) {
		return System.currentTimeMillis() + "." + (suffix == null ? "" : suffix.substring(suffix.lastIndexOf('.') + 1));
	}

	private void send(String apiName, HttpRequestParams params, Class<?> cls, NewHttpResponeCallBack cb) {
		if (cb != null) {
			cb.onResponeStart(apiName);
		}
		Task task = new Task(apiName, params, cls, cb);
		synchronized (tasks) {
			tasks.add(task);
		}
		task.executeOnExecutor(EXECUTOR);
	}

	private void request(String apiName, Object request, Class<?> cls, NewHttpResponeCallBack cb) {
		send(apiName, form(request), cls, cb);
	}

	public void removeAsyncTask(NewHttpResponeCallBack cb, String apiName) {
		cancel(cb, apiName, false);
	}

	public void cancelAllTask(NewHttpResponeCallBack cb) {
		cancel(cb, null, false);
	}

	public void cancelAllTask() {
		cancel(null, null, true);
	}

	private void cancel(NewHttpResponeCallBack cb, String apiName, boolean all) {
		synchronized (tasks) {
			for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
				Task t = it.next();
				if (all || (t.cb == cb && (apiName == null || apiName.equals(t.apiName)))) {
					t.cancel(false);
					it.remove();
				}
			}
		}
	}

	private static String serverUrl() {
		String url = System.getProperty("server_url");
		return url != null ? url : BaseApplication.getInstance().getString(R.string.server_url);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	private class Task extends AsyncTask<Void, Void, Void> {
		final String apiName;
		final HttpRequestParams params;
		final Class<?> cls;
		final NewHttpResponeCallBack cb;
		Object result;
		Throwable error;
		int errorNo;
		String strMsg;

		Task(String apiName, HttpRequestParams params, Class<?> cls, NewHttpResponeCallBack cb) {
			this.apiName = apiName;
			this.params = params;
			this.cls = cls;
			this.cb = cb;
		}

		@Override
		protected Void doInBackground(Void... v) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + apiName).openConnection();
				c.setConnectTimeout(15000);
				c.setReadTimeout(30000);
				c.setDoOutput(true);
				c.setRequestProperty("sessionId", BasePreferences.getInstance().getSessionId());
				write(c);
				int code = c.getResponseCode();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
				copy(in, body);
				in.close();
				String json = body.toString("UTF-8");
				if (code == 200) {
					result = cls == null ? null : gson.fromJson(json, cls);
				} else {
					JsonObject o = JsonParser.parseString(json).getAsJsonObject();
					errorNo = o.get("errorNo").getAsInt();
					strMsg = o.get("strMsg").getAsString();
				}
			} catch (Exception e) {
				error = e;
				errorNo = -1;
				strMsg = "网络连接失败，请检查网络";
			}
			return null;
		}

		private void write(HttpURLConnection c) throws IOException {
			try {
				if (params.streams.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<String, String> e : params.params.entrySet()) {
						sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					c.getOutputStream().write(sb.toString().getBytes("UTF-8"));
					return;
				}
				String boundary = "----yy" + System.currentTimeMillis();
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				c.setChunkedStreamingMode(8192);
				OutputStream out = c.getOutputStream();
				for (Map.Entry<String, String> e : params.params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
				for (Map.Entry<String, InputStream> e : params.streams.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + params.fileNames.get(e.getKey())
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					copy(e.getValue(), out);
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			} finally {
				for (InputStream in : params.streams.values()) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Void v) {
			synchronized (tasks) {
				tasks.remove(this);
			}
			if (cb == null) {
				return;
			}
			if (error != null || strMsg != null) {
				cb.onFailure(apiName, error, errorNo, strMsg);
			} else {
				cb.onSuccess(apiName, result);
			}
		}
	}
}
