// Stand-in for the app's backend server (which can't be had): the endpoints the app calls and their in-memory state.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

/**
 * The API of the stand-in backend: every /api/ endpoint the app calls, over state kept in memory.
 * Each call returns the envelope {requestId, errorVo:{code,msg}, data}; code "1000" is success.
 */
final class Api {
	static final String OK = "1000";
	static final String NEED_LOGIN = "1001", BAD_PARAM = "1002", NOT_FOUND = "1003", FORBIDDEN = "1004",
			MOBILE_TAKEN = "1005", BAD_CODE = "1006", BAD_LOGIN = "1007", MOBILE_UNKNOWN = "1008", NO_API = "1404",
			SERVER_ERROR = "1500";

	/** A failed call: its code and readable message go into errorVo. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One uploaded file part. */
	static final class Part {
		final String fileName;
		final byte[] bytes;

		Part(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	/** One API request: form fields, file parts and (lower-case) headers. */
	static final class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, Part> files = new HashMap<>();
		final Map<String, String> headers = new HashMap<>();
	}

	static final class User {
		long id;
		String mobile, password, platform, nickName = "", email = "", sign = "", createTime;
		int gender, provinceId, cityId, type, noticeSwitch = 1, newFollowerNum;
		long noticeRead, feedSeen;
		File logo, bg;
	}

	static final class Opus {
		long id, userId, activityId, starTime;
		int templateId, musicId, photoNum, haveRecord, nameStatus, descriptionStatus, isShare, labelControl = 1;
		int browseTimes, transmitTimes, likeTimes, commentTimes, labelTimes, newLikeTimes, newCommentTimes, newLabelTimes;
		int logoW = 320, logoH = 480;
		long spendTime;
		boolean star, rejected, deleted;
		String name = "", description = "", tag = "", content = "", md5 = "", createTime, page, logo;
		String lastLike = "", lastComment = "", lastLabel = "";
		final LinkedList<Long> browseUsers = new LinkedList<>();
		final Set<Long> likers = new HashSet<>(), collectors = new HashSet<>();
	}

	/** A like, collect, comment, label, follow, message or campaign message: kind tells which. */
	static final class Rec {
		final long id;
		final String kind;
		long opusId, from, to, ref;
		int type, soundTime, x, y, source;
		String content = "", domId = "", time;
		boolean read;
		File sound;

		Rec(long id, String kind) {
			this.id = id;
			this.kind = kind;
		}
	}

	private final Assets as;
	private final BackendServer server;
	private final Random random = new Random();
	private final long started = System.currentTimeMillis();
	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> sessions = new HashMap<>();
	final Map<Long, Opus> opuses = new LinkedHashMap<>();
	final List<Rec> recs = new ArrayList<>();
	final Map<String, String[]> sms = new HashMap<>();
	final Set<String> validated = new HashSet<>();
	final List<Map<String, Object>> reports = new ArrayList<>();
	final List<Map<String, String>> statLogs = new ArrayList<>();
	final Map<String, Integer> descriptionTurn = new HashMap<>();
	private long nextUser = 1, nextOpus = 1, nextRec = 1;

	Api(BackendServer server, Assets as) {
		this.server = server;
		this.as = as;
		for (JsonElement e : as.seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = newUser(o.get("id").getAsLong());
			u.mobile = str(o, "mobile");
			u.nickName = str(o, "nickName");
			u.gender = num(o, "gender");
			u.type = num(o, "type");
			u.sign = str(o, "sign");
		}
		for (JsonElement e : as.seed.getAsJsonArray("follows")) {
			JsonObject o = e.getAsJsonObject();
			follow(users.get(o.get("from").getAsLong()), users.get(o.get("to").getAsLong()), "");
		}
		for (JsonElement e : as.seed.getAsJsonArray("opuses")) {
			JsonObject s = e.getAsJsonObject();
			Opus o = newOpus(s.get("id").getAsLong(), s.get("userId").getAsLong());
			o.templateId = num(s, "templateId");
			o.musicId = num(as.template(o.templateId), "musicId");
			o.photoNum = num(as.template(o.templateId), "photos");
			o.name = str(s, "name");
			o.description = str(s, "description");
			o.star = num(s, "isStar") == 1;
			o.activityId = num(s, "activityId");
			o.isShare = 1;
			o.page = "upload/index.html";
			o.logo = "upload/diy/logo.png";
			as.seedOpusPage(o.id, o.templateId, o.name, o.description);
		}
		for (JsonElement e : as.seed.getAsJsonArray("comments")) {
			JsonObject s = e.getAsJsonObject();
			Opus o = opuses.get(s.get("opusId").getAsLong());
			comment(o, users.get(s.get("fromUserId").getAsLong()), o.userId, str(s, "content"));
		}
	}

	// ---------------------------------------------------------------- dispatch

	synchronized Map<String, Object> handle(String path, Req q) {
		try {
			if (path.equals("common/initConfig")) {
				Map<String, Object> env = envelope(OK, "", null);
				env.put("config", initConfig(q));
				return env;
			}
			return envelope(OK, "", call(path, q));
		} catch (Fail f) {
			return envelope(f.code, f.getMessage(), null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return envelope(SERVER_ERROR, "服务器错误: " + e, null);
		}
	}

	private Object call(String path, Req q) {
		switch (path) {
		case "user/login": return login(q);
		case "user/thirdLogin": return thirdLogin(q);
		case "user/my": return my(q);
		case "user/mod": return modify(q);
		case "user/changeBg": return changeBg(q);
		case "user/his": return his(q);
		case "user/search": return searchUsers(q);
		case "user/recommend": return recommendUsers(q);
		case "user/getMobileCode": return mobileCode(q);
		case "user/validateMobileCode": return validateCode(q);
		case "user/mobileReg": return mobileReg(q);
		case "user/resetPassword": return resetPassword(q);
		case "user/settings": need(q).noticeSwitch = ip(q, "noticeSwitch", 1); return map();
		case "user/message": return feedNews(q);
		case "attender/add": return addAttender(q);
		case "attender/cancel": return cancelAttender(q);
		case "attender/my": return attenders(q);
		case "follower/my": return followers(q);
		case "opus/square": return square(q);
		case "opus/recommend": return recommends(q);
		case "opus/list": return myOpuses(q);
		case "opus/hislist": return hisOpuses(q);
		case "opus/opusCollect": return collected(q);
		case "opus/dynamicList": return feed(q);
		case "opus/get": return getOpus(q);
		case "opus/like": return like(q, true);
		case "opus/unLike": return like(q, false);
		case "opus/collect": return collect(q, true);
		case "opus/unCollect": return collect(q, false);
		case "opus/del": return deleteOpus(q);
		case "opus/transmit": opus(lp(q, "id", 0)).transmitTimes++; return map();
		case "opus/setShare": owned(q, lp(q, "id", 0)).isShare = 1; return map();
		case "opus/inspect": return moderate(q, false);
		case "opus/add2Star": return moderate(q, true);
		case "opus/report": return report(q);
		case "opus/add": return addOpus(q);
		case "opus/opusLike": return likes(q);
		case "opus/comment/add": return addComment(q);
		case "opus/comment/detail": return opusComments(q);
		case "opus/comment/my": return myComments(q);
		case "opus/label/add": return addLabel(q);
		case "opus/label/my": return labels(q);
		case "opus/label/cancel": return cancelLabels(q);
		case "opus/setLabelControl": return labelControl(q);
		case "star/find": return attitudes(q);
		case "wowcolumn/list": return columns();
		case "wowcolumn/opus": return columnOpuses(q);
		case "activity/list": return campaigns(q);
		case "activity/homeList": return homeCampaigns();
		case "activity/detail": return campaign(as.campaign(lp(q, "id", 0)));
		case "activity/opus": return campaignOpuses(q);
		case "activity/myRank": return myRank(q);
		case "activity/my": return topicMessages(q);
		case "activity/readMessage": return readTopic(q);
		case "message/count": return messageCount(q);
		case "message/my": return messages(q);
		case "message/like": return opusMessages(q, "like");
		case "message/comment": return opusMessages(q, "comment");
		case "message/label": return opusMessages(q, "label");
		case "notice/list": return notices(q);
		case "ad/get": return ads();
		case "template/list": return templates(q);
		case "music/list": return musics(q);
		case "music/get": return music(as.music(lp(q, "id", 0)));
		case "chartlet/listByType": return chartletsByType(q);
		case "chartlet/getByIds": return chartletsByIds(q);
		case "font/list": return fonts(q);
		case "textcontent/list": return textContents(q);
		case "textdescription/getOne": return description(q);
		case "log/add": return statLog(q);
		default: throw new Fail(NO_API, "没有这个接口: " + path);
		}
	}

	static Map<String, Object> envelope(String code, String msg, Object data) {
		Map<String, Object> env = new LinkedHashMap<>();
		env.put("requestId", UUID.randomUUID().toString().replace("-", ""));
		env.put("errorVo", map("code", code, "msg", msg == null ? "" : msg));
		if (data != null) env.put("data", data);
		return env;
	}

	// ---------------------------------------------------------------- config and accounts

	private Map<String, Object> initConfig(Req q) {
		long seen = lp(q, "tipMessageId", 0), max = 0;
		List<Object> tips = new ArrayList<>();
		for (JsonElement e : as.seed.getAsJsonArray("tipMessages")) {
			JsonObject t = e.getAsJsonObject();
			long id = t.get("id").getAsLong();
			max = Math.max(max, id);
			if (id > seen) tips.add(map("id", id, "url", img(str(t, "url"))));
		}
		return map("templateType", as.seed.get("templateType"), "contentType", as.seed.get("contentType"),
				"chartletType", as.seed.get("chartletType"), "descriptionType", as.seed.get("descriptionType"),
				"logoPrefix", logoPrefix(), "templateTypeBgPrefix", base() + "/img/scene_",
				"tipMessage", tips, "maxTipMessageId", max);
	}

	private Object login(Req q) {
		User u = byMobile(req(q, "loginName"));
		if (u == null || u.password == null || !u.password.equals(req(q, "password")))
			throw new Fail(BAD_LOGIN, "手机号或密码错误");
		return userInfo(u, newSession(u));
	}

	private Object thirdLogin(Req q) {
		String key = req(q, "type") + ":" + req(q, "openId");
		User u = null;
		for (User x : users.values()) if (key.equals(x.platform)) u = x;
		if (u == null) {
			u = newUser(nextUser);
			u.platform = key;
			u.nickName = "用户" + u.id;
		}
		return userInfo(u, newSession(u));
	}

	private Object my(Req q) {
		User u = need(q);
		Map<String, Object> m = ownUser(u);
		m.putAll(userInfo(u, lId(q)));
		return m;
	}

	private Object modify(Req q) {
		User u = need(q);
		if (has(q, "nickName") && !q.p.get("nickName").trim().isEmpty()) u.nickName = q.p.get("nickName").trim();
		if (has(q, "gender")) u.gender = ip(q, "gender", u.gender);
		if (has(q, "email")) u.email = q.p.get("email");
		if (has(q, "provinceId")) u.provinceId = ip(q, "provinceId", u.provinceId);
		if (has(q, "cityId")) u.cityId = ip(q, "cityId", u.cityId);
		Part logo = q.files.get("logo");
		if (logo != null) u.logo = as.save("avatars/" + u.id, logo.bytes);
		return userInfo(u, lId(q));
	}

	private Object changeBg(Req q) {
		User u = need(q);
		Part bg = q.files.get("bg");
		if (bg == null) throw new Fail(BAD_PARAM, "请选择背景图片");
		u.bg = as.save("avatars/" + u.id + "bg", bg.bytes);
		return map("bgUrl", logoPrefix() + u.id + "bg.png@640w_528h.jpg");
	}

	private Object his(Req q) {
		User u = users.get(lp(q, "hisUserId", 0));
		if (u == null) throw new Fail(NOT_FOUND, "用户不存在");
		return userMap(u, me(q));
	}

	private Object searchUsers(Req q) {
		String kw = q.p.containsKey("kw") ? q.p.get("kw").trim().toLowerCase(Locale.ROOT) : "";
		List<User> found = new ArrayList<>();
		for (User u : users.values())
			if (!kw.isEmpty() && (u.nickName.toLowerCase(Locale.ROOT).contains(kw) || String.valueOf(u.id).equals(kw)))
				found.add(u);
		return userPage(q, found);
	}

	private Object recommendUsers(Req q) {
		final User v = me(q);
		List<User> list = new ArrayList<>();
		for (User u : users.values()) if (v == null || (u != v && !follows(v.id, u.id))) list.add(u);
		list.sort(Comparator.comparingInt((User u) -> -count("follow", r -> r.to == u.id))
				.thenComparingInt(u -> -opusesOf(u.id, false).size()).thenComparingLong(u -> u.id));
		return userPage(q, list);
	}

	private Map<String, Object> userPage(Req q, List<User> list) {
		User v = me(q);
		Map<String, Object> data = pagePn(q, 10, list, u -> userMap(u, v), false);
		data.put("totalAttenderNum", v == null ? 0 : count("follow", r -> r.from == v.id));
		return data;
	}

	private Object mobileCode(Req q) {
		String mobile = mobile(q), type = req(q, "type");
		boolean known = byMobile(mobile) != null;
		if (type.equals("0") && known) throw new Fail(MOBILE_TAKEN, "该手机号已注册");
		if (type.equals("1") && !known) throw new Fail(MOBILE_UNKNOWN, "该手机号还没有注册");
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		sms.put(mobile, new String[]{type, code});
		System.out.println("[backend] SMS code for " + mobile + " (type " + type + "): " + code);
		return map("mobile", mobile);
	}

	private void checkCode(String mobile, String type, String code) {
		String[] sent = sms.get(mobile);
		if (sent == null || !sent[0].equals(type) || !sent[1].equals(code)) throw new Fail(BAD_CODE, "验证码不正确");
	}

	private Object validateCode(Req q) {
		String mobile = mobile(q);
		checkCode(mobile, "0", req(q, "mobileCode"));
		validated.add(mobile);
		return map("mobile", mobile);
	}

	private Object mobileReg(Req q) {
		String mobile = mobile(q);
		if (byMobile(mobile) != null) throw new Fail(MOBILE_TAKEN, "该手机号已注册");
		if (!validated.contains(mobile)) throw new Fail(BAD_CODE, "请先验证手机号");
		String nick = req(q, "nickName").trim();
		User u = newUser(nextUser);
		u.mobile = mobile;
		u.password = req(q, "password");
		u.nickName = nick.isEmpty() ? "用户" + u.id : nick;
		u.gender = ip(q, "gender", 0);
		Part logo = q.files.get("logo");
		if (logo != null) u.logo = as.save("avatars/" + u.id, logo.bytes);
		validated.remove(mobile);
		sms.remove(mobile);
		return userInfo(u, newSession(u));
	}

	private Object resetPassword(Req q) {
		String mobile = mobile(q);
		User u = byMobile(mobile);
		if (u == null) throw new Fail(MOBILE_UNKNOWN, "该手机号还没有注册");
		checkCode(mobile, "1", req(q, "mobileCode"));
		u.password = req(q, "password");
		sms.remove(mobile);
		return map();
	}

	private Object statLog(Req q) {
		Map<String, String> log = new LinkedHashMap<>(q.p);
		log.put("time", now());
		log.put("deviceId", q.p.containsKey("deviceId") ? q.p.get("deviceId") : q.headers.get("deviceid"));
		statLogs.add(log);
		return map();
	}

	// ---------------------------------------------------------------- follows

	private Object addAttender(Req q) {
		User v = need(q);
		int added = 0;
		for (String s : req(q, "attenderId").split(",")) {
			User u = users.get(parseLong(s.trim(), 0));
			if (u == null || u == v) continue;
			if (!follows(v.id, u.id)) follow(v, u, q.p.containsKey("remarkName") ? q.p.get("remarkName") : "");
			added++;
		}
		if (added == 0) throw new Fail(BAD_PARAM, "没有可以关注的用户");
		return map();
	}

	private Object cancelAttender(Req q) {
		User v = need(q);
		long id = lp(q, "attenderId", 0);
		recs.removeIf(r -> r.kind.equals("follow") && r.from == v.id && r.to == id);
		return map();
	}

	private Object attenders(Req q) {
		User owner = owner(q);
		return page(q, 20, list("follow", r -> r.from == owner.id), r -> r.id, r -> {
			User u = users.get(r.to);
			return map("attenderId", u.id, "remarkName", r.content.isEmpty() ? u.nickName : r.content,
					"nickName", u.nickName, "isFollower", follows(u.id, owner.id) ? 1 : 0);
		}, false);
	}

	private Object followers(Req q) {
		User owner = owner(q), v = me(q);
		if (owner == v) v.newFollowerNum = 0;
		return page(q, 20, list("follow", r -> r.to == owner.id), r -> r.id, r -> {
			User u = users.get(r.from);
			return map("followerId", u.id, "nickName", u.nickName, "isAttender", follows(owner.id, u.id) ? 1 : 0);
		}, false);
	}

	private void follow(User from, User to, String remark) {
		Rec f = rec("follow");
		f.from = from.id;
		f.to = to.id;
		f.content = remark;
		to.newFollowerNum++;
		message(to.id, 4, f.id);
	}

	private boolean follows(long from, long to) {
		for (Rec r : recs) if (r.kind.equals("follow") && r.from == from && r.to == to) return true;
		return false;
	}

	// ---------------------------------------------------------------- works

	private Object square(Req q) {
		boolean starOnly = "1".equals(q.p.get("isStar"));
		String tag = q.p.containsKey("tag") ? q.p.get("tag") : "";
		List<Opus> list = publicOpuses(o -> (!starOnly || o.star) && (tag.isEmpty() || tag.equals(o.tag)));
		return productPage(q, list, me(q), true);
	}

	private Object recommends(Req q) {
		List<Object> groups = new ArrayList<>();
		for (JsonElement e : as.seed.getAsJsonArray("recommends")) {
			JsonObject r = e.getAsJsonObject();
			Map<String, Object> m = map("entityType", num(r, "entityType"), "entityId", num(r, "entityId"),
					"pic", img(str(r, "pic")), "title", str(r, "title"), "url", img(str(r, "url")));
			if (num(r, "entityType") != 0) m.put("entityInfo", campaign(as.campaign(num(r, "entityId"))));
			groups.add(map("items", Collections.singletonList(m)));
		}
		return map("objs", groups);
	}

	private Object myOpuses(Req q) {
		return productPage(q, opusesOf(need(q).id, true), me(q), true);
	}

	private Object hisOpuses(Req q) {
		User v = me(q);
		long his = lp(q, "hisUserId", 0);
		return productPage(q, opusesOf(his, v != null && v.id == his), v, true);
	}

	private Object collected(Req q) {
		User v = need(q);
		return page(q, 10, list("collect", r -> r.from == v.id && live(r.opusId)), r -> r.id,
				r -> product(opuses.get(r.opusId), v), true);
	}

	private Object feed(Req q) {
		User v = need(q);
		List<Opus> list = publicOpuses(o -> follows(v.id, o.userId));
		if (!list.isEmpty()) v.feedSeen = Math.max(v.feedSeen, list.get(0).id);
		return productPage(q, list, v, false);
	}

	private Object feedNews(Req q) {
		User v = me(q);
		int n = v == null ? 0 : publicOpuses(o -> o.id > v.feedSeen && follows(v.id, o.userId)).size();
		return map("userAttendUewOpusNum", n);
	}

	private Object getOpus(Req q) {
		Opus o = opus(lp(q, "id", 0));
		User v = me(q);
		o.browseTimes++;
		if (v != null) {
			o.browseUsers.remove(v.id);
			o.browseUsers.addFirst(v.id);
			while (o.browseUsers.size() > 20) o.browseUsers.removeLast();
		}
		return product(o, v);
	}

	private Object like(Req q, boolean on) {
		User v = need(q);
		Opus o = opus(lp(q, "id", 0));
		if (on && o.likers.add(v.id)) {
			Rec r = rec("like");
			r.opusId = o.id;
			r.from = v.id;
			r.to = o.userId;
			o.likeTimes++;
			o.lastLike = r.time;
			if (o.userId != v.id) {
				o.newLikeTimes++;
				message(o.userId, 2, r.id);
			}
		} else if (!on && o.likers.remove(v.id)) {
			o.likeTimes--;
			recs.removeIf(r -> r.kind.equals("like") && r.opusId == o.id && r.from == v.id);
		}
		return map("likeTimes", o.likeTimes);
	}

	private Object collect(Req q, boolean on) {
		User v = need(q);
		Opus o = opus(lp(q, "id", 0));
		if (on && o.collectors.add(v.id)) {
			Rec r = rec("collect");
			r.opusId = o.id;
			r.from = v.id;
		} else if (!on && o.collectors.remove(v.id)) {
			recs.removeIf(r -> r.kind.equals("collect") && r.opusId == o.id && r.from == v.id);
		}
		return map();
	}

	private Object deleteOpus(Req q) {
		for (long id : ids(q, "ids")) owned(q, id).deleted = true;
		return map();
	}

	private Object moderate(Req q, boolean toStar) {
		User v = need(q);
		if (v.type != 102) throw new Fail(FORBIDDEN, "没有审核权限");
		for (long id : ids(q, "ids")) {
			Opus o = opus(id);
			o.star = toStar;
			o.rejected = !toStar;
			if (toStar) o.starTime = System.currentTimeMillis();
		}
		return map();
	}

	private Object report(Req q) {
		User v = me(q);
		Opus o = opus(lp(q, "opusId", 0));
		reports.add(map("opusId", o.id, "userId", v == null ? 0 : v.id,
				"content", q.p.containsKey("content") ? q.p.get("content") : "", "time", now()));
		return map();
	}

	private Object addOpus(Req q) {
		User v = need(q);
		Part zip = q.files.get("zip");
		if (zip == null) throw new Fail(BAD_PARAM, "缺少作品包");
		long id = nextOpus;
		File dir = as.unzip(zip.bytes, "opus/" + id);
		String page = new File(dir, "upload/index.html").isFile() ? "upload/index.html"
				: new File(dir, "index.html").isFile() ? "index.html" : null;
		if (page == null) throw new Fail(BAD_PARAM, "作品包里没有 index.html");
		Opus o = newOpus(id, v.id);
		o.page = page;
		String diy = page.startsWith("upload/") ? "upload/diy/logo.png" : "diy/logo.png";
		if (new File(dir, diy).isFile()) {
			o.logo = diy;
			int[] size = Assets.imageSize(new File(dir, diy));
			if (size != null) {
				o.logoW = size[0];
				o.logoH = size[1];
			}
		}
		o.name = q.p.containsKey("name") ? q.p.get("name") : "";
		o.description = q.p.containsKey("description") ? q.p.get("description") : "";
		o.templateId = ip(q, "templateId", 0);
		o.musicId = ip(q, "musicId", 0);
		o.tag = q.p.containsKey("tag") ? q.p.get("tag") : "";
		o.photoNum = ip(q, "photoNum", 0);
		o.isShare = ip(q, "isShare", 0);
		o.content = q.p.containsKey("content") ? q.p.get("content") : "";
		o.haveRecord = ip(q, "haveRecord", 0);
		o.md5 = q.p.containsKey("md5") ? q.p.get("md5") : "";
		o.spendTime = lp(q, "spendTime", 0);
		o.nameStatus = ip(q, "nameStatus", 0);
		o.descriptionStatus = ip(q, "descriptionStatus", 0);
		JsonObject c = as.campaign(lp(q, "activityId", 0));
		if (c != null) {
			o.activityId = c.get("id").getAsLong();
			Rec t = rec("topic");
			t.from = v.id;
			t.to = o.activityId;
			t.opusId = o.id;
			t.type = 2;
			t.content = "你的作品《" + o.name + "》已参加活动“" + str(c, "name") + "”";
		}
		return product(o, v);
	}

	private Object likes(Req q) {
		User v = me(q);
		Predicate<Rec> which;
		if (has(q, "opusId")) {
			Opus o = opus(lp(q, "opusId", 0));
			if (v != null && v.id == o.userId) o.newLikeTimes = 0;
			which = r -> r.opusId == o.id;
		} else {
			long owner = lp(q, "userId", v == null ? 0 : v.id);
			which = r -> r.to == owner;
		}
		return page(q, 20, list("like", which.and(r -> live(r.opusId))), r -> r.id, this::likeUser, false);
	}

	private Object addComment(Req q) {
		User v = need(q);
		Opus o = opus(lp(q, "opusId", 0));
		String content = req(q, "content").trim();
		if (content.isEmpty()) throw new Fail(BAD_PARAM, "评论内容不能为空");
		long to = lp(q, "toUserId", 0);
		return commentMap(comment(o, v, users.containsKey(to) ? to : o.userId, content));
	}

	private Rec comment(Opus o, User from, long to, String content) {
		Rec r = rec("comment");
		r.opusId = o.id;
		r.from = from.id;
		r.to = to;
		r.content = content;
		o.commentTimes++;
		o.lastComment = r.time;
		if (o.userId != from.id) o.newCommentTimes++;
		if (to != from.id) message(to, 3, r.id);
		if (o.userId != to && o.userId != from.id) message(o.userId, 3, r.id);
		return r;
	}

	private Object opusComments(Req q) {
		Opus o = opus(lp(q, "opusId", 0));
		return page(q, 20, list("comment", r -> r.opusId == o.id), r -> r.id, this::commentMap, false);
	}

	private Object myComments(Req q) {
		User v = me(q);
		Predicate<Rec> which;
		if (has(q, "opusId")) {
			Opus o = opus(lp(q, "opusId", 0));
			if (v != null && v.id == o.userId) o.newCommentTimes = 0;
			which = r -> r.opusId == o.id;
		} else {
			long owner = lp(q, "toUserId", v == null ? 0 : v.id);
			which = r -> r.from != owner && (r.to == owner || (live(r.opusId) && opuses.get(r.opusId).userId == owner));
		}
		return page(q, 20, list("comment", which.and(r -> live(r.opusId))), r -> r.id, this::commentMap, false);
	}

	private Object addLabel(Req q) {
		User v = need(q);
		Opus o = opus(lp(q, "opusId", 0));
		boolean allowed = v.id == o.userId || o.labelControl == 1 || (o.labelControl == 2 && follows(o.userId, v.id));
		if (!allowed) throw new Fail(FORBIDDEN, "作者没有开放语音标签");
		Part mp3 = q.files.get("zip");
		if (mp3 == null) throw new Fail(BAD_PARAM, "缺少录音文件");
		Rec r = rec("label");
		r.opusId = o.id;
		r.from = v.id;
		r.to = o.userId;
		r.type = ip(q, "type", 2);
		r.domId = q.p.containsKey("domId") ? q.p.get("domId") : "";
		r.soundTime = ip(q, "soundTime", 0);
		r.x = ip(q, "x", 0);
		r.y = ip(q, "y", 0);
		r.source = ip(q, "source", 1);
		r.sound = as.save("labels/" + r.id + ".mp3", mp3.bytes);
		o.labelTimes++;
		o.lastLabel = r.time;
		if (v.id != o.userId) o.newLabelTimes++;
		return labelMap(r);
	}

	private Object labels(Req q) {
		User v = me(q);
		Opus o = opus(lp(q, "opusId", 0));
		if (v != null && v.id == o.userId) o.newLabelTimes = 0;
		return pagePn(q, 20, list("label", r -> r.opusId == o.id), this::labelMap, false);
	}

	private Object cancelLabels(Req q) {
		User v = need(q);
		List<Long> ids = has(q, "ids") ? ids(q, "ids") : ids(q, "id");
		for (Rec r : new ArrayList<>(recs)) {
			if (!r.kind.equals("label") || !ids.contains(r.id)) continue;
			Opus o = opuses.get(r.opusId);
			if (r.from != v.id && o.userId != v.id) throw new Fail(FORBIDDEN, "不能删除别人的标签");
			recs.remove(r);
			o.labelTimes--;
		}
		return map();
	}

	private Object labelControl(Req q) {
		int c = ip(q, "labelControl", 0);
		if (c < 1 || c > 3) throw new Fail(BAD_PARAM, "labelControl 只能是 1、2 或 3");
		owned(q, lp(q, "id", 0)).labelControl = c;
		return map();
	}

	// ---------------------------------------------------------------- discovery: attitudes, columns, campaigns

	private Object attitudes(Req q) {
		int type = ip(q, "type", 2);
		List<Object> groups = new ArrayList<>();
		long max = 0;
		for (JsonElement e : as.seed.getAsJsonArray("attitudes")) {
			JsonObject a = e.getAsJsonObject();
			if (num(a, "type") != type) continue;
			max = Math.max(max, a.get("id").getAsLong());
			Map<String, Object> card = map("id", a.get("id").getAsLong(), "name", str(a, "name"),
					"logoUrl", img(str(a, "logo")), "url", img(str(a, "url")), "browseTimes", num(a, "browseTimes"),
					"createTime", date(started));
			groups.add(map("items", Collections.singletonList(map("reason", str(a, "reason"), "obj2", card))));
		}
		return map("objs", groups, "maxId", String.valueOf(max), "minId", "-1");
	}

	private Object columns() {
		List<JsonObject> cols = new ArrayList<>();
		for (JsonElement e : as.seed.getAsJsonArray("wowcolumns")) cols.add(e.getAsJsonObject());
		cols.sort(Comparator.comparingInt(c -> num(c, "priority")));
		List<Object> groups = new ArrayList<>();
		for (JsonObject c : cols) {
			List<Opus> works = columnWorks(c);
			Map<String, Object> m = map("id", c.get("id").getAsLong(), "name", str(c, "name"),
					"description", str(c, "description"), "newImg", str(c, "img"), "priority", num(c, "priority"),
					"opusNum", works.size(), "newTime", works.isEmpty() ? date(started) : works.get(0).createTime);
			if (!works.isEmpty()) m.put("opus", product(works.get(0), null));
			groups.add(map("items", Collections.singletonList(m)));
		}
		return map("objs", groups, "minId", "-1");
	}

	private Object columnOpuses(Req q) {
		long id = lp(q, "wowcolumnId", 0);
		for (JsonElement e : as.seed.getAsJsonArray("wowcolumns"))
			if (e.getAsJsonObject().get("id").getAsLong() == id)
				return productPage(q, columnWorks(e.getAsJsonObject()), me(q), true);
		throw new Fail(NOT_FOUND, "专栏不存在");
	}

	private List<Opus> columnWorks(JsonObject c) {
		Set<Long> ids = new HashSet<>();
		for (JsonElement e : c.getAsJsonArray("opusIds")) ids.add(e.getAsLong());
		return publicOpuses(o -> ids.contains(o.id));
	}

	private Object campaigns(Req q) {
		List<JsonObject> list = as.list("campaigns");
		list.sort(Comparator.comparingLong((JsonObject c) -> -c.get("id").getAsLong()));
		return pagePn(q, 10, list, this::campaign, true);
	}

	private Object homeCampaigns() {
		List<Object> out = new ArrayList<>();
		for (JsonObject c : as.list("campaigns")) {
			Map<String, Object> m = campaign(c);
			m.put("logoUrl", m.get("campainLogoUrl"));
			out.add(m);
		}
		return map("objs", out, "minId", "-1");
	}

	private Object campaignOpuses(Req q) {
		long id = lp(q, "activityId", 0);
		return pagePn(q, 10, ranked(id), o -> product(o, me(q)), true);
	}

	private Object myRank(Req q) {
		User v = need(q);
		long id = lp(q, "activityId", 0);
		List<Opus> mine = new ArrayList<>();
		if (id > 0) {
			for (Opus o : ranked(id)) if (o.userId == v.id) mine.add(o);
		} else {
			for (Opus o : opusesOf(v.id, true)) if (o.activityId > 0) mine.add(o);
		}
		return pagePn(q, 10, mine, o -> product(o, v), true);
	}

	/** The public works of a campaign, best first: more likes, then earlier. */
	private List<Opus> ranked(long activityId) {
		List<Opus> list = publicOpuses(o -> o.activityId == activityId);
		list.sort(Comparator.comparingInt((Opus o) -> -o.likeTimes).thenComparingLong(o -> o.id));
		return list;
	}

	private Object topicMessages(Req q) {
		User v = need(q);
		return pagePn(q, 10, list("topic", r -> r.from == v.id), this::topicMap, false);
	}

	private Object readTopic(Req q) {
		User v = need(q);
		long id = lp(q, "id", 0);
		for (Rec r : recs) if (r.kind.equals("topic") && r.id == id && r.from == v.id) r.read = true;
		return map();
	}

	// ---------------------------------------------------------------- messages

	private Object messageCount(Req q) {
		User v = me(q);
		if (v == null) return map("newNoticeTimes", 0, "newFollowerNum", 0, "newCommentTimes", 0, "newLikeTimes", 0,
				"userNewMessageNum", 0, "newActivityMessageNum", 0, "newLabelTimes", 0);
		Map<String, Object> own = ownUser(v);
		return map("newNoticeTimes", own.get("newNoticeTimes"), "newFollowerNum", v.newFollowerNum,
				"newCommentTimes", own.get("newCommentTimes"), "newLikeTimes", own.get("newLikeTimes"),
				"newLabelTimes", own.get("newLabelTimes"), "userNewMessageNum", own.get("userNewMessageNum"),
				"newActivityMessageNum", own.get("newActivityMessageNum2"));
	}

	private Object messages(Req q) {
		User v = need(q);
		int type = ip(q, "type", 0);
		List<Rec> list = list("msg", r -> r.to == v.id && (type == 0 || r.type == type) && target(r) != null);
		Map<String, Object> data = page(q, 20, list, r -> r.id, r -> {
			Map<String, Object> content = r.type == 2 ? likeUser(target(r)) : r.type == 3 ? commentMap(target(r))
					: followerOf(target(r), v);
			return type != 0 ? content : map("id", r.id, "type", r.type, "content", content, "createTime", r.time);
		}, false);
		for (Rec r : list) r.read = true;
		if (type == 4 || type == 0) v.newFollowerNum = 0;
		return data;
	}

	private Map<String, Object> followerOf(Rec follow, User v) {
		User u = users.get(follow.from);
		return map("followerId", u.id, "nickName", u.nickName, "isAttender", follows(v.id, u.id) ? 1 : 0,
				"createTime", follow.time);
	}

	private Object opusMessages(Req q, String what) {
		User v = need(q);
		List<Opus> list = new ArrayList<>();
		for (Opus o : opusesOf(v.id, true))
			if ((what.equals("like") ? o.likeTimes : what.equals("comment") ? o.commentTimes : o.labelTimes) > 0)
				list.add(o);
		list.sort(Comparator.comparing((Opus o) -> what.equals("like") ? o.lastLike
				: what.equals("comment") ? o.lastComment : o.lastLabel).reversed());
		return pagePn(q, 10, list, o -> {
			String last = what.equals("like") ? o.lastLike : what.equals("comment") ? o.lastComment : o.lastLabel;
			return map("id", o.id, "opusId", o.id, "name", o.name, "logo", logoUrl(o), "url", pageUrl(o), "prefix", "",
					"userId", o.userId, "labelTimes", o.labelTimes, "newLabelTimes", o.newLabelTimes, "lastTime", last,
					"description", o.description, "isShare", o.isShare, "labelControl", o.labelControl,
					"likeTimes", o.likeTimes, "newLikeTimes", o.newLikeTimes, "commentTimes", o.commentTimes,
					"newCommentTimes", o.newCommentTimes);
		}, false);
	}

	private Object notices(Req q) {
		User v = me(q);
		List<JsonObject> list = as.list("notices");
		list.sort(Comparator.comparingLong((JsonObject n) -> -n.get("id").getAsLong()));
		if (v != null && !list.isEmpty()) v.noticeRead = Math.max(v.noticeRead, list.get(0).get("id").getAsLong());
		return page(q, 20, list, n -> n.get("id").getAsLong(), n -> {
			Object content = num(n, "type") == 5 ? campaign(as.campaign(num(n, "campaignId"))) : map("content", str(n, "content"));
			return map("id", n.get("id").getAsLong(), "type", num(n, "type"), "content", content, "createTime", date(started));
		}, false);
	}

	private Rec target(Rec msg) {
		String kind = msg.type == 2 ? "like" : msg.type == 3 ? "comment" : "follow";
		for (Rec r : recs) if (r.id == msg.ref && r.kind.equals(kind)) return r;
		return null;
	}

	private void message(long to, int type, long ref) {
		Rec m = rec("msg");
		m.to = to;
		m.type = type;
		m.ref = ref;
	}

	// ---------------------------------------------------------------- catalogue

	private Object ads() {
		List<Object> out = new ArrayList<>();
		for (JsonObject a : as.list("ads")) {
			Map<String, Object> m = map("entityType", num(a, "entityType"), "entityId", num(a, "entityId"),
					"pic", img(str(a, "pic")), "picWidth", num(a, "picWidth"), "picHeight", num(a, "picHeight"),
					"title", str(a, "title"), "url", img(str(a, "url")));
			if (num(a, "entityType") == 1 || num(a, "entityType") == 2) m.put("entityInfo", campaign(as.campaign(num(a, "entityId"))));
			out.add(m);
		}
		return map("objs", out, "minId", "-1");
	}

	private Object templates(Req q) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject t : as.list("templates")) {
			if (has(q, "newType") ? num(t, "newType") == ip(q, "newType", 0)
					: !"1".equals(q.p.get("isRecommend")) || num(t, "isRecommend") == 1) list.add(t);
		}
		return pagePn(q, 20, list, this::theme, false);
	}

	private Object musics(Req q) {
		List<JsonObject> list = as.list("musics");
		list.sort(Comparator.comparingLong((JsonObject m) -> -m.get("id").getAsLong()));
		Map<String, Object> data = has(q, "minId") ? page(q, 20, list, m -> m.get("id").getAsLong(), this::music, false)
				: pagePn(q, 20, list, this::music, false);
		data.put("total", list.size());
		return data;
	}

	private Object chartletsByType(Req q) {
		int type = ip(q, "type", 0);
		Map<String, List<Object>> byCategory = new LinkedHashMap<>();
		for (JsonObject c : as.list("chartlets"))
			if (num(c, "type") == type) byCategory.computeIfAbsent(str(c, "category"), k -> new ArrayList<>()).add(chartlet(c));
		return map("objs", byCategory);
	}

	private Object chartletsByIds(Req q) {
		List<Object> out = new ArrayList<>();
		for (long id : ids(q, "ids")) {
			JsonObject c = as.chartlet(id);
			if (c != null) out.add(chartlet(c));
		}
		if (out.isEmpty()) throw new Fail(NOT_FOUND, "贴纸不存在");
		return map("objs", out, "minId", "-1");
	}

	private Object fonts(Req q) {
		List<JsonObject> list = as.list("fonts");
		list.sort(Comparator.comparingLong((JsonObject f) -> -f.get("id").getAsLong()));
		return page(q, 20, list, f -> f.get("id").getAsLong(), f -> {
			long id = f.get("id").getAsLong();
			return map("id", id, "name", str(f, "name"), "url", base() + "/files/fonts/" + id + ".ttf",
					"logo1", base() + "/img/font" + id + "a_300x60.png", "logo2", base() + "/img/font" + id + "b_300x60.png",
					"support", num(f, "support"));
		}, false);
	}

	private Object textContents(Req q) {
		int type = ip(q, "type", 0);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject t : as.list("textContents")) if (type == 0 || num(t, "type") == type) list.add(t);
		return pagePn(q, 20, list, t -> map("id", num(t, "id"), "type", num(t, "type"), "content", str(t, "content")), false);
	}

	/** Takes the descriptions of the type (or of the campaign) in turn, one per call. */
	private Object description(Req q) {
		List<String> texts = new ArrayList<>();
		String key;
		if (has(q, "activityId") && lp(q, "activityId", -1) != -1) {
			JsonObject c = as.campaign(lp(q, "activityId", 0));
			if (c == null) throw new Fail(NOT_FOUND, "活动不存在");
			for (JsonElement e : c.getAsJsonArray("descriptions")) texts.add(e.getAsString());
			key = "a" + c.get("id");
		} else {
			int type = ip(q, "type", 0);
			for (JsonObject d : as.list("descriptions")) if (num(d, "type") == type) texts.add(str(d, "content"));
			key = "t" + type;
		}
		if (texts.isEmpty()) throw new Fail(NOT_FOUND, "没有这一类的描述");
		int turn = descriptionTurn.merge(key, 1, Integer::sum) - 1;
		return map("obj", map("content", texts.get(turn % texts.size())));
	}

	// ---------------------------------------------------------------- JSON shapes

	private Map<String, Object> userInfo(User u, String lId) {
		return map("lId", lId == null ? "" : lId, "userId", u.id, "nickName", u.nickName, "gender", u.gender,
				"sex", u.gender == 1 ? "女" : "男", "email", u.email, "provinceId", u.provinceId, "cityId", u.cityId,
				"mobile", u.mobile == null ? "" : u.mobile, "type", u.type, "userImage", avatar(u.id));
	}

	private Map<String, Object> userMap(User u, User v) {
		List<Opus> works = opusesOf(u.id, v != null && v.id == u.id);
		int browse = 0, likesGot = 0;
		for (Opus o : works) {
			browse += o.browseTimes;
			likesGot += o.likeTimes;
		}
		return map("userId", u.id, "gender", u.gender, "nickName", u.nickName, "provinceId", u.provinceId,
				"cityId", u.cityId, "opusNum", works.size(), "commentTimes", count("comment", r -> r.from == u.id),
				"followerNum", count("follow", r -> r.to == u.id), "attenderNum", count("follow", r -> r.from == u.id),
				"likeTimes", likesGot, "sign", u.sign, "opusBrowseTimes", browse, "haveBg", u.bg != null ? 1 : 0,
				"isAttender", v != null && follows(v.id, u.id) ? 1 : 0, "isFollower", v != null && follows(u.id, v.id) ? 1 : 0,
				"userImage", avatar(u.id));
	}

	private Map<String, Object> ownUser(User u) {
		List<Opus> works = opusesOf(u.id, true);
		int browse = 0, comments = 0, labels = 0, likesGot = 0, newComments = 0, newLabels = 0, newLikes = 0;
		for (Opus o : works) {
			browse += o.browseTimes;
			comments += o.commentTimes;
			labels += o.labelTimes;
			likesGot += o.likeTimes;
			newComments += o.newCommentTimes;
			newLabels += o.newLabelTimes;
			newLikes += o.newLikeTimes;
		}
		int notices = 0;
		for (JsonObject n : as.list("notices")) if (n.get("id").getAsLong() > u.noticeRead) notices++;
		Map<String, Object> m = userMap(u, u);
		m.putAll(map("type", u.type, "opusBrowseTimes", browse, "opusNum", works.size(), "commentTimes", comments,
				"labelTimes", labels, "likeTimes", likesGot, "opusCollectNum", count("collect", r -> r.from == u.id && live(r.opusId)),
				"activityMessageNum2", count("topic", r -> r.from == u.id),
				"newActivityMessageNum2", count("topic", r -> r.from == u.id && !r.read),
				"newCommentTimes", newComments, "newLabelTimes", newLabels, "newLikeTimes", newLikes,
				"newFollowerNum", u.newFollowerNum, "newNoticeTimes", notices,
				"userNewMessageNum", count("msg", r -> r.to == u.id && !r.read && target(r) != null),
				"noticeSwitch", u.noticeSwitch));
		return m;
	}

	private Map<String, Object> product(Opus o, User v) {
		User u = users.get(o.userId);
		JsonObject c = as.campaign(o.activityId);
		int rank = 0;
		if (c != null) rank = ranked(o.activityId).indexOf(o) + 1;
		return map("id", o.id, "name", o.name, "description", o.description, "url", pageUrl(o), "logo", logoUrl(o),
				"logoUrl", logoUrl(o), "logoWidth", o.logoW, "logoHeight", o.logoH, "createTime", o.createTime,
				"browseTimes", o.browseTimes, "likeTimes", o.likeTimes, "commentTimes", o.commentTimes,
				"labelTimes", o.labelTimes, "transmitTimes", o.transmitTimes,
				"isLiked", v != null && o.likers.contains(v.id) ? 1 : 0,
				"isCollected", v != null && o.collectors.contains(v.id) ? 1 : 0, "isShare", o.isShare,
				"haveRecord", o.haveRecord, "isActivityOpus", c != null ? 1 : 0, "nameStatus", o.nameStatus,
				"descriptionStatus", o.descriptionStatus, "labelControl", o.labelControl,
				"activityId", c != null ? o.activityId : 0, "activityName", c != null ? str(c, "name") : "", "rank", rank,
				"userId", o.userId, "nickName", u.nickName, "userLogoUrl", avatar(o.userId),
				"browseUsers", new ArrayList<>(o.browseUsers), "templateId", o.templateId, "musicId", o.musicId,
				"tag", o.tag, "photoNum", o.photoNum, "isStar", o.star ? 1 : 0);
	}

	private Map<String, Object> likeUser(Rec r) {
		User u = users.get(r.from);
		Opus o = opuses.get(r.opusId);
		return map("id", r.id, "likeUserId", u.id, "nickName", u.nickName, "showContent", "赞了作品《" + o.name + "》",
				"createTime", r.time, "opusId", o.id, "name", o.name, "url", pageUrl(o), "logoUrl", logoUrl(o),
				"userImage", avatar(u.id));
	}

	private Map<String, Object> commentMap(Rec r) {
		User u = users.get(r.from), to = users.get(r.to);
		Opus o = opuses.get(r.opusId);
		String show = to != null && to.id != o.userId ? "回复 " + to.nickName + "：" + r.content : r.content;
		return map("id", r.id, "opusId", o.id, "fromUserId", u.id, "fromNickName", u.nickName, "toUserId", r.to,
				"toNickName", to == null ? "" : to.nickName, "content", r.content, "showContent", show,
				"createTime", r.time, "name", o.name, "url", pageUrl(o), "logoUrl", logoUrl(o), "userImage", avatar(u.id));
	}

	private Map<String, Object> labelMap(Rec r) {
		User u = users.get(r.from);
		return map("id", r.id, "opusId", r.opusId, "type", r.type, "content", r.content, "createTime", r.time,
				"sound", base() + "/files/labels/" + r.id + ".mp3", "soundTime", r.soundTime, "fromUserId", u.id,
				"fromNickName", u.nickName, "userLogoUrl", avatar(u.id), "domId", r.domId, "x", r.x, "y", r.y,
				"source", r.source);
	}

	private Map<String, Object> topicMap(Rec r) {
		JsonObject c = as.campaign(r.to);
		Opus o = opuses.get(r.opusId);
		Map<String, Object> camp = campaign(c);
		return map("id", r.id, "activityId", r.to, "activityName", str(c, "name"), "name", o.name, "logo", logoUrl(o),
				"url", pageUrl(o), "opusId", o.id, "messageContent", r.content, "modTime", r.time,
				"showRed", r.read ? 0 : 1, "jumpTo", r.type, "clickUrl", camp.get("innerRankUrl"),
				"shareTitle", str(c, "shareTitle"), "shareLogo", camp.get("shareLogo"));
	}

	Map<String, Object> campaign(JsonObject c) {
		if (c == null) throw new Fail(NOT_FOUND, "活动不存在");
		long id = c.get("id").getAsLong();
		List<Object> themes = new ArrayList<>();
		for (JsonElement e : c.getAsJsonArray("templateIds")) themes.add(theme(as.template(e.getAsInt())));
		return map("id", id, "name", str(c, "name"), "showName", str(c, "showName"), "type", num(c, "type"),
				"h5", base() + "/files/pages/campaign.html?id=" + id, "campainLogoUrl", img(str(c, "logo")),
				"descCampainLogoUrl", img(str(c, "descLogo")), "descType", num(c, "descType"),
				"descUrl", img(str(c, "desc")) + "?id=" + id,
				"endTime", date(started + num(c, "endInDays") * 86400000L), "systemTime", now(),
				"innerRankUrl", base() + "/files/pages/rank.html?id=" + id, "resultUrl", base() + "/files/pages/rank.html?id=" + id,
				"shareLogo", img(str(c, "logo")), "shareTitle", str(c, "shareTitle"),
				"showLikeButton", num(c, "showLikeButton"), "showRankButton", num(c, "showRankButton"),
				"showResultButton", num(c, "showResultButton"), "templateIds", themes,
				"opusNum", publicOpuses(o -> o.activityId == id).size());
	}

	private Map<String, Object> theme(JsonObject t) {
		int id = num(t, "id");
		String url = base() + "/files/templates/" + id;
		return map("id", id, "name", str(t, "name"), "url", url, "logoUrl", url + "/logo.png",
				"templateDownloadUrl", url + ".zip", "musicId", num(t, "musicId"),
				"musicUrl", base() + "/files/musics/" + num(t, "musicId") + ".mp3", "tag", str(t, "tag"),
				"ver", num(t, "ver"), "settings", Assets.summary(t), "isRecommend", num(t, "isRecommend"),
				"isHot", num(t, "isHot"), "isNew", num(t, "isNew"), "newType", num(t, "newType"), "status", 1,
				"minPhotoNum", 1, "maxPhotoNum", num(t, "photos"));
	}

	private Map<String, Object> music(JsonObject m) {
		if (m == null) throw new Fail(NOT_FOUND, "音乐不存在");
		long id = m.get("id").getAsLong();
		return map("id", id, "name", str(m, "name"), "url", base() + "/files/musics/" + id + ".mp3");
	}

	private Map<String, Object> chartlet(JsonObject c) {
		long id = c.get("id").getAsLong();
		String url = base() + "/files/chartlets/" + id + ".zip";
		return map("id", id, "name", str(c, "name"), "logo", base() + "/files/chartlets/" + id + "/resources/image.png",
				"url", url, "rurl", url);
	}

	// ---------------------------------------------------------------- paging

	/** minId paging over a list sorted newest first: the next page holds keys below minId; "-1" ends it. */
	private <T> Map<String, Object> page(Req q, int ps, List<T> all, ToLongFunction<T> key, Function<T, Object> render,
			boolean grouped) {
		long minId = lp(q, "minId", -1);
		int size = ip(q, "ps", ps);
		List<T> rest = new ArrayList<>();
		for (T t : all) if (minId < 0 || key.applyAsLong(t) < minId) rest.add(t);
		List<T> pg = rest.subList(0, Math.min(Math.max(size, 1), rest.size()));
		Map<String, Object> data = objs(pg, render, grouped);
		data.put("minId", rest.size() > pg.size() ? String.valueOf(key.applyAsLong(pg.get(pg.size() - 1))) : "-1");
		data.put("maxId", all.isEmpty() ? "-1" : String.valueOf(key.applyAsLong(all.get(0))));
		return data;
	}

	/** Page-number paging (pn from 1); data.pn is the page returned, minId "-1" once nothing follows. */
	private <T> Map<String, Object> pagePn(Req q, int ps, List<T> all, Function<T, Object> render, boolean grouped) {
		int pn = Math.max(ip(q, "pn", 1), 1), size = Math.max(ip(q, "ps", ps), 1);
		int from = Math.min((pn - 1) * size, all.size()), to = Math.min(from + size, all.size());
		Map<String, Object> data = objs(all.subList(from, to), render, grouped);
		data.put("pn", pn);
		data.put("ps", size);
		data.put("total", all.size());
		data.put("minId", to < all.size() ? String.valueOf(to) : "-1");
		return data;
	}

	private static <T> Map<String, Object> objs(List<T> items, Function<T, Object> render, boolean grouped) {
		List<Object> out = new ArrayList<>();
		for (T t : items) out.add(grouped ? map("items", Collections.singletonList(render.apply(t))) : render.apply(t));
		return map("objs", out);
	}

	private Map<String, Object> productPage(Req q, List<Opus> list, User v, boolean grouped) {
		return page(q, 10, list, o -> o.id, o -> product(o, v), grouped);
	}

	// ---------------------------------------------------------------- state helpers

	private User newUser(long id) {
		User u = new User();
		u.id = id;
		u.createTime = now();
		users.put(id, u);
		nextUser = Math.max(nextUser, id + 1);
		return u;
	}

	private Opus newOpus(long id, long userId) {
		Opus o = new Opus();
		o.id = id;
		o.userId = userId;
		o.createTime = now();
		opuses.put(id, o);
		nextOpus = Math.max(nextOpus, id + 1);
		return o;
	}

	private Rec rec(String kind) {
		Rec r = new Rec(nextRec++, kind);
		r.time = now();
		recs.add(r);
		return r;
	}

	/** The records of a kind that match, newest first. */
	private List<Rec> list(String kind, Predicate<Rec> which) {
		List<Rec> out = new ArrayList<>();
		for (int i = recs.size() - 1; i >= 0; i--) {
			Rec r = recs.get(i);
			if (r.kind.equals(kind) && which.test(r)) out.add(r);
		}
		return out;
	}

	private int count(String kind, Predicate<Rec> which) {
		return list(kind, which).size();
	}

	/** Works that anyone may see (shared, not deleted, not sent back by a reviewer), newest first. */
	private List<Opus> publicOpuses(Predicate<Opus> which) {
		List<Opus> out = new ArrayList<>();
		for (Opus o : opuses.values()) if (!o.deleted && !o.rejected && o.isShare == 1 && which.test(o)) out.add(o);
		out.sort(Comparator.comparingLong((Opus o) -> -o.id));
		return out;
	}

	private List<Opus> opusesOf(long userId, boolean all) {
		List<Opus> out = new ArrayList<>();
		for (Opus o : opuses.values())
			if (o.userId == userId && !o.deleted && (all || (o.isShare == 1 && !o.rejected))) out.add(o);
		out.sort(Comparator.comparingLong((Opus o) -> -o.id));
		return out;
	}

	private boolean live(long opusId) {
		Opus o = opuses.get(opusId);
		return o != null && !o.deleted;
	}

	private Opus opus(long id) {
		Opus o = opuses.get(id);
		if (o == null || o.deleted) throw new Fail(NOT_FOUND, "作品不存在");
		return o;
	}

	private Opus owned(Req q, long id) {
		User v = need(q);
		Opus o = opus(id);
		if (o.userId != v.id) throw new Fail(FORBIDDEN, "这不是你的作品");
		return o;
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
		return null;
	}

	private String newSession(User u) {
		String lId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(lId, u.id);
		return lId;
	}

	/** The session id: the lId header that JsonObjRequest sends, or an lId field. */
	private static String lId(Req q) {
		String lId = q.headers.get("lid");
		return lId == null || lId.isEmpty() ? q.p.get("lId") : lId;
	}

	User me(Req q) {
		String lId = lId(q);
		Long id = lId == null ? null : sessions.get(lId);
		return id == null ? null : users.get(id);
	}

	private User need(Req q) {
		User u = me(q);
		if (u == null) throw new Fail(NEED_LOGIN, "请先登录");
		return u;
	}

	/** The user whose list is asked for: the userId field, else the caller. */
	private User owner(Req q) {
		User u = lp(q, "userId", 0) > 0 ? users.get(lp(q, "userId", 0)) : need(q);
		if (u == null) throw new Fail(NOT_FOUND, "用户不存在");
		return u;
	}

	private String mobile(Req q) {
		String m = req(q, "mobile").trim();
		if (!m.matches("\\d{6,15}")) throw new Fail(BAD_PARAM, "手机号码不正确");
		return m;
	}

	// ---------------------------------------------------------------- small utilities

	private String base() {
		return server.baseUrl();
	}

	private String logoPrefix() {
		return base() + "/data/logo/50/";
	}

	private String avatar(long userId) {
		return logoPrefix() + userId + ".png@160w_160h.jpg";
	}

	private String pageUrl(Opus o) {
		return base() + "/files/opus/" + o.id + "/" + o.page;
	}

	private String logoUrl(Opus o) {
		return o.logo != null ? base() + "/files/opus/" + o.id + "/" + o.logo : base() + "/img/opus" + o.id + "_320x480.png";
	}

	/** A seed picture or page name as a URL of this server. */
	private String img(String name) {
		if (name == null || name.isEmpty()) return "";
		if (name.startsWith("http")) return name;
		return base() + (name.endsWith(".html") ? "/files/pages/" : "/img/") + name;
	}

	private static String now() {
		return date(System.currentTimeMillis());
	}

	private static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static boolean has(Req q, String name) {
		String v = q.p.get(name);
		return v != null && !v.isEmpty();
	}

	private static String req(Req q, String name) {
		String v = q.p.get(name);
		if (v == null || v.isEmpty()) throw new Fail(BAD_PARAM, "缺少参数 " + name);
		return v;
	}

	private static long lp(Req q, String name, long dflt) {
		return parseLong(q.p.get(name), dflt);
	}

	private static int ip(Req q, String name, int dflt) {
		return (int) parseLong(q.p.get(name), dflt);
	}

	private static long parseLong(String s, long dflt) {
		try {
			return s == null || s.trim().isEmpty() ? dflt : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			throw new Fail(BAD_PARAM, "参数不是数字: " + s);
		}
	}

	private static List<Long> ids(Req q, String name) {
		List<Long> out = new ArrayList<>();
		for (String s : req(q, name).split(",")) if (!s.trim().isEmpty()) out.add(parseLong(s, 0));
		return out;
	}

	static String str(JsonObject o, String name) {
		return o == null || !o.has(name) || o.get(name).isJsonNull() ? "" : o.get(name).getAsString();
	}

	static int num(JsonObject o, String name) {
		return o == null || !o.has(name) || o.get(name).isJsonNull() ? 0 : o.get(name).getAsInt();
	}
}
