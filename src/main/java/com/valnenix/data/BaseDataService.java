/*
 * Wraps each backend endpoint in a static method that passes its arguments as alternating name and
 * value pairs to call. call sends them through send and parses the text with json. send builds the
 * whole body in memory, form-urlencoded or multipart when files go up, posts it with a fixed
 * length and timeouts, and returns the answer as UTF-8 text. Every I/O failure, non-200 status or
 * non-JSON answer surfaces as NetConnectionException naming the endpoint; chongzhi alone skips
 * json and returns the raw text.
 */
package com.valnenix.data;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's calls. Each one posts its arguments, named as its parameters, to
 * Define.BASEADDR + "RRQService/app/" + its name and gives back the JSON answer. A call that
 * cannot reach the backend, or cannot read its answer, throws NetConnectionException.
 */
public class BaseDataService {

	private static final String APP = "RRQService/app/";

	// ---------- home and launch ----------

	public static JSONObject homeAdvert() throws NetConnectionException, JSONException {
		// With no arguments, an empty form body is still posted with the urlencoded content type.
		return call("homeAdvert");
	}

	public static JSONObject gr_adlist() throws NetConnectionException, JSONException {
		return call("gr_adlist");
	}

	public static JSONObject goodsNews() throws NetConnectionException, JSONException {
		return call("goodsNews");
	}

	public static JSONObject getRecommendList() throws NetConnectionException, JSONException {
		return call("getRecommendList");
	}

	public static JSONObject getProvinceList() throws NetConnectionException, JSONException {
		return call("getProvinceList");
	}

	public static JSONObject versionInformation(String version, String type) throws NetConnectionException, JSONException {
		// Both values go as text; for example, version 1.2 and type 1 give version=1.2&type=1.
		return call("versionInformation", "version", version, "type", type);
	}

	// ---------- events: limited-time coupons, the free coupon, small cards ----------

	public static JSONObject limitTimeCouponList(String userId) throws NetConnectionException, JSONException {
		// A null userId goes up as an empty value, not as the word null.
		return call("limitTimeCouponList", "userId", userId);
	}

	public static JSONObject robCouopon(String userId, String shopCouponId) throws NetConnectionException, JSONException {
		// Both IDs go as text fields in a form body, named exactly as the parameters.
		return call("robCouopon", "userId", userId, "shopCouponId", shopCouponId);
	}

	public static JSONObject receiveCouponList(String userId) throws NetConnectionException, JSONException {
		return call("receiveCouponList", "userId", userId);
	}

	public static JSONObject receiveCoupon(String userId) throws NetConnectionException, JSONException {
		// Unlike receiveCouponList's neighbours, only userId is sent and no coupon ID is named.
		return call("receiveCoupon", "userId", userId);
	}

	public static JSONObject receiveCouponListTwo() throws NetConnectionException, JSONException {
		return call("receiveCouponListTwo");
	}

	public static JSONObject activityList() throws NetConnectionException, JSONException {
		return call("activityList");
	}

	public static JSONObject receiveSmallCard(String userId, String smallcardId) throws NetConnectionException, JSONException {
		return call("receiveSmallCard", "userId", userId, "smallcardId", smallcardId);
	}

	public static JSONObject shareSmallCard(String userId, String smallcardId) throws NetConnectionException, JSONException {
		return call("shareSmallCard", "userId", userId, "smallcardId", smallcardId);
	}

	// ---------- shops and coupons ----------

	/** latitude comes before longitude here. type 1 sorts by rating, 2 by sales; typeDistance in km, 0 for any. */
	public static JSONObject shopList(String province, String city, double latitude, double longitude, int type,
			int typeDistance, String keyword, String category, int pageNum, int pageSize)
			throws NetConnectionException, JSONException {
		// Doubles and ints go through String.valueOf, so latitude 30.5 is sent as 30.5 and type 1
		// as 1; a null keyword or category is sent empty.
		return call("shopList", "province", province, "city", city, "latitude", latitude, "longitude", longitude,
				"type", type, "typeDistance", typeDistance, "keyword", keyword, "category", category,
				"pageNum", pageNum, "pageSize", pageSize);
	}

	public static JSONObject hotSearchList(int count) throws NetConnectionException, JSONException {
		return call("hotSearchList", "count", count);
	}

	public static JSONObject shopDtl(String shopId) throws NetConnectionException, JSONException {
		return call("shopDtl", "shopId", shopId);
	}

	public static JSONObject shopCouponDtl(String userId, String shopId, String category) throws NetConnectionException, JSONException {
		// A null category is sent as an empty field rather than left out.
		return call("shopCouponDtl", "userId", userId, "shopId", shopId, "category", category);
	}

	public static JSONObject reciviceCouopon(String userId, String shopCouponId) throws NetConnectionException, JSONException {
		// This is a separate endpoint from robCouopon, though it sends the same two fields.
		return call("reciviceCouopon", "userId", userId, "shopCouponId", shopCouponId);
	}

	public static JSONObject commentShopList(String shopId, int pageNum, int pageSize) throws NetConnectionException, JSONException {
		return call("commentShopList", "shopId", shopId, "pageNum", pageNum, "pageSize", pageSize);
	}

	/** couponstype 1 = new, 2 = used, 3 = expired. */
	public static JSONObject myCouponList(String userId, int couponstype, int pageNum, int pageSize) throws NetConnectionException, JSONException {
		return call("myCouponList", "userId", userId, "couponstype", couponstype, "pageNum", pageNum, "pageSize", pageSize);
	}

	public static JSONObject commentShop(String userId, String shopId, String couponId, String content, int score)
			throws NetConnectionException, JSONException {
		// content is URL-encoded, so text containing & or = arrives intact.
		return call("commentShop", "userId", userId, "shopId", shopId, "couponId", couponId, "content", content, "score", score);
	}

	public static JSONObject userCommentShopList(String userId, int pageNum, int pageSize) throws NetConnectionException, JSONException {
		return call("userCommentShopList", "userId", userId, "pageNum", pageNum, "pageSize", pageSize);
	}

	public static JSONObject transferList(String userId) throws NetConnectionException, JSONException {
		return call("transferList", "userId", userId);
	}

	public static JSONObject searchMobileUser(String account) throws NetConnectionException, JSONException {
		return call("searchMobileUser", "account", account);
	}

	public static JSONObject giveCoupon(String couponId, String mobile) throws NetConnectionException, JSONException {
		// No userId is sent here; only the coupon and the receiver's mobile go up.
		return call("giveCoupon", "couponId", couponId, "mobile", mobile);
	}

	// ---------- circle ----------

	/** type is the column (1 to 5), 0 for all of them. */
	public static JSONObject postList(String userId, String keyword, int type, int pageNum, int pageSize)
			throws NetConnectionException, JSONException {
		// A null keyword becomes an empty value, sent as keyword=.
		return call("postList", "userId", userId, "keyword", keyword, "type", type, "pageNum", pageNum, "pageSize", pageSize);
	}

	public static JSONObject postDtl(String userId, String postId) throws NetConnectionException, JSONException {
		return call("postDtl", "userId", userId, "postId", postId);
	}

	public static JSONObject chatInformation(String userId) throws NetConnectionException, JSONException {
		return call("chatInformation", "userId", userId);
	}

	public static JSONObject commentPostList(String userId, String postId, int pageNum, int pageSize)
			throws NetConnectionException, JSONException {
		return call("commentPostList", "userId", userId, "postId", postId, "pageNum", pageNum, "pageSize", pageSize);
	}

	/** replyType 1 answers the post's author, 2 a commenter; beiUserId is the one answered. */
	public static JSONObject comment(String userId, String postId, String content, String beiUserId, int replyType)
			throws NetConnectionException, JSONException {
		return call("comment", "userId", userId, "postId", postId, "content", content, "beiUserId", beiUserId, "replyType", replyType);
	}

	/** type 1 praises, 2 devalues. */
	public static JSONObject clickPraise(String userId, String postId, int type) throws NetConnectionException, JSONException {
		// type is sent as its digits, so 2 goes as type=2; no range is checked here.
		return call("clickPraise", "userId", userId, "postId", postId, "type", type);
	}

	public static JSONObject clickCommentPraise(String userId, String commentId, int type) throws NetConnectionException, JSONException {
		// Works like clickPraise but is keyed by commentId.
		return call("clickCommentPraise", "userId", userId, "commentId", commentId, "type", type);
	}

	/** images: maps whose "path" names a saved JPEG; each goes up as a file. */
	public static JSONObject publishPost(String userId, String title, String content, int type, List images)
			throws NetConnectionException, JSONException {
		// Each image becomes an {"images", path} pair, so all of them share the field name images,
		// in list order.
		List<String[]> files = new ArrayList<String[]>();
		for (Object image : images) {
			// The path comes from the map's "path" entry; a file that cannot be opened fails the
			// whole call with NetConnectionException.
			files.add(new String[] { "images", (String) ((Map) image).get("path") });
		}
		// Calls send directly with the files, so the body is multipart even when the list is
		// empty.
		return json(send("publishPost", files, "userId", userId, "title", title, "content", content, "type", type));
	}

	// ---------- services and top-up ----------

	public static JSONObject convenienceSortList() throws NetConnectionException, JSONException {
		return call("convenienceSortList");
	}

	/** longitude comes before latitude here. */
	public static JSONObject convenienceList(String province, String city, String area, double longitude, double latitude,
			String convenientSortId, int pageNum, int pageSize) throws NetConnectionException, JSONException {
		// The pairs follow the signature, so longitude comes before latitude in the body too.
		return call("convenienceList", "province", province, "city", city, "area", area, "longitude", longitude,
				"latitude", latitude, "convenientSortId", convenientSortId, "pageNum", pageNum, "pageSize", pageSize);
	}

	public static JSONObject searchConvenienceList(String province, String city, String area, double longitude, double latitude,
			String keyWord, int pageNum, int pageSize) throws NetConnectionException, JSONException {
		// Sends the same fields as convenienceList, with keyWord in place of convenientSortId.
		return call("searchConvenienceList", "province", province, "city", city, "area", area, "longitude", longitude,
				"latitude", latitude, "keyWord", keyWord, "pageNum", pageNum, "pageSize", pageSize);
	}

	public static JSONObject exhcangeRatio() throws NetConnectionException, JSONException {
		return call("exhcangeRatio");
	}

	public static JSONObject userBalance(String userId) throws NetConnectionException, JSONException {
		return call("userBalance", "userId", userId);
	}

	public static JSONObject generateOrder(String userId, String money) throws NetConnectionException, JSONException {
		// money is a String, so it goes exactly as given, with no number formatting.
		return call("generateOrder", "userId", userId, "money", money);
	}

	/** The phone top-up itself; its answer is "0" when paid. */
	public static String chongzhi(String account, String orderId, String money, String telNum)
			throws NetConnectionException, JSONException {
		// Bypasses json because the answer is plain text; it is trimmed so a trailing newline does
		// not stop it matching "0". A non-200 status still throws.
		return send("chongzhi", null, "account", account, "orderId", orderId, "money", money, "telNum", telNum).trim();
	}

	/** Debits the user for a top-up that went through. */
	public static JSONObject rechargeCard(String userId, String money, String telNum) throws NetConnectionException, JSONException {
		return call("rechargeCard", "userId", userId, "money", money, "telNum", telNum);
	}

	// ---------- user ----------

	public static JSONObject userLogin(String loginName, String loginPwd) throws NetConnectionException, JSONException {
		return call("userLogin", "loginName", loginName, "loginPwd", loginPwd);
	}

	public static JSONObject userRegister(String loginName, String pwd, String nickname, String payPwd)
			throws NetConnectionException, JSONException {
		// Four form fields; nothing is hashed or checked here.
		return call("userRegister", "loginName", loginName, "pwd", pwd, "nickname", nickname, "payPwd", payPwd);
	}

	/** The app makes the code; the backend texts it to the phone. */
	public static JSONObject sendIdentifyingCode(String mobile, String valCode) throws NetConnectionException, JSONException {
		// valCode is posted along with mobile; this method only forwards it.
		return call("sendIdentifyingCode", "mobile", mobile, "valCode", valCode);
	}

	public static JSONObject forgetPwd(String loginName, String newPwd, String flag) throws NetConnectionException, JSONException {
		return call("forgetPwd", "loginName", loginName, "newPwd", newPwd, "flag", flag);
	}

	public static JSONObject alertPwd(String userId, String oldPwd, String newPwd) throws NetConnectionException, JSONException {
		return call("alertPwd", "userId", userId, "oldPwd", oldPwd, "newPwd", newPwd);
	}

	public static JSONObject alertPayamentPwd(String userId, String newPayPwd, String flag) throws NetConnectionException, JSONException {
		return call("alertPayamentPwd", "userId", userId, "newPayPwd", newPayPwd, "flag", flag);
	}

	public static JSONObject alertUser(String userId, String nickname) throws NetConnectionException, JSONException {
		return call("alertUser", "userId", userId, "nickname", nickname);
	}

	public static JSONObject userInformation(String userId) throws NetConnectionException, JSONException {
		return call("userInformation", "userId", userId);
	}

	/** imagePath names the JPEG that goes up as the new avatar. */
	public static JSONObject setIcon(String userId, String imagePath) throws NetConnectionException, JSONException {
		// A single part named imagePath carries the file, with the path's last segment as its
		// filename.
		List<String[]> files = new ArrayList<String[]>();
		files.add(new String[] { "imagePath", imagePath });
		// The body is multipart because files is not null, with userId as a text part before the
		// image.
		return json(send("setIcon", files, "userId", userId));
	}

	public static JSONObject isReadMessage(String userId) throws NetConnectionException, JSONException {
		return call("isReadMessage", "userId", userId);
	}

	public static JSONObject messgeList(String userId, int pageNum, int pageSize) throws NetConnectionException, JSONException {
		return call("messgeList", "userId", userId, "pageNum", pageNum, "pageSize", pageSize);
	}

	public static JSONObject messageDtl(String messageId) throws NetConnectionException, JSONException {
		return call("messageDtl", "messageId", messageId);
	}

	/** month as "yyyy-MM". */
	public static JSONObject userSignList(String userId, String month) throws NetConnectionException, JSONException {
		return call("userSignList", "userId", userId, "month", month);
	}

	public static JSONObject userSign(String userId) throws NetConnectionException, JSONException {
		// Only userId is sent; no date goes up.
		return call("userSign", "userId", userId);
	}

	public static JSONObject feedBack(String userId, String content) throws NetConnectionException, JSONException {
		return call("feedBack", "userId", userId, "content", content);
	}

	// ---------- transport ----------

	private static JSONObject call(String method, Object... params) throws NetConnectionException {
		// Passing null files selects the form-urlencoded body.
		return json(send(method, null, params));
	}

	private static JSONObject json(String answer) throws NetConnectionException {
		try {
			// An answer that is not a JSON object, such as an HTML error page, becomes
			// NetConnectionException carrying the text.
			return new JSONObject(answer);
		} catch (JSONException e) {
			throw new NetConnectionException("unreadable answer: " + answer, e);
		}
	}

	/**
	 * Posts the name/value pairs in params, form-urlencoded, or as multipart/form-data when there
	 * are files ({field name, file path} each). A null value goes as empty.
	 */
	private static String send(String method, List<String[]> files, Object... params) throws NetConnectionException {
		HttpURLConnection con = null;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String type;
			if (files == null) {
				// Example: ("loginName", "a b", "loginPwd", null) gives loginName=a+b&loginPwd=,
				// since URLEncoder turns a space into + and null becomes empty.
				type = "application/x-www-form-urlencoded; charset=UTF-8";
				for (int i = 0; i < params.length; i += 2) {
					// String.valueOf of a boxed number, so pageSize 10 gives "10".
					String value = params[i + 1] == null ? "" : String.valueOf(params[i + 1]);
					// Only values are encoded, not names; i == 0 leaves out the leading &.
					body.write(((i == 0 ? "" : "&") + params[i] + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
				}
			} else {
				// nanoTime makes the boundary differ per request, and the boundary must not appear
				// inside any part.
				String boundary = "----rrq" + System.nanoTime();
				type = "multipart/form-data; boundary=" + boundary;
				// Text fields come first, each as its own part, then the files.
				for (int i = 0; i < params.length; i += 2) {
					String value = params[i + 1] == null ? "" : String.valueOf(params[i + 1]);
					// Each text part has its own header block and a CRLF after the value; values
					// are not encoded here.
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i]
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
				}
				for (String[] file : files) {
					// Every file is labelled image/jpeg whatever it holds.
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file[0] + "\"; filename=\""
							+ new File(file[1]).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
					// copy closes the file stream when it is done, even on error.
					copy(new FileInputStream(file[1]), body);
					body.write("\r\n".getBytes("UTF-8"));
				}
				// The closing boundary ends with two extra dashes.
				body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			con = (HttpURLConnection) new URL(Define.BASEADDR + APP + method).openConnection();
			// Allows 15 s to connect and 30 s for each read; a timeout is an IOException and so
			// becomes a NetConnectionException.
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", type);
			// The body is already fully built, so its exact size is known and the request is sent
			// without chunking.
			con.setFixedLengthStreamingMode(body.size());
			// The explicit close ends the request body before the status is read.
			OutputStream out = con.getOutputStream();
			body.writeTo(out);
			out.close();
			// Any status other than 200 counts as failure before the body is read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode() + " from " + method);
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// The whole answer is buffered, then decoded as UTF-8 regardless of any charset the
			// server names.
			copy(con.getInputStream(), answer);
			return answer.toString("UTF-8");
		} catch (IOException e) {
			// This also catches failures while building the body, such as a missing upload file.
			throw new NetConnectionException(method + ": " + e.getMessage(), e);
		} finally {
			if (con != null) {
				// Runs on success and failure alike.
				con.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Only the input is closed; the output belongs to the caller.
			in.close();
		}
	}
}
