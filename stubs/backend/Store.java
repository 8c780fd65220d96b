/*
 * Stand-in for the app server's data (part of the backend stand-in, see Backend): the seed of
 * seed.json held in memory as JSON and changed by the calls, one small handler per call.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

	private static final long DAY = 86400000L;
	private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([dhm])");
	/** Calls that need a known userId. */
	private static final Set<String> USER_CALLS = new HashSet<String>(Arrays.asList("robCouopon", "receiveCoupon",
			"receiveSmallCard", "shareSmallCard", "reciviceCouopon", "myCouponList", "commentShop", "userCommentShopList",
			"transferList", "comment", "clickPraise", "clickCommentPraise", "publishPost", "userBalance", "generateOrder",
			"rechargeCard", "alertPwd", "alertPayamentPwd", "alertUser", "userInformation", "setIcon", "isReadMessage",
			"messgeList", "userSignList", "userSign"));

	private final JSONObject db;
	private final String base;
	private final long t0 = System.currentTimeMillis();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int serial = 1000;
	/** The arguments of the call being answered. */
	private Map<String, String> in;

	Store(String seed, String base) throws JSONException {
		db = new JSONObject(seed);
		this.base = base;
		db.put("smsCodes", new JSONObject());
	}

	synchronized JSONObject answer(String method, Map<String, String> args, Map<String, List<byte[]>> files)
			throws JSONException {
		in = args;
		String uid = arg("userId");
		JSONObject me = find("users", "userId", uid);
		if (me == null && USER_CALLS.contains(method)) {
			return answer(104, "用户不存在，请先登录");
		}
		switch (method) {
		// ---------- home ----------
		case "homeAdvert":
			return ok("", o("img", db.getString("advert")));
		case "gr_adlist": {
			JSONArray list = new JSONArray();
			for (JSONObject b : all("banners")) {
				JSONObject card = find("smallCards", "smallcardId", b.getString("smallcardId"));
				list.put(o("bannerId", b.get("bannerId"), "img", b.get("img"), "smallcardId", b.get("smallcardId"),
						"advertisementImg", card == null ? "" : card.getString("imgs")));
			}
			return ok("", list);
		}
		case "goodsNews": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < db.getJSONArray("news").length(); i++) {
				list.put(o("name", db.getJSONArray("news").get(i)));
			}
			return ok("", list);
		}
		case "getRecommendList": {
			JSONArray list = new JSONArray();
			for (JSONObject r : all("recommend")) {
				JSONObject shop = find("shops", "shopId", r.getString("shopId"));
				list.put(o("bgimg", r.get("bgimg"), "shopId", r.get("shopId"), "category", shop == null ? "" : shop.get("category")));
			}
			return ok("", list);
		}
		case "getProvinceList":
			return ok("", db.getJSONArray("provinces"));
		case "versionInformation": {
			JSONObject v = db.getJSONObject("version");
			boolean newer = compareVersions(v.getString("versionName"), arg("version")) > 0;
			return answer(newer ? 100 : 101, newer ? "发现新版本" + v.getString("versionName") : "已是最新版本")
					.put("url", newer ? base + "RRQService/download/" + v.getString("file") : "");
		}
		// ---------- limited-time coupons, the free coupon, small cards ----------
		case "limitTimeCouponList": {
			JSONArray list = new JSONArray();
			long start = 0, end = 0;
			for (JSONObject c : all("coupons")) {
				if (c.has("grabStart") && time(c, "grabStart") <= now() && now() < time(c, "grabEnd")) {
					JSONObject shop = shopOf(c);
					list.put(o("shopCouponId", c.get("shopCouponId"), "category", shop.get("category"), "type", c.get("type"),
							"price", c.get("price"), "fullCutPtice", c.get("fullCutPtice"), "shopName", shop.get("shopName")));
					start = start == 0 ? time(c, "grabStart") : Math.min(start, time(c, "grabStart"));
					end = Math.max(end, time(c, "grabEnd"));
				}
			}
			return ok("", list).put("startTime", start == 0 ? "" : full(start)).put("endTime", end == 0 ? "" : full(end));
		}
		case "robCouopon": {
			JSONObject c = find("coupons", "shopCouponId", arg("shopCouponId"));
			if (c == null || !c.has("grabStart")) {
				return answer(105, "没有这张限时抢券");
			}
			if (now() < time(c, "grabStart") || now() >= time(c, "grabEnd")) {
				return answer(103, "限时抢未开始或已结束");
			}
			return grant(uid, c, 0, "您已经抢过了", "已被抢光了", "抢券成功");
		}
		case "receiveCouponList": {
			long[] w = freeWindow();
			boolean got = holds(uid, db.getJSONObject("freeEvent").getString("shopCouponId"), w[0]) != null;
			return ok("", o("isReceive", got ? "1" : "0", "startTime", full(w[0]), "endTime", full(w[1])));
		}
		case "receiveCouponListTwo": {
			long[] w = freeWindow();
			return ok("", o("istoday", dayOf(w[0]), "startTime", full(w[0]), "endTime", full(w[1])));
		}
		case "receiveCoupon": {
			long[] w = freeWindow();
			if (now() < w[0]) {
				return answer(103, "免单还没有开始");
			}
			JSONObject c = find("coupons", "shopCouponId", db.getJSONObject("freeEvent").getString("shopCouponId"));
			return grant(uid, c, w[0], "您已经抢过了", "免单已被抢光", "抢免单成功");
		}
		case "activityList": {
			JSONArray coupons = new JSONArray(), cards = new JSONArray();
			for (JSONObject c : sorted(all("coupons"), "grabStart")) {
				long start = time(c, "grabStart"), end = time(c, "grabEnd");
				if (c.has("grabStart") && dayOf(start) > 0) {
					coupons.put(o("startTime", clock(start), "endTime", clock(end), "instruction", c.get("instruction"),
							"leftNum", c.get("leftNum"), "istoday", dayOf(start), "category", shopOf(c).get("category")));
				}
			}
			for (JSONObject r : sorted(all("smallCards"), "start")) {
				long start = time(r, "start"), end = time(r, "end");
				int day = start <= now() ? 1 : dayOf(start);
				if (end > now() && day > 0) {
					cards.put(o("startTime", clock(start), "endTime", clock(end), "istoday", day, "price", r.get("pool")));
				}
			}
			return ok("", o("couponArray", coupons, "smallCardArray", cards));
		}
		case "receiveSmallCard": {
			JSONObject r = find("smallCards", "smallcardId", arg("smallcardId"));
			if (r == null) {
				return answer(105, "没有这张小卡");
			}
			if (now() < time(r, "start") || now() >= time(r, "end")) {
				return answer(103, "V特派送未开始或已结束");
			}
			JSONArray takers = list(r, "takers");
			if (contains(takers, uid)) {
				return answer(101, "您已经领取过了");
			}
			if (r.getDouble("pool") < r.getDouble("per")) {
				return answer(102, "V特已派送完");
			}
			takers.put(uid);
			r.put("pool", r.getDouble("pool") - r.getDouble("per"));
			me.put("balance", me.getDouble("balance") + r.getDouble("per"));
			return ok("领取了" + r.get("per") + "V特");
		}
		case "shareSmallCard": {
			JSONObject r = find("smallCards", "smallcardId", arg("smallcardId"));
			if (r == null) {
				return answer(105, "没有这张小卡");
			}
			list(r, "sharers").put(uid);
			return ok("分享成功");
		}
		// ---------- shops and coupons ----------
		case "shopList": {
			final double lat = number("latitude"), lon = number("longitude");
			final int type = (int) number("type");
			int within = (int) number("typeDistance");
			String category = arg("category"), keyword = arg("keyword");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject s : all("shops")) {
				if (inPlace(s) && (category.isEmpty() || category.equals("0") || category.equals(s.getString("category")))
						&& contains(keyword, s, "shopName", "address", "introduce") && (within <= 0 || km(s, lat, lon) <= within)) {
					found.add(s);
				}
			}
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(key(a), key(b));
				}

				private double key(JSONObject s) {
					return type == 1 ? -s.optDouble("rating") : type == 2 ? -s.optDouble("sales") : km(s, lat, lon);
				}
			});
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject s : found) {
				int couponNum = 0;
				for (JSONObject c : all("coupons")) {
					couponNum += c.getString("shopId").equals(s.getString("shopId")) && ordinary(c) && c.getInt("leftNum") > 0 ? 1 : 0;
				}
				items.add(o("shopId", s.get("shopId"), "img", s.get("img"), "shopName", s.get("shopName"), "couponNum", couponNum,
						"address", s.get("address"), "distance", distance(km(s, lat, lon))));
			}
			return page(items);
		}
		case "hotSearchList": {
			JSONArray list = new JSONArray(), words = db.getJSONArray("hotWords");
			for (int i = 0; i < words.length() && i < number("count"); i++) {
				list.put(o("name", words.get(i)));
			}
			return ok("", list);
		}
		case "shopDtl": {
			JSONObject s = find("shops", "shopId", arg("shopId"));
			return s == null ? answer(105, "商家不存在") : ok("", o("img", s.get("img"), "shopName", s.get("shopName"),
					"introduce", s.get("introduce"), "address", s.get("address"), "phone", s.get("phone")));
		}
		case "shopCouponDtl": {
			JSONArray list = new JSONArray();
			String category = arg("category");
			for (JSONObject c : all("coupons")) {
				JSONObject shop = shopOf(c);
				if (shop.getString("shopId").equals(arg("shopId")) && ordinary(c) && time(c, "end") > now()
						&& (!category.matches("[1-5]") || category.equals(shop.getString("category")))) {
					list.put(o("shopCouponId", c.get("shopCouponId"), "startTime", day(time(c, "start")), "endTime", day(time(c, "end")),
							"price", c.get("price"), "fullCutPtice", c.get("fullCutPtice"), "instruction", c.get("instruction"),
							"leftNum", c.get("leftNum"), "category", shop.get("category"), "type", c.get("type"),
							"isReceive", holds(uid, c.getString("shopCouponId"), 0) == null ? 0 : 1));
				}
			}
			return ok("", list);
		}
		case "reciviceCouopon": {
			JSONObject c = find("coupons", "shopCouponId", arg("shopCouponId"));
			if (c == null || !ordinary(c) || time(c, "end") <= now()) {
				return answer(105, "这张优惠券不能领取");
			}
			return grant(uid, c, 0, "您已经领取过这张优惠券了", "优惠券已领完", "领取成功");
		}
		case "commentShopList": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject c : newest(all("shopComments"))) {
				if (c.getString("shopId").equals(arg("shopId"))) {
					JSONObject u = person(c.getString("userId"));
					items.add(o("userName", u.optString("userName"), "icon", u.optString("icon"), "createDate",
							full(time(c, "createDate")), "content", c.get("content"), "star", c.get("star")));
				}
			}
			return page(items);
		}
		case "myCouponList": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject uc : sorted(all("userCoupons"), "got")) {
				JSONObject c = find("coupons", "shopCouponId", uc.getString("shopCouponId")), shop = shopOf(c);
				int state = state(uc);
				if (uc.getString("userId").equals(uid) && state == number("couponstype")) {
					items.add(0, o("uniqueCode", uc.get("uniqueCode"), "couponId", uc.get("couponId"), "shopId", shop.get("shopId"),
							"shopName", shop.get("shopName"), "shopAddress", shop.get("address"), "instruction", c.get("instruction"),
							"fullCutPtice", c.get("fullCutPtice"), "price", c.get("price"), "startDate", day(time(c, "start")),
							"endDate", day(time(c, "end")), "category", shop.get("category"), "state", state, "type", c.get("type"),
							"useDate", state == 2 ? full(time(uc, "useDate")) : "", "isComment", uc.get("isComment")));
				}
			}
			return page(items);
		}
		case "commentShop": {
			JSONObject uc = find("userCoupons", "couponId", arg("couponId"));
			JSONObject shop = find("shops", "shopId", arg("shopId"));
			int star = (int) number("score");
			if (uc == null || shop == null || !uc.getString("userId").equals(uid) || state(uc) != 2
					|| !shopOf(find("coupons", "shopCouponId", uc.getString("shopCouponId"))).equals(shop)) {
				return answer(101, "只能评价自己用过的优惠券");
			}
			if (uc.getInt("isComment") == 1) {
				return answer(102, "您已经评价过了");
			}
			if (star < 1 || star > 5 || arg("content").isEmpty()) {
				return answer(103, "请填写评价内容和星级");
			}
			db.getJSONArray("shopComments").put(o("commentId", next(), "shopId", arg("shopId"), "userId", uid,
					"content", arg("content"), "star", star, "createDate", now()));
			uc.put("isComment", 1);
			int count = shop.getInt("ratingCount");
			shop.put("rating", (shop.getDouble("rating") * count + star) / (count + 1)).put("ratingCount", count + 1);
			return ok("评价成功");
		}
		case "userCommentShopList": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject c : newest(all("shopComments"))) {
				if (c.getString("userId").equals(uid)) {
					JSONObject shop = find("shops", "shopId", c.getString("shopId"));
					items.add(o("shopId", shop.get("shopId"), "shopName", shop.get("shopName"), "shopAddress", shop.get("address"),
							"shopIcon", shop.getString("img").split(",")[0], "userName", me.get("userName"), "icon", me.get("icon"),
							"createDate", full(time(c, "createDate")), "content", c.get("content"), "star", c.getString("star"))); // MyCommentsList casts every value to String
				}
			}
			return page(items);
		}
		case "transferList": {
			JSONArray list = new JSONArray();
			Set<String> seen = new HashSet<String>();
			for (JSONObject t : newest(all("transfers"), "time")) {
				if (t.getString("from").equals(uid) && seen.add(t.getString("to"))) {
					list.put(card(person(t.getString("to"))));
				}
			}
			return ok("", list);
		}
		case "searchMobileUser": {
			JSONObject u = account(arg("account"));
			return u == null ? answer(101, "没有找到该用户") : ok("", card(u));
		}
		case "giveCoupon": {
			JSONObject uc = find("userCoupons", "couponId", arg("couponId"));
			JSONObject to = find("users", "mobile", arg("mobile"));
			if (uc == null) {
				return answer(105, "优惠券不存在");
			}
			if (to == null) {
				return answer(101, "没有找到该用户");
			}
			if (state(uc) != 1) {
				return answer(102, "该优惠券已使用或已过期，不能转赠");
			}
			if (to.getString("userId").equals(uc.getString("userId"))) {
				return answer(103, "不能转赠给自己");
			}
			db.getJSONArray("transfers").put(o("from", uc.get("userId"), "to", to.get("userId"), "time", now(), "couponId", uc.get("couponId")));
			uc.put("userId", to.get("userId"));
			return ok("转赠成功");
		}
		// ---------- circle ----------
		case "postList": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			int column = (int) number("type");
			for (JSONObject p : newest(all("posts"))) {
				if ((column == 0 || column == p.getInt("type")) && contains(arg("keyword"), p, "title", "content")) {
					items.add(post(p, uid));
				}
			}
			return page(items);
		}
		case "postDtl": {
			JSONObject p = find("posts", "postId", arg("postId"));
			return p == null ? answer(105, "帖子不存在") : ok("", post(p, uid));
		}
		case "chatInformation":
			for (JSONObject p : newest(all("posts"))) {
				if (p.getInt("type") == 3) {
					return ok("", post(p, uid));
				}
			}
			return answer(105, "今天还没有话题");
		case "commentPostList": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject c : newest(all("postComments"))) {
				if (c.getString("postId").equals(arg("postId"))) {
					JSONObject u = person(c.getString("userId"));
					// Every value a string: MoreComment_View reads the item as a Map<String, String>.
					items.add(o("commentId", c.get("commentId"), "userId", c.get("userId"), "userName", u.optString("userName"),
							"icon", u.optString("icon"), "beiUserId", c.get("beiUserId"),
							"beiUserName", person(c.getString("beiUserId")).optString("userName"), "isPraise", "" + voteOf(c, uid),
							"praiseNum", c.getString("praiseNum"), "devalueNum", c.getString("devalueNum"),
							"createDate", full(time(c, "createDate")), "content", c.get("content")));
				}
			}
			return page(items);
		}
		case "comment": {
			if (find("posts", "postId", arg("postId")) == null) {
				return answer(105, "帖子不存在");
			}
			if (arg("content").trim().isEmpty()) {
				return answer(101, "请输入评论内容");
			}
			db.getJSONArray("postComments").put(o("commentId", next(), "postId", arg("postId"), "userId", uid,
					"beiUserId", arg("beiUserId"), "content", arg("content"), "createDate", now(), "praiseNum", 0, "devalueNum", 0));
			return ok("评论成功");
		}
		case "clickPraise":
			return vote(find("posts", "postId", arg("postId")), uid);
		case "clickCommentPraise":
			return vote(find("postComments", "commentId", arg("commentId")), uid);
		case "publishPost": {
			int column = (int) number("type");
			if (arg("title").isEmpty() || arg("content").isEmpty() || column < 1 || column > 5) {
				return answer(101, "标题、内容和栏目都要填写");
			}
			String postId = next();
			StringBuilder imgs = new StringBuilder();
			List<byte[]> pictures = files.containsKey("images") ? files.get("images") : new ArrayList<byte[]>();
			for (int i = 0; i < pictures.size(); i++) {
				imgs.append(i == 0 ? "" : ",").append(save("post/" + postId + "_" + i + ".jpg", pictures.get(i)));
			}
			db.getJSONArray("posts").put(o("postId", postId, "type", column, "userId", uid, "title", arg("title"),
					"content", arg("content"), "imgs", imgs.toString(), "createDate", now(), "praiseNum", 0, "devalueNum", 0));
			return ok("发帖成功");
		}
		// ---------- services and top-up ----------
		case "convenienceSortList":
			return ok("", db.getJSONArray("sorts"));
		case "convenienceList":
		case "searchConvenienceList": {
			final double lat = number("latitude"), lon = number("longitude");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject s : all("services")) {
				JSONObject sort = find("sorts", "convenientSortId", s.getString("convenientSortId"));
				if (inPlace(s) && (method.equals("convenienceList") ? s.get("convenientSortId").equals(arg("convenientSortId"))
						: contains(arg("keyWord"), s, "convenientName", "introduce") || contains(arg("keyWord"), sort, "name"))) {
					found.add(s);
				}
			}
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(km(a, lat, lon), km(b, lat, lon));
				}
			});
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject s : found) {
				items.add(o("convenientName", s.get("convenientName"), "mobile", s.get("mobile"), "address", s.get("address"),
						"introduce", s.get("introduce"), "distance", distance(km(s, lat, lon)),
						"isRange", find("sorts", "convenientSortId", s.getString("convenientSortId")).get("isRange")));
			}
			return page(items);
		}
		case "exhcangeRatio":
			return ok("").put("ratio", db.getDouble("ratio"));
		case "userBalance":
			return ok("", o("balance", me.get("balance")));
		case "generateOrder": {
			if (number("money") <= 0) {
				return answer(101, "金额不正确");
			}
			String orderNum = "RRQ" + t0 + next();
			list(db, "orders").put(o("orderNum", orderNum, "userId", uid, "money", arg("money"), "time", now()));
			return ok("", o("orderNum", orderNum));
		}
		case "rechargeCard": {
			double cost = number("money") * db.getDouble("ratio");
			if (cost <= 0) {
				return answer(102, "金额不正确");
			}
			if (me.getDouble("balance") < cost) {
				return answer(101, "账户余额不足");
			}
			me.put("balance", Math.round((me.getDouble("balance") - cost) * 100) / 100.0);
			list(db, "charges").put(o("userId", uid, "money", arg("money"), "telNum", arg("telNum"), "cost", cost, "time", now()));
			return ok("充值成功，已扣除" + cost + "V特");
		}
		// ---------- user ----------
		case "userLogin": {
			JSONObject u = account(arg("loginName"));
			if (u == null) {
				return answer(101, "用户不存在");
			}
			if (!u.getString("pwd").equals(arg("loginPwd"))) {
				return answer(102, "密码错误");
			}
			u.put("lastLogin", full(now()));
			return ok("登录成功", o("userId", u.get("userId"), "userName", u.get("userName"), "mobile", u.get("mobile"),
					"paymentPwd", u.get("payPwd"), "integral", u.get("integral"), "balance", u.get("balance")));
		}
		case "userRegister": {
			if (!arg("loginName").matches("\\d{11}")) {
				return answer(102, "请输入11位手机号");
			}
			if (find("users", "mobile", arg("loginName")) != null) {
				return answer(101, "该手机号已注册");
			}
			if (arg("pwd").isEmpty() || !arg("payPwd").matches(".{6}")) {
				return answer(103, "请设置登录密码和6位支付密码");
			}
			String name = arg("nickname").isEmpty() ? arg("loginName") : arg("nickname");
			db.getJSONArray("users").put(o("userId", next(), "mobile", arg("loginName"), "userName", name, "pwd", arg("pwd"),
					"payPwd", arg("payPwd"), "icon", "", "integral", 0, "balance", 0, "signs", new JSONArray()));
			return ok("注册成功");
		}
		case "sendIdentifyingCode":
			if (!arg("mobile").matches("\\d{11}") || arg("valCode").isEmpty()) {
				return answer(101, "手机号或验证码不正确");
			}
			db.getJSONObject("smsCodes").put(arg("mobile"), arg("valCode"));
			return ok("验证码已发送");
		case "forgetPwd": {
			JSONObject u = find("users", "mobile", arg("loginName"));
			if (u == null) {
				return answer(101, "该手机号未注册");
			}
			if (arg("newPwd").isEmpty()) {
				return answer(102, "请输入新密码");
			}
			u.put("pwd", arg("newPwd"));
			return ok("密码已重置，请重新登录");
		}
		case "alertPwd":
			if (!me.getString("pwd").equals(arg("oldPwd"))) {
				return answer(101, "原密码错误");
			}
			if (arg("newPwd").isEmpty()) {
				return answer(102, "请输入新密码");
			}
			me.put("pwd", arg("newPwd"));
			return ok("密码修改成功");
		case "alertPayamentPwd":
			if (!arg("newPayPwd").matches(".{6}")) {
				return answer(101, "支付密码须为6位");
			}
			me.put("payPwd", arg("newPayPwd"));
			return ok("支付密码修改成功");
		case "alertUser":
			if (arg("nickname").trim().isEmpty()) {
				return answer(101, "请输入昵称");
			}
			me.put("userName", arg("nickname"));
			return ok("昵称修改成功");
		case "userInformation":
			return ok("", o("icon", me.get("icon"), "userName", me.get("userName"), "mobile", me.get("mobile"),
					"integral", me.get("integral"), "balance", me.get("balance")));
		case "setIcon":
			if (!files.containsKey("imagePath")) {
				return answer(101, "没有收到头像图片");
			}
			me.put("icon", save("icon/" + uid + "_" + next() + ".jpg", files.get("imagePath").get(0)));
			return ok("头像已更新");
		case "isReadMessage": {
			String unread = "0";
			for (JSONObject m : all("messages")) {
				unread = m.getString("userId").equals(uid) && m.getString("isRead").equals("0") ? "1" : unread;
			}
			return ok("").put("isAlreadyRead", unread);
		}
		case "messgeList": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject m : newest(all("messages"))) {
				if (m.getString("userId").equals(uid)) {
					items.add(o("messageId", m.get("messageId"), "title", m.get("title"), "content", m.get("content"),
							"createDate", full(time(m, "createDate")), "isRead", m.get("isRead")));
				}
			}
			return page(items);
		}
		case "messageDtl": {
			JSONObject m = find("messages", "messageId", arg("messageId"));
			if (m == null) {
				return answer(105, "消息不存在");
			}
			m.put("isRead", "1");
			return ok("", o("title", m.get("title"), "content", m.get("content"), "createDate", full(time(m, "createDate"))));
		}
		case "userSignList": {
			JSONArray list = new JSONArray(), signs = me.getJSONArray("signs");
			for (int i = 0; i < signs.length(); i++) {
				String date = day(time(signs.get(i)));
				if (date.startsWith(arg("month"))) {
					list.put(o("createDate", date));
				}
			}
			return ok("", list);
		}
		case "userSign": {
			JSONArray signs = me.getJSONArray("signs");
			for (int i = 0; i < signs.length(); i++) {
				if (day(time(signs.get(i))).equals(day(now()))) {
					return answer(101, "今天已经签到过了");
				}
			}
			signs.put(now());
			me.put("integral", me.getInt("integral") + db.getInt("signPoints"));
			return ok("签到成功，积分+" + db.getInt("signPoints"));
		}
		case "feedBack":
			if (arg("content").trim().isEmpty()) {
				return answer(101, "请填写反馈内容");
			}
			db.getJSONArray("feedback").put(o("userId", uid, "content", arg("content"), "time", now()));
			return ok("感谢您的反馈");
		default:
			return null;
		}
	}

	/** chongzhi, the phone top-up: a billing call; "0" when paid, "1" (unpaid) otherwise. */
	synchronized String topUp(Map<String, String> args, boolean pays) throws JSONException {
		if (!pays || !String.valueOf(args.get("telNum")).matches("\\d{11}")) {
			return "1";
		}
		db.getJSONArray("topUps").put(o("orderId", args.get("orderId"), "money", args.get("money"), "telNum", args.get("telNum"),
				"time", now()));
		return "0";
	}

	synchronized byte[] upload(String name) {
		return uploads.get(name);
	}

	synchronized String page(String name) {
		return db.optJSONObject("pages").optString(name, null);
	}

	synchronized String sentCode(String mobile) {
		return db.optJSONObject("smsCodes").optString(mobile, null);
	}

	// ---------- handlers' helpers ----------

	/** Gives coupon c to the user once (no earlier one since `since`), while any are left. */
	private JSONObject grant(String uid, JSONObject c, long since, String again, String none, String done) throws JSONException {
		if (holds(uid, c.getString("shopCouponId"), since) != null) {
			return answer(101, again);
		}
		if (c.getInt("leftNum") <= 0) {
			return answer(102, none);
		}
		c.put("leftNum", c.getInt("leftNum") - 1);
		String id = next();
		db.getJSONArray("userCoupons").put(o("couponId", id, "userId", uid, "shopCouponId", c.get("shopCouponId"),
				"uniqueCode", "RRQ" + (100000000 + Integer.parseInt(id)), "got", now(), "useDate", "", "isComment", 0));
		return ok(done);
	}

	/** The user's coupon of this kind got since `since`, or null. */
	private JSONObject holds(String uid, String shopCouponId, long since) {
		for (JSONObject uc : all("userCoupons")) {
			if (uc.optString("userId").equals(uid) && uc.optString("shopCouponId").equals(shopCouponId) && time(uc, "got") >= since) {
				return uc;
			}
		}
		return null;
	}

	/** 1 new, 2 used, 3 expired. */
	private int state(JSONObject uc) {
		return !uc.optString("useDate").isEmpty() ? 2 : time(find("coupons", "shopCouponId", uc.optString("shopCouponId")), "end") < now() ? 3 : 1;
	}

	/** A coupon of a shop's own list: not one of the limited-time or the free-coupon events. */
	private boolean ordinary(JSONObject c) {
		return !c.has("grabStart") && !c.optString("shopCouponId").equals(db.optJSONObject("freeEvent").optString("shopCouponId"));
	}

	/** Today's free-coupon window, or tomorrow's once today's is over. */
	private long[] freeWindow() {
		JSONObject e = db.optJSONObject("freeEvent");
		long start = time(e, "start"), end = time(e, "end");
		for (; end < now(); end += DAY) {
			start += DAY;
		}
		return new long[] { start, end };
	}

	private JSONObject post(JSONObject p, String uid) throws JSONException {
		JSONObject u = person(p.getString("userId"));
		return o("postId", p.get("postId"), "userId", p.get("userId"), "userName", u.optString("userName"), "icon", u.optString("icon"),
				"title", p.get("title"), "content", p.get("content"), "imgs", p.get("imgs"), "createDate", full(time(p, "createDate")),
				"praiseNum", p.get("praiseNum"), "devalueNum", p.get("devalueNum"), "isPraise", voteOf(p, uid));
	}

	/** Praise (type 1) or devalue (2) a post or comment, once per user. */
	private JSONObject vote(JSONObject target, String uid) throws JSONException {
		int type = (int) number("type");
		if (target == null) {
			return answer(105, "内容不存在");
		}
		if (type != 1 && type != 2) {
			return answer(102, "未知的操作");
		}
		if (voteOf(target, uid) != 0) {
			return answer(101, "您已经评价过了");
		}
		if (!target.has("votes")) {
			target.put("votes", new JSONObject());
		}
		target.getJSONObject("votes").put(uid, type);
		String count = type == 1 ? "praiseNum" : "devalueNum";
		target.put(count, target.getInt(count) + 1);
		return ok(type == 1 ? "点赞成功" : "点踩成功");
	}

	private static int voteOf(JSONObject target, String uid) {
		JSONObject votes = target.optJSONObject("votes");
		return votes == null ? 0 : votes.optInt(uid);
	}

	private static JSONObject card(JSONObject u) throws JSONException {
		return o("userName", u.get("userName"), "mobile", u.get("mobile"), "icon", u.get("icon"));
	}

	/** A user by phone number or by name. */
	private JSONObject account(String name) {
		JSONObject u = find("users", "mobile", name);
		return u != null || name.isEmpty() ? u : find("users", "userName", name);
	}

	private JSONObject person(String userId) {
		JSONObject u = find("users", "userId", userId);
		return u == null ? new JSONObject() : u;
	}

	private JSONObject shopOf(JSONObject coupon) {
		return find("shops", "shopId", coupon.optString("shopId"));
	}

	private String save(String name, byte[] bytes) {
		uploads.put(name, bytes);
		return name;
	}

	private String next() {
		return String.valueOf(++serial);
	}

	private boolean inPlace(JSONObject o) {
		return same(arg("province"), o.optString("province")) && same(arg("city"), o.optString("city"))
				&& (o.optString("area").isEmpty() || same(arg("area"), o.optString("area")));
	}

	private static boolean same(String wanted, String value) {
		return wanted.isEmpty() || wanted.equals(value);
	}

	private static boolean contains(String keyword, JSONObject o, String... fields) {
		for (String field : fields) {
			if (o.optString(field).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** Distance in km from the given place; far away when either has no coordinates. */
	private static double km(JSONObject o, double lat, double lon) {
		if (!o.has("latitude") || (lat == 0 && lon == 0)) {
			return 1e6;
		}
		double r = Math.PI / 180, la = o.optDouble("latitude"), lo = o.optDouble("longitude");
		double a = Math.sin((la - lat) * r / 2), b = Math.sin((lo - lon) * r / 2);
		return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(lat * r) * Math.cos(la * r) * b * b));
	}

	private static String distance(double km) {
		return km >= 1e6 ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
	}

	// ---------- store, arguments, answers, times ----------

	private List<JSONObject> all(String table) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = db.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	private JSONObject find(String table, String key, String value) {
		for (JSONObject o : all(table)) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static JSONArray list(JSONObject o, String key) throws JSONException {
		if (!o.has(key)) {
			o.put(key, new JSONArray());
		}
		return o.getJSONArray(key);
	}

	private List<JSONObject> sorted(List<JSONObject> list, final String timeKey) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(time(a, timeKey), time(b, timeKey));
			}
		});
		return list;
	}

	private List<JSONObject> newest(List<JSONObject> list) {
		return newest(list, "createDate");
	}

	private List<JSONObject> newest(List<JSONObject> list, String timeKey) {
		Collections.reverse(sorted(list, timeKey));
		return list;
	}

	private String arg(String name) {
		String value = in.get(name);
		return value == null ? "" : value;
	}

	private double number(String name) {
		try {
			return Double.parseDouble(arg(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** One page of the list, as pageNum (from 1) and pageSize say. */
	private JSONObject page(List<JSONObject> items) throws JSONException {
		int size = Math.max(1, (int) number("pageSize")), from = Math.max(0, ((int) number("pageNum") - 1) * size);
		return ok("", new JSONArray(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()))));
	}

	private static JSONObject o(Object... pairs) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}

	private static JSONObject answer(int code, String msg) throws JSONException {
		return o("code", code, "msg", msg);
	}

	private static JSONObject ok(String msg) throws JSONException {
		return answer(100, msg);
	}

	private static JSONObject ok(String msg, Object results) throws JSONException {
		return ok(msg).put("results", results);
	}

	private long now() {
		return System.currentTimeMillis();
	}

	/** A stored time: milliseconds, or a seed time relative to the start ("now", "-1d+2h"); 0 when empty. */
	private long time(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String s = value == null ? "" : value.toString();
		long t = s.isEmpty() ? 0 : t0;
		for (Matcher m = OFFSET.matcher(s); m.find();) {
			t += Long.parseLong(m.group(1)) * ("d".equals(m.group(2)) ? DAY : "h".equals(m.group(2)) ? 3600000L : 60000L);
		}
		return t;
	}

	private long time(JSONObject o, String key) {
		return o == null ? 0 : time(o.opt(key));
	}

	/** 1 when t falls today, 2 tomorrow, 0 otherwise. */
	private int dayOf(long t) {
		return day(t).equals(day(now())) ? 1 : day(t).equals(day(now() + DAY)) ? 2 : 0;
	}

	private static String full(long t) {
		return format("yyyy-MM-dd HH:mm:ss", t);
	}

	private static String day(long t) {
		return format("yyyy-MM-dd", t);
	}

	private static String clock(long t) {
		return format("HH:mm:ss", t);
	}

	private static String format(String pattern, long t) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(t));
	}
}
