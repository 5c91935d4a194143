package com.app.api;

import com.app.R;
import com.app.model.request.AskForPhotosRequest;
import com.app.model.request.BatchInviteRequest;
import com.app.model.request.CanFollowRequest;
import com.app.model.request.CancelBlackListRequest;
import com.app.model.request.CheckUserRelationshipRequest;
import com.app.model.request.DeleteImgRequest;
import com.app.model.request.DragBlackListRequest;
import com.app.model.request.FilterUnreadRequest;
import com.app.model.request.FollowRequest;
import com.app.model.request.GetDatingRequest;
import com.app.model.request.GetEffectualDatingRequest;
import com.app.model.request.GetLoopMsgRequest;
import com.app.model.request.GetMsgBoxListRequest;
import com.app.model.request.GetMsgListRequest;
import com.app.model.request.GetUserDatingRequest;
import com.app.model.request.GetYuanfenRequest;
import com.app.model.request.InviteToTaRequest;
import com.app.model.request.NextUsersRequest;
import com.app.model.request.PayAnalisisRequest;
import com.app.model.request.RandomMatchingRequest;
import com.app.model.request.RecommendInviteRequest;
import com.app.model.request.RecordMsgReadRequest;
import com.app.model.request.RecordOuyRelatedRequest;
import com.app.model.request.RegMsgReleaseRequest;
import com.app.model.request.ReplyCallRequest;
import com.app.model.request.ReportRequest;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.SendDatingRequest;
import com.app.model.request.SendInviteRequest;
import com.app.model.request.SendMsgRequest;
import com.app.model.request.SendVoiceMsgRequest;
import com.app.model.request.SetHeadImgRequest;
import com.app.model.request.SetReplyRequest;
import com.app.model.request.SetSayHelloRequest;
import com.app.model.request.UploadImgRequest;
import com.app.model.request.UploadLocationRequest;
import com.app.model.request.UploadMyInfoRequest;
import com.app.model.request.UploadTagsRequest;
import com.app.model.request.UserInfoRequest;
import com.app.model.response.LoginResponse;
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
		for (Map.Entry<String, JsonElement> e : gson.toJsonTree(request).getAsJsonObject().entrySet()) {
			JsonElement v = e.getValue();
			params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
		return params;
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

	public void sayHello(SayHelloRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/sayHello", request, cls, cb);
	}

	public void getMsgBoxList(GetMsgBoxListRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/getMsgBoxList", request, cls, cb);
	}

	public void getLoopMsg(GetLoopMsgRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/getLoopMsg", request, cls, cb);
	}

	public void getMsgList(GetMsgListRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/getMsgList", request, cls, cb);
	}

	public void sendMsg(SendMsgRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/sendMsg", request, cls, cb);
	}

	public void sendInvite(SendInviteRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/sendInvite", request, cls, cb);
	}

	public void batchInvite(BatchInviteRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/batchInvite", request, cls, cb);
	}

	public void checkUserRelationship(CheckUserRelationshipRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/newUserRelationship", request, cls, cb);
	}

	public void replyCall(ReplyCallRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/replyCall", request, cls, cb);
	}

	public void randomMatching(RandomMatchingRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/randomMatching", request, cls, cb);
	}

	public void getMsgCommon(Class<?> cls, NewHttpResponeCallBack cb) {
		send("/msg/getMsgCommon", new HttpRequestParams(), cls, cb);
	}

	public void recordMsgRead(RecordMsgReadRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/recordMsgRead", request, cls, cb);
	}

	public void filterUnread(FilterUnreadRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/msg/filterUnread", request, cls, cb);
	}

	public void inviteToTa(InviteToTaRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/dating/inviteToTa", request, cls, cb);
	}

	public void getDating(GetDatingRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/dating/getDating", request, cls, cb);
	}

	public void sendDating(SendDatingRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/dating/sendDating", request, cls, cb);
	}

	public void regMsgRelease(RegMsgReleaseRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/dating/regMsgRelease", request, cls, cb);
	}

	public void getGuidePublishInfo(Class<?> cls, NewHttpResponeCallBack cb) {
		send("/dating/getGuidePublishInfo", new HttpRequestParams(), cls, cb);
	}

	public void getUserDating(GetUserDatingRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/dating/getUserDating", request, cls, cb);
	}

	public void getEffectualDating(GetEffectualDatingRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/dating/getEffectualDating", request, cls, cb);
	}

	public void userInfo(UserInfoRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/space/userInfo", request, cls, cb);
	}

	public void nextUsers(NextUsersRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/space/nextUsers", request, cls, cb);
	}

	public void askForPhotos(AskForPhotosRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/space/askForPhotos", request, cls, cb);
	}

	public void follow(FollowRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/space/follow", request, cls, cb);
	}

	public void canFollow(CanFollowRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/space/canFollow", request, cls, cb);
	}

	public void dragBlackList(DragBlackListRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/space/dragBlackList", request, cls, cb);
	}

	public void cancelBlackList(CancelBlackListRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/space/cancelBlackList", request, cls, cb);
	}

	public void report(ReportRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/space/report", request, cls, cb);
	}

	public void deleteImg(DeleteImgRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/photo/deleteImg", request, cls, cb);
	}

	public void setHeadImg(SetHeadImgRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/photo/setHeadImg", request, cls, cb);
	}

	public void getPkData(Class<?> cls, NewHttpResponeCallBack cb) {
		send("/recommend/getPkData", new HttpRequestParams(), cls, cb);
	}

	public void sayHiPopupData(Class<?> cls, NewHttpResponeCallBack cb) {
		send("/recommend/sayHiPopupData", new HttpRequestParams(), cls, cb);
	}

	public void getExitRecommend(Class<?> cls, NewHttpResponeCallBack cb) {
		send("/recommend/getExitRecommend", new HttpRequestParams(), cls, cb);
	}

	public void regMaleRecommend(Class<?> cls, NewHttpResponeCallBack cb) {
		send("/recommend/regMaleRecommend", new HttpRequestParams(), cls, cb);
	}

	public void recommendInvite(RecommendInviteRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/recommend/recommendInvite", request, cls, cb);
	}

	public void getAdvert(Class<?> cls, NewHttpResponeCallBack cb) {
		send("/search/getAdvert", new HttpRequestParams(), cls, cb);
	}

	public void checkPosition(Class<?> cls, NewHttpResponeCallBack cb) {
		send("/setting/checkPosition", new HttpRequestParams(), cls, cb);
	}

	public void uploadMyInfo(UploadMyInfoRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/setting/uploadMyInfo", request, cls, cb);
	}

	public void setSayHello(SetSayHelloRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/setting/setSayHello", request, cls, cb);
	}

	public void obtainMsgHelper(Class<?> cls, NewHttpResponeCallBack cb) {
		send("/setting/obtainMsgHelper", new HttpRequestParams(), cls, cb);
	}

	public void getConfigInfo(Class<?> cls, NewHttpResponeCallBack cb) {
		send("/setting/getConfigInfo", new HttpRequestParams(), cls, cb);
	}

	public void getOyuCountTime(Class<?> cls, NewHttpResponeCallBack cb) {
		send("/user/getOyuCountTime", new HttpRequestParams(), cls, cb);
	}

	public void uploadTags(UploadTagsRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		request("/user/uploadTags", request, cls, cb);
	}

	public void getYuanfen(GetYuanfenRequest request, Class<?> cls, boolean isLocal, NewHttpResponeCallBack cb) {
		request("/search/getYuanfen", request, cls, cb);
	}

	public void recordOuyRelatedLog(RecordOuyRelatedRequest request, NewHttpResponeCallBack cb) {
		request("/user/recordOuyRelatedLog", request, null, cb);
	}

	public void uploadLocation(UploadLocationRequest request, Class<?> cls) {
		request("/setting/uploadLocation", request, cls, null);
	}

	public void payAnalisis(PayAnalisisRequest request) {
		request("/pay/payAnalisis", request, null, null);
	}

	public void sendVoiceMsg(SendVoiceMsgRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		send("/msg/sendVoiceMsg", request.getParams(), cls, cb);
	}

	public void uploadImg(UploadImgRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		upload("/photo/uploadImg", request, request.getFile(), request.getSuffix(), cls, cb);
	}

	public void setReply(SetReplyRequest request, Class<?> cls, NewHttpResponeCallBack cb) {
		upload("/setting/setReply", request, request.getFile(), request.getSuffix(), cls, cb);
	}

	/** 登录：成功后保存 sessionId，之后的请求都带上 */
	public void login(String uid, NewHttpResponeCallBack cb) {
		HttpRequestParams params = new HttpRequestParams();
		params.put("uid", uid);
		send("/user/login", params, LoginResponse.class, cb);
	}

	/** 普通字段作文本，文件流作 "file" 部分，文件名 毫秒数.后缀 */
	private void upload(String apiName, Object request, InputStream file, String suffix, Class<?> cls,
			NewHttpResponeCallBack cb) {
		HttpRequestParams params = form(request);
		params.put("file", file, System.currentTimeMillis() + "." + suffix);
		send(apiName, params, cls, cb);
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

	public static String serverUrl() {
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
					if (result instanceof LoginResponse && ((LoginResponse) result).getIsSucceed() == 1) {
						BasePreferences.getInstance().setSessionId(((LoginResponse) result).getSessionId());
					}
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
