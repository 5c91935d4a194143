/*
 * Stand-in for the app's backend (see Backend.java and README "Stand-ins"): the API handlers, each
 * computing its reply from the in-memory state. Not part of the app.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Backend.Box;
import server.Backend.Dating;
import server.Backend.Message;
import server.Backend.Refuse;
import server.Backend.Request;
import server.Backend.User;

import static server.Backend.gender;
import static server.Backend.held;
import static server.Backend.image;
import static server.Backend.num;
import static server.Backend.paid;
import static server.Backend.result;

class Apis {

	final Backend b;

	Apis(Backend backend) {
		b = backend;
		Map<String, Backend.Api> a = b.apis;

		// ---- sign-in, config, test hook ----
		a.put("/user/login", q -> {
			User u = b.users.get(q.s("uid"));
			if (u == null)
				return result(0, "账号不存在");
			JsonObject r = u.login.deepCopy();
			u.login.remove("registFirst"); // just registered: on the first sign-in only
			if (r.remove("pk") != null) // members for PK, which home then opens
				r.add("listRecommendMember", pkList(u));
			r.addProperty("isSucceed", 1);
			r.addProperty("msg", "");
			r.addProperty("sessionId", b.newSession(u));
			return r;
		});
		a.put("/setting/getConfigInfo", q -> {
			JsonObject c = b.cfg.deepCopy();
			c.getAsJsonObject("replyCfg").addProperty("voiceUrl", q.me == null ? "" : q.me.voice);
			return c;
		});
		a.put("/test/setPay", q -> {
			User u = b.user(q.s("uid"));
			for (String k : new String[]{"isVipUser", "isMonthly", "beanCurrencyCount"})
				if (q.f.containsKey(k))
					u.p.addProperty(k, q.i(k));
			return ok("");
		});

		// ---- /msg ----
		a.put("/msg/sayHello", q -> {
			greet(q.me, b.user(q.s("uid")));
			return ok("打招呼成功");
		});
		a.put("/msg/sendInvite", q -> {
			invite(q.me, b.user(q.s("uid")), b.findDating(q.s("datingId")), q.s("content"));
			return ok("邀约已发送");
		});
		a.put("/msg/batchInvite", q -> {
			Dating d = b.findDating(q.s("datingId"));
			JsonElement ids = q.json("listId");
			if (d.owner != q.me)
				throw new Refuse("只能邀约别人参加自己的约会");
			if (ids == null || ids.getAsJsonArray().size() == 0)
				throw new Refuse("请选择要邀约的人");
			int n = 0;
			for (JsonElement id : ids.getAsJsonArray()) {
				try {
					invite(q.me, b.user(id.getAsString()), d, "");
					n++;
				} catch (Refuse e) {
					// 被拉黑等：跳过此人
				}
			}
			return result(n > 0 ? 1 : 0, "已邀约" + n + "人");
		});
		a.put("/msg/getMsgBoxList", q -> {
			List<Box> mine = boxesOf(q.me, 0);
			JsonObject r = page(mine, q.i("pageNum"), q.i("pageSize"), "listMsgBox", x -> b.box(x));
			r.addProperty("lastMsgBoxId", mine.isEmpty() ? "0" : String.valueOf(mine.get(0).id));
			r.addProperty("lastTime", mine.isEmpty() ? Backend.now() : mine.get(0).time);
			return r;
		});
		a.put("/msg/getLoopMsg", q -> {
			String cursor = q.s("msgBoxId");
			List<Box> changed = boxesOf(q.me, cursor.matches("\\d+") ? Long.parseLong(cursor) : 0);
			JsonObject r = new JsonObject();
			r.add("listMsgBox", list(changed, x -> b.box(x)));
			r.addProperty("lastMsgBoxId", changed.isEmpty() ? cursor : String.valueOf(changed.get(0).id));
			r.addProperty("lastTime", changed.isEmpty() ? q.s("time") : changed.get(0).time);
			r.addProperty("ouyEnterFlag", oyuOpen() ? "2" : "0");
			List<User> seen = b.visitors.get(q.me.id);
			User who = null;
			Box x = null;
			for (Box c : changed)
				x = x == null && c.isRead == 0 ? c : x;
			if (x != null) {
				who = x.partner;
				r.addProperty("type", 5);
				r.addProperty("title", "新消息");
				r.addProperty("text", who.p.get("nickName").getAsString() + "：" + (x.msg.isEmpty() ? "[语音]" : x.msg));
			} else if (seen != null && !seen.isEmpty()) {
				who = seen.remove(0);
				r.addProperty("type", 2);
				r.addProperty("title", "谁看过我");
				r.addProperty("text", who.p.get("nickName").getAsString() + "看了你");
			}
			if (who != null) {
				r.add("userBase", b.base(who, q.me));
				r.addProperty("iconUrl", Backend.thumb(who));
			}
			return r;
		});
		a.put("/msg/getMsgList", q -> {
			User u = b.user(q.s("uid"));
			String last = q.s("lastMsgId");
			long after = last.matches("\\d+") ? Long.parseLong(last) : 0;
			JsonArray list = new JsonArray();
			String newest = "";
			for (Message m : b.msgs)
				if (m.id > after && (m.from == q.me && m.to == u || m.from == u && m.to == q.me && !held(u, q.me))) {
					list.add(b.msg(m, q.me));
					newest = String.valueOf(m.id);
				}
			JsonObject r = new JsonObject();
			r.addProperty("hasSayHi", greetedEver(q.me, u) ? "1" : "0");
			r.addProperty("lastMsgId", newest);
			r.add("listMsg", list);
			return r;
		});
		a.put("/msg/sendMsg", q -> {
			User u = b.user(q.s("uid"));
			JsonObject refused = letterGate(q.me, u);
			if (refused != null)
				return refused;
			b.send(q.me, u, q.s("content"), false);
			return sent();
		});
		a.put("/msg/sendVoiceMsg", q -> {
			User u = b.user(q.s("uid"));
			if (q.files.isEmpty())
				throw new Refuse("语音上传失败");
			JsonObject refused = letterGate(q.me, u);
			if (refused != null)
				return refused;
			Message m = new Message();
			m.from = q.me;
			m.to = u;
			m.kind = 2;
			String part = q.files.keySet().iterator().next();
			m.audioUrl = b.store(q.files.get(part), q.fileNames.get(part));
			m.audioTime = q.i("time");
			b.post(m, false);
			return sent();
		});
		a.put("/msg/newUserRelationship", q -> {
			User u = b.user(q.s("uid"));
			int isShowQa = 0, replyType = 1, btnType = 1, cards = -1;
			String btnText = "", payUrl = "", content = "";
			if (b.blacks.contains(u.id + ">" + q.me.id)) {
				replyType = 0;
			} else if (u.settings.has("questions") && u.settings.getAsJsonArray("questions").size() > 0 && !paid(q.me)) {
				isShowQa = 1;
			} else if (u.settings.has("payToChat") && !paid(q.me)) {
				replyType = 5;
				payUrl = payUrl("simpleInfoUrl");
			} else if (held(q.me, u) && wrote(q.me, u)) {
				replyType = 4;
			} else if (b.invites.contains(u.id + ">" + q.me.id) && !wrote(q.me, u)) {
				replyType = 6;
			} else if (gender(q.me) == 1) {
				if (wrote(u, q.me) && !wrote(q.me, u))
					replyType = 3;
			} else if (!paid(q.me)) {
				int left = freeLetters(q.me, u) - b.letters.getOrDefault(q.me.id + ">" + u.id, 0);
				if (left > 0) {
					cards = left > 1 || held(q.me, u) ? left : -1; // the app reads 1 as "the one free letter is held"
				} else {
					replyType = 2;
					btnType = 2;
					btnText = "升级会员后回复TA";
					payUrl = payUrl("simpleInfoUrl");
				}
			}
			// the guide on the first open of a box that a 偶遇 match gave me
			Box box = b.findBox(q.me, u);
			if (replyType == 1 && box != null && box.isShowMsgGuide == 0) {
				box.isShowMsgGuide = 1;
				content = "打个招呼，开始你们的聊天吧";
			}
			JsonObject r = new JsonObject();
			r.addProperty("userInfoBtnType", btnType);
			r.addProperty("writeCardCount", cards);
			r.addProperty("isShowQa", isShowQa);
			r.addProperty("replyType", replyType);
			r.addProperty("content", content);
			r.addProperty("btnText", btnText);
			r.addProperty("payUrl", payUrl);
			return r;
		});
		a.put("/msg/replyCall", q -> {
			User u = b.user(q.s("uid"));
			JsonObject r = ok("");
			String content = hello(q.me);
			b.send(q.me, u, content, false);
			r.addProperty("content", content);
			r.addProperty("msgCode", q.me.voice.isEmpty() ? 1 : image(q.me) == null ? 2 : 0);
			return r;
		});
		a.put("/msg/randomMatching", q -> {
			JsonObject r = result(0, "");
			r.addProperty("delySec", 0);
			if (!oyuOpen()) {
				r.addProperty("msg", "偶遇尚未开始");
				return r;
			}
			q.me.online = true;
			String day = "@" + Backend.today();
			List<User> pool = new ArrayList<>();
			for (User u : b.opposite(q.me))
				if (u.online && !b.matched.contains(q.me.id + ">" + u.id + day))
					pool.add(u);
			int waiting = 0;
			for (User u : b.users.values())
				if (u != q.me && u.online && gender(u) == gender(q.me))
					waiting++;
			if (!paid(q.me) && gender(q.me) == 0 && q.i("type") == 0 && q.i("afterQueue") == 0 && waiting >= pool.size()) {
				r.addProperty("url", "@host/pay/ouyQueue");
				r.addProperty("queueSize", String.valueOf(waiting));
				r.addProperty("queueDuration", String.valueOf(waiting * 10));
				return r;
			}
			if (pool.isEmpty()) {
				r.addProperty("msg", "暂时没有遇到合适的人");
				r.addProperty("delySec", 3);
				return r;
			}
			User u = pool.get(0);
			b.matched.add(q.me.id + ">" + u.id + day);
			b.matched.add(u.id + ">" + q.me.id + day);
			b.send(u, q.me, hello(u), false);
			Box box = b.box(q.me, u);
			box.ouyFlag = 1;
			box.isShowMsgGuide = 0;
			b.box(u, q.me).ouyFlag = 1;
			// the chat shows the greeting from the message list; the match brings a card on the partner
			Message card = new Message();
			card.id = ++b.seq;
			card.from = u;
			card.kind = 5;
			card.content = str(u.p, "nickName") + "，" + num(u.p, "age") + "岁，" + str(area(u), "cityName");
			card.date = Backend.now();
			r.addProperty("isSucceed", 1);
			r.add("msgBox", b.box(box));
			r.add("message", b.msg(card, q.me));
			return r;
		});
		a.put("/msg/getMsgCommon", q -> {
			JsonObject r = new JsonObject();
			r.add("listUser", list(Backend.batch(q.me, notGreeted(q.me), 4), u -> search(u, q.me)));
			JsonArray ads = new JsonArray();
			if (!q.me.helper)
				ads.add(b.data.get("helperAdvert")); // 收信宝 offered first until claimed
			ads.addAll(b.data.getAsJsonArray("letterAdverts"));
			r.add("listAdvert", ads);
			return r;
		});
		a.put("/msg/recordMsgRead", q -> {
			User u = b.user(q.s("uid"));
			Box x = b.findBox(q.me, u);
			if (x != null)
				x.isRead = 1;
			return ok("");
		});
		a.put("/msg/filterUnread", q -> {
			int t = q.i("type");
			String[] keys = {"", "", "noHeadImg", "diffProvinces", "noConformAge", "noVerifyIdentity"};
			for (Box x : boxesOf(q.me, 0))
				if (x.isRead == 0 && (t == 6 || t == 1 && x.type == 2 || t >= 2 && t <= 5 && b.box(x).get(keys[t]).getAsInt() == 1))
					x.isRead = 1;
			return ok("");
		});

		// ---- /dating ----
		a.put("/dating/inviteToTa", q -> {
			b.user(q.s("uid"));
			List<Dating> mine = datingsOf(q.me);
			JsonObject r = ok("");
			r.addProperty("type", mine.isEmpty() ? 3 : mine.size() == 1 ? 1 : 2);
			if (!mine.isEmpty())
				r.add("dating", b.dating(mine.get(0), q.me));
			if (mine.size() > 1)
				r.add("listDating", list(mine, d -> b.dating(d, q.me)));
			return r;
		});
		a.put("/dating/getDating", q -> {
			List<String> chosen = new ArrayList<>();
			JsonElement types = q.json("chooseTypes");
			if (types != null)
				for (JsonElement t : types.getAsJsonArray())
					chosen.add(t.isJsonObject() ? t.getAsJsonObject().get("id").getAsString() : t.getAsString());
			JsonObject here = area(q.me);
			List<Object[]> found = new ArrayList<>();
			for (int i = b.datings.size() - 1; i >= 0; i--) {
				Dating d = b.datings.get(i);
				if (gender(d.owner) != gender(q.me) && !b.blocked(q.me, d.owner)
						&& (chosen.isEmpty() || chosen.contains(d.p.getAsJsonObject("label").get("id").getAsString())))
					found.add(new Object[]{distance(here, d.owner), b.dating(d, q.me)});
			}
			for (User u : b.opposite(q.me))
				if (!u.want.isEmpty() && (chosen.isEmpty() || !Collections.disjoint(chosen, u.want)))
					found.add(new Object[]{distance(here, u), b.card(u, q.me)});
			found.sort((x, y) -> (Integer) x[0] - (Integer) y[0]);
			JsonObject r = page(found, q.i("pageNum"), q.i("pageSize"), "listDating", x -> (JsonObject) x[1]);
			r.addProperty("totalCount", found.size());
			return r;
		});
		a.put("/dating/sendDating", q -> {
			Dating d = b.newDating(q.me, q.f);
			JsonObject r = ok("发布成功");
			r.add("dating", b.dating(d, q.me));
			r.addProperty("datingId", d.p.get("id").getAsString());
			r.add("listUser", candidates(q.me, null));
			return r;
		});
		a.put("/dating/regMsgRelease", q -> {
			Map<String, String> f = new HashMap<>(q.f);
			f.put("spending", q.s("spendingId"));
			Dating d = b.newDating(q.me, f);
			User u = q.f.containsKey("uid") ? b.user(q.s("uid")) : null;
			if (u != null)
				invite(q.me, u, d, "");
			JsonObject r = ok("发布成功");
			r.addProperty("datingId", d.p.get("id").getAsString());
			r.add("dating", b.dating(d, q.me));
			r.add("listUser", candidates(q.me, u));
			return r;
		});
		a.put("/dating/getGuidePublishInfo", q -> {
			JsonObject d = null;
			for (Dating x : b.datings)
				if (x.owner != q.me)
					d = x.p.deepCopy();
			if (d == null) {
				Map<String, String> f = new HashMap<>();
				f.put("labelId", b.cfg.getAsJsonObject("datingCfg").getAsJsonArray("listLabel").get(0).getAsJsonObject().get("id").getAsString());
				d = b.newDating(q.me, f).p.deepCopy();
				b.datings.remove(b.datings.size() - 1);
			}
			d.remove("id");
			d.add("userBase", b.base(q.me, q.me));
			JsonObject r = ok("");
			r.add("dating", d);
			return r;
		});
		a.put("/dating/getUserDating", q -> {
			List<Dating> list = datingsOf(b.user(q.s("uid")));
			JsonObject r = page(list, q.i("pageNum"), q.i("pageSize"), "listDating", d -> b.dating(d, q.me));
			r.addProperty("totalCount", list.size());
			r.addProperty("pageNum", q.i("pageNum"));
			return r;
		});
		a.put("/dating/getEffectualDating", q -> {
			JsonObject r = ok("");
			r.add("listDating", list(datingsOf(b.user(q.s("uid"))), d -> b.dating(d, q.me)));
			return r;
		});
		a.put("/dating/recordDating", this::log);

		// ---- /space ----
		a.put("/space/userInfo", q -> {
			User u = b.user(q.s("uid"));
			if (u != q.me)
				b.visitors.computeIfAbsent(u.id, k -> new ArrayList<>()).add(q.me);
			JsonObject r = ok("");
			r.add("user", b.full(u, q.me));
			return r;
		});
		a.put("/space/nextUsers", q -> {
			List<User> all = b.opposite(q.me);
			JsonArray list = new JsonArray();
			int size = q.i("pageSize"), from = Math.max(q.i("pageNum") - 1, 0) * size;
			for (int i = 0; i < Math.min(size, all.size()); i++)
				list.add(b.full(all.get((from + i) % all.size()), q.me));
			JsonObject r = ok("");
			r.add("listUser", list);
			return r;
		});
		a.put("/space/askForPhotos", q -> {
			User u = b.user(q.s("uid"));
			JsonObject img = image(q.me);
			if (img == null || num(img, "isMain") == 9 || num(img, "isMain") == 10) {
				JsonObject r = result(0, "请先上传头像");
				r.addProperty("errType", 1);
				return r;
			}
			b.send(q.me, u, "想看看你更多的照片，可以上传几张吗？", false);
			return ok("索要请求已发送");
		});
		a.put("/space/follow", q -> relation(b.follows, q, true, "关注成功"));
		a.put("/space/canFollow", q -> relation(b.follows, q, false, "已取消关注"));
		a.put("/space/dragBlackList", q -> relation(b.blacks, q, true, "拉黑成功"));
		a.put("/space/cancelBlackList", q -> relation(b.blacks, q, false, "取消拉黑成功"));
		a.put("/space/report", q -> {
			b.user(q.s("uid"));
			return log(q);
		});

		// ---- /photo ----
		a.put("/photo/uploadImg", q -> {
			if (q.files.isEmpty())
				throw new Refuse("图片上传失败");
			String part = q.files.keySet().iterator().next();
			String url = b.store(q.files.get(part), q.fileNames.get(part));
			JsonObject img = new JsonObject();
			img.addProperty("id", String.valueOf(++b.seq));
			img.addProperty("thumbnailUrl", url);
			img.addProperty("imageUrl", url);
			img.addProperty("isMain", 3);
			setPortrait(q.me, img);
			JsonObject r = ok("上传成功");
			r.add("image", img);
			return r;
		});
		a.put("/photo/deleteImg", q -> {
			String id = q.s("imageId");
			JsonObject img = image(q.me);
			if (img != null && img.get("id").getAsString().equals(id)) {
				q.me.p.remove("image");
				return ok("删除成功");
			}
			albumRemove(q.me, id);
			return ok("删除成功");
		});
		a.put("/photo/setHeadImg", q -> {
			JsonObject img = albumRemove(q.me, q.s("imageId"));
			if (num(img, "isMain") == 9 || num(img, "isMain") == 10) {
				Backend.album(q.me).add(img);
				throw new Refuse(num(img, "isMain") == 9 ? "该照片未通过审核" : "该照片正在审核中");
			}
			img.addProperty("isMain", 3);
			setPortrait(q.me, img);
			return ok("设置头像成功");
		});

		// ---- /recommend ----
		a.put("/recommend/getPkData", q -> {
			JsonObject r = ok("");
			r.add("listUser", pkList(q.me));
			return r;
		});
		a.put("/recommend/sayHiPopupData", q -> {
			JsonObject r = ok("");
			r.add("listUser", list(Backend.batch(q.me, notGreeted(q.me), 6), u -> b.base(u, q.me)));
			return r;
		});
		a.put("/recommend/getExitRecommend", q -> {
			JsonObject r = ok("");
			r.add("listUser", list(Backend.batch(q.me, b.opposite(q.me), 6), u -> search(u, q.me)));
			return r;
		});
		a.put("/recommend/regMaleRecommend", q -> {
			List<User> women = new ArrayList<>();
			for (User u : b.users.values())
				if (gender(u) == 1 && !b.blocked(q.me, u))
					women.add(u);
			JsonArray list = new JsonArray();
			for (User u : women.subList(0, Math.min(9, women.size() / 3 * 3))) {
				JsonObject o = new JsonObject();
				o.addProperty("id", u.id);
				List<Dating> ds = datingsOf(u);
				JsonObject label = !u.want.isEmpty() ? b.label(u.want.get(0)) : ds.isEmpty() ? null : ds.get(0).p.getAsJsonObject("label");
				o.addProperty("label", label == null ? "" : "想" + label.get("text").getAsString());
				o.add("userBase", b.base(u, q.me));
				o.addProperty("selected", false);
				list.add(o);
			}
			JsonObject r = ok("");
			r.add("listUser", list);
			return r;
		});
		a.put("/recommend/recommendInvite", q -> {
			User u = b.user(q.s("userId"));
			if (q.i("type") == 1)
				return ok("");
			greet(q.me, u);
			return ok("打招呼成功");
		});

		// ---- /search ----
		a.put("/search/getYuanfen", q -> {
			JsonElement want = q.json("area");
			int province = want != null && want.isJsonObject() ? num(want.getAsJsonObject(), "provinceId") : 0;
			List<User> all = b.opposite(q.me);
			List<User> list = new ArrayList<>();
			for (User u : all)
				if (province > 0 && province == num(area(u), "provinceId"))
					list.add(u);
			for (User u : all)
				if (!list.contains(u))
					list.add(u);
			// the wall shows whole rows of three members
			list = list.subList(0, list.size() - list.size() % 3);
			JsonObject r = page(list, q.i("pageNum"), q.i("pageSize"), "listGroup", u -> {
				JsonObject y = new JsonObject();
				y.add("userBase", b.base(u, q.me));
				y.addProperty("isRecUser", datingsOf(u).isEmpty() ? 0 : 1);
				return y;
			});
			return r;
		});
		a.put("/search/getAdvert", q -> {
			JsonObject r = ok("");
			r.add("listAdv", b.data.get("wallAdverts").deepCopy());
			r.add("interval", b.data.get("advertInterval"));
			return r;
		});

		// ---- /setting ----
		a.put("/setting/checkPosition", q -> {
			JsonObject r = ok("");
			r.add("area", area(q.me).deepCopy());
			return r;
		});
		a.put("/setting/uploadMyInfo", q -> {
			JsonElement area = q.json("area");
			if (area == null || !area.isJsonObject())
				throw new Refuse("请选择地区");
			q.me.p.add("area", area);
			return ok("修改成功");
		});
		a.put("/setting/uploadLocation", q -> {
			JsonObject info = q.json("location").getAsJsonObject();
			JsonObject found = null;
			for (JsonElement e : b.data.getAsJsonArray("areas")) {
				JsonObject ar = e.getAsJsonObject();
				if (ar.get("cityName").getAsString().equals(str(info, "city")) || found == null && ar.get("provinceName").getAsString().equals(str(info, "province")))
					found = ar;
			}
			if (found == null) {
				found = new JsonObject();
				found.addProperty("provinceId", 0);
				found.addProperty("provinceName", str(info, "province"));
				found.addProperty("cityId", 0);
				found.addProperty("cityName", str(info, "city"));
			}
			q.me.loc = found.deepCopy();
			return ok("");
		});
		a.put("/setting/setReply", q -> {
			if (q.files.isEmpty())
				throw new Refuse("录音上传失败");
			String part = q.files.keySet().iterator().next();
			q.me.voice = b.store(q.files.get(part), q.fileNames.get(part));
			return ok("上传成功");
		});
		a.put("/setting/setSayHello", q -> {
			if (q.s("content").trim().isEmpty())
				throw new Refuse("请输入招呼内容");
			q.me.hello = q.s("content");
			return ok("设置成功");
		});
		a.put("/setting/obtainMsgHelper", q -> {
			if (q.me.helper)
				return result(3, "");
			q.me.helper = true;
			return ok("领取成功");
		});

		// ---- /user ----
		a.put("/user/getOyuCountTime", q -> {
			int[] w = oyuWindow();
			Calendar c = Calendar.getInstance();
			int sec = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
			int start = w[0] * 3600 - sec;
			if (start < 0 && !oyuOpen())
				start += 24 * 3600;
			JsonObject r = new JsonObject();
			r.addProperty("url", str(q.me.settings, "fastDatingUrl"));
			r.addProperty("status", start <= 0 ? 1 : 0);
			r.addProperty("oyuTime", b.data.get("oyuTime").getAsString());
			r.addProperty("startTime", String.valueOf(start));
			r.addProperty("lastTime", String.valueOf((w[1] - w[0]) * 3600));
			return r;
		});
		a.put("/user/uploadTags", q -> {
			JsonArray all = b.cfg.getAsJsonObject("datingCfg").getAsJsonArray("listLabel");
			List<String> ids = new ArrayList<>();
			JsonElement positions = q.json("labelList");
			if (positions != null)
				for (JsonElement p : positions.getAsJsonArray())
					if (p.getAsInt() >= 0 && p.getAsInt() < all.size())
						ids.add(all.get(p.getAsInt()).getAsJsonObject().get("id").getAsString());
			if (ids.isEmpty())
				throw new Refuse("请选择约会类型");
			q.me.want = ids;
			return ok("保存成功");
		});
		a.put("/user/recordOuyRelatedLog", this::log);

		// ---- /pay: records only, never grants anything ----
		a.put("/pay/payAnalisis", this::log);
	}

	interface ToJson<T> {
		JsonObject of(T t);
	}

	static JsonObject ok(String msg) {
		return result(1, msg);
	}

	static <T> JsonArray list(List<T> items, ToJson<T> f) {
		JsonArray a = new JsonArray();
		for (T t : items)
			a.add(f.of(t));
		return a;
	}

	/** Page pageNum (1-based) of items under key. */
	static <T> JsonObject page(List<T> items, int pageNum, int pageSize, String key, ToJson<T> f) {
		int from = Math.max(pageNum - 1, 0) * pageSize;
		JsonObject r = ok("");
		r.add(key, list(items.subList(Math.min(from, items.size()), Math.min(from + pageSize, items.size())), f));
		return r;
	}

	static String str(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	JsonObject log(Request q) {
		JsonObject e = new JsonObject();
		e.addProperty("api", q.path);
		e.addProperty("uid", q.me.id);
		e.add("fields", Backend.GSON.toJsonTree(q.f));
		b.logs.add(e);
		return ok("");
	}

	String hello(User u) {
		return u.hello.isEmpty() ? b.data.get("defaultHello").getAsString() : u.hello;
	}

	String payUrl(String key) {
		return b.cfg.getAsJsonObject("payUrlCfg").get(key).getAsString();
	}

	boolean greetedEver(User me, User u) {
		for (String g : b.greets)
			if (g.startsWith(me.id + ">" + u.id + "@"))
				return true;
		return false;
	}

	boolean wrote(User from, User to) {
		for (Message m : b.msgs)
			if (m.from == from && m.to == to)
				return true;
		return false;
	}

	void greet(User me, User u) {
		if (b.blacks.contains(u.id + ">" + me.id))
			throw new Refuse("对方已将你拉黑");
		if (b.greetedToday(me, u))
			throw new Refuse("今天已经和TA打过招呼了");
		b.greets.add(me.id + ">" + u.id + "@" + Backend.today());
		b.send(me, u, hello(me), true);
	}

	/** 约TA (my dating) or 应约 (u's dating); a message carrying the dating goes to u. */
	void invite(User me, User u, Dating d, String text) {
		if (b.blacks.contains(u.id + ">" + me.id))
			throw new Refuse("对方已将你拉黑");
		String label = d.p.getAsJsonObject("label").get("text").getAsString();
		if (d.owner == me) {
			b.invites.add(me.id + ">" + u.id);
			text = text.isEmpty() ? "我想约你一起" + label : text;
		} else if (d.owner == u) {
			if (!d.responders.contains(me))
				d.responders.add(me);
			text = text.isEmpty() ? "我想应约你的" + label + "约会" : text;
		} else {
			throw new Refuse("约会不存在");
		}
		Message m = new Message();
		m.from = me;
		m.to = u;
		m.content = text;
		m.dating = b.dating(d, u);
		b.post(m, false);
		b.greets.add(me.id + ">" + u.id + "@" + Backend.today());
	}

	/**
	 * Refusals (isSucceed 0): 15 u blacklisted me, 9 / 50 u takes letters only from phone / ID
	 * verified senders (no one is verified here), 11 my profile has no area; unpaid men get
	 * freeLetters(me, u) letters per partner (none when u chats with paying men only), then the
	 * upgrade page.
	 */
	JsonObject letterGate(User me, User u) {
		String need = str(u.settings, "lettersFrom"), key = me.id + ">" + u.id;
		if (b.blacks.contains(u.id + ">" + me.id))
			return refusal(15, "对方已将你拉黑", "");
		if (!need.isEmpty())
			return need.equals("phone") ? refusal(9, "请先验证手机号", "") : refusal(50, "请先完成身份证实名认证", "");
		if (!me.p.has("area"))
			return refusal(11, "请先完善资料再写信", "");
		if (gender(me) == 0 && !paid(me) && (u.settings.has("payToChat") || b.letters.getOrDefault(key, 0) >= freeLetters(me, u)))
			return refusal(0, "免费信件已用完，升级会员后继续聊天", payUrl("simpleInfoUrl"));
		b.letters.merge(key, 1, Integer::sum);
		return null;
	}

	static JsonObject refusal(int errType, String msg, String url) {
		JsonObject r = result(0, msg);
		r.addProperty("errType", errType);
		r.addProperty("url", url);
		return r;
	}

	/** An unpaid man's free letters to u: one, which is held, when u holds them. */
	int freeLetters(User me, User u) {
		return held(me, u) ? 1 : b.data.get("freeLetters").getAsInt();
	}

	static JsonObject sent() {
		JsonObject r = ok("");
		r.addProperty("errType", 0);
		r.addProperty("url", "");
		return r;
	}

	/** My boxes changed after cursor, newest first. */
	List<Box> boxesOf(User me, long cursor) {
		List<Box> list = new ArrayList<>();
		for (Box x : b.boxes)
			if (x.owner == me && x.id > cursor)
				list.add(x);
		list.sort((x, y) -> Long.compare(y.id, x.id));
		return list;
	}

	/** u's datings, newest first. */
	List<Dating> datingsOf(User u) {
		List<Dating> list = new ArrayList<>();
		for (Dating d : b.datings)
			if (d.owner == u)
				list.add(0, d);
		return list;
	}

	/** Up to 9 users of the other gender that I have not invited yet (one-tap invite candidates). */
	JsonArray candidates(User me, User except) {
		JsonArray a = new JsonArray();
		for (User u : b.opposite(me))
			if (u != except && a.size() < 9 && !b.invites.contains(me.id + ">" + u.id))
				a.add(b.base(u, me));
		return a;
	}

	/** PK's members: up to 10 not yet greeted, an even number (two a round). */
	JsonArray pkList(User me) {
		List<User> list = Backend.batch(me, notGreeted(me), 10);
		if (list.size() % 2 == 1)
			list.remove(list.size() - 1);
		return list(list, u -> b.base(u, me));
	}

	List<User> notGreeted(User me) {
		List<User> list = new ArrayList<>();
		for (User u : b.opposite(me))
			if (!b.greetedToday(me, u))
				list.add(u);
		return list;
	}

	JsonObject search(User u, User me) {
		JsonObject o = new JsonObject();
		o.add("userBase", b.base(u, me));
		JsonArray labels = new JsonArray();
		for (String w : u.want)
			labels.add(w);
		for (Dating d : datingsOf(u))
			labels.add(d.p.getAsJsonObject("label").get("id").getAsString());
		o.add("listLabel", labels);
		o.addProperty("isSayHello", b.greetedToday(me, u) ? 1 : 0);
		o.addProperty("imgCount", Backend.album(u).size() + (image(u) == null ? 0 : 1));
		return o;
	}

	JsonObject relation(java.util.Set<String> set, Request q, boolean add, String msg) {
		String key = q.me.id + ">" + b.user(q.s("uid")).id;
		if (add)
			set.add(key);
		else
			set.remove(key);
		return ok(msg);
	}

	/** New portrait; the previous one goes back to the album. */
	void setPortrait(User me, JsonObject img) {
		JsonObject old = image(me);
		if (old != null) {
			old.addProperty("isMain", 0);
			JsonArray album = Backend.album(me), front = new JsonArray();
			front.add(old);
			front.addAll(album);
			me.p.add("listImage", front);
		}
		me.p.add("image", img);
	}

	JsonObject albumRemove(User me, String id) {
		JsonArray album = Backend.album(me);
		for (int i = 0; i < album.size(); i++)
			if (album.get(i).getAsJsonObject().get("id").getAsString().equals(id))
				return album.remove(i).getAsJsonObject();
		throw new Refuse("照片不存在");
	}

	/** My area: from the last uploaded location, else the profile's. */
	JsonObject area(User u) {
		if (u.loc != null)
			return u.loc;
		return u.p.has("area") ? u.p.getAsJsonObject("area") : new JsonObject();
	}

	/** 0 same city, 1 same province, 2 elsewhere. */
	int distance(JsonObject here, User u) {
		JsonObject there = area(u);
		return num(here, "cityId") > 0 && num(here, "cityId") == num(there, "cityId") ? 0
				: num(here, "provinceId") == num(there, "provinceId") ? 1 : 2;
	}

	int[] oyuWindow() {
		String[] t = b.data.get("oyuTime").getAsString().split("~");
		return new int[]{Integer.parseInt(t[0].trim()), Integer.parseInt(t[1].trim())};
	}

	boolean oyuOpen() {
		int[] w = oyuWindow();
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return h >= w[0] && h < w[1];
	}
}
