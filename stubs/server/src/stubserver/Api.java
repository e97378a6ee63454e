// Replacement server: the endpoints the app calls, answered from the data and from state kept in memory.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.Data.Book;
import stubserver.Data.Question;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

/**
 * 各个接口：按请求和数据算出回复，状态都在内存里。pkey 用设置文件里的同一组键检查，不符时回复错误码。
 */
final class Api {

	static final class User {
		String uid, name, pw, realName, mobile, icon = "";
	}

	static final class Order {
		String id, uid;
		List<String> books;
		double total;
		boolean paid;
	}

	/** 一道错题或收藏 */
	static final class MyQues {
		String cflag, questionID, userAnswer, updateTime;
		int recycled;
	}

	private final StubServer server;
	private final Data data;

	private final Map<String, User> usersByName = new HashMap<String, User>();
	private final Map<String, User> usersById = new HashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> deviceKeys = new HashMap<String, String>();
	/** uid -> (bookId -> 到期日) */
	private final Map<String, Map<String, String>> owned = new HashMap<String, Map<String, String>>();
	private final Map<String, Set<String>> carts = new HashMap<String, Set<String>>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final Map<String, Double> balances = new HashMap<String, Double>();
	private final Map<String, Integer> learningCards = new HashMap<String, Integer>();
	private final Map<String, List<String>> bookCards = new HashMap<String, List<String>>();
	private final List<Map<String, Object>> faqs = new ArrayList<Map<String, Object>>();
	/** uid -> (cflag:questionID -> 记录) */
	private final Map<String, Map<String, MyQues>> myQues = new HashMap<String, Map<String, MyQues>>();
	/** 下载地址中的令牌 -> {uid, bookId} */
	private final Map<String, String[]> downloads = new HashMap<String, String[]>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	private int nextUid = 10001, nextOrder = 1, nextFaq = 1, nextPicture = 1;

	Api(StubServer server) {
		this.server = server;
		this.data = server.data;
	}

	// ---------------- 测试入口 ----------------

	synchronized void addLearningCard(String cardNum, int amount) {
		learningCards.put(cardNum, amount);
	}

	synchronized void addBookCard(String cardNum, String... productIDs) {
		bookCards.put(cardNum, new ArrayList<String>(Arrays.asList(productIDs)));
	}

	synchronized void answerFaq(String faqID, String answer, String answerer) {
		for (Map<String, Object> f : faqs) {
			if (faqID.equals(f.get("faqID"))) {
				f.put("answer", answer);
				f.put("answerTime", now());
				f.put("answerer", answerer);
				f.put("isAnswer", "1");
				f.put("isRead", "0");
				return;
			}
		}
		throw new IllegalArgumentException("no faq " + faqID);
	}

	synchronized double balance(String uid) {
		return balances.getOrDefault(uid, 0.0);
	}

	synchronized List<Map<String, String>> feedbacks() {
		return new ArrayList<Map<String, String>>(feedbacks);
	}

	// ---------------- 路由 ----------------

	synchronized Resp serve(Req r) throws Exception {
		String key = r.base + ":" + r.path;
		switch (key) {
		case "memberapi:/mobile/bookshop/getClassType.shtm":
			return classType(r);
		case "portalapi:/interface/login.php":
			return login(r, setting("login_personal_key"));
		case "courseapi:" + "/interface/login.php":
			return login(r, setting("PERSONAL_KEY1"));
		case "courseapi:/interface/register.php":
			return register(r);
		case "memberapi:/mobile/member/loginDisposApi.shtm":
			return loginDispose(r, setting("personal_key"));
		case "courseapi:/mobile/member/loginDisposApi.shtm":
			return loginDispose(r, setting("PERSONAL_KEY"));
		case "cwareapi:/statistics/setMobileKey":
			return setMobileKey(r);
		case "memberapi:/mobile/member/updteUserInfo.shtm":
			return updateUserInfo(r);
		case "memberapi:/pfaq/phone/getPictureUrl.shtm":
			return pictureUrl(r);
		case "memberapi:/mobile/app/getVersion.shtm":
			return Resp.json(Json.obj("versionCode", Integer.parseInt(data.server.getProperty("versionCode", "1")),
					"versionName", data.server.getProperty("versionName", ""), "url",
					data.server.getProperty("versionUrl", ""), "message", data.server.getProperty("versionMessage", "")));
		case "memberapi:/mobile/bookshop/getUserOrderBook.shtm":
			return userOrderBook(r);
		case "memberapi:/mobile/bookshop/getBookInfoById.shtm":
			return bookList(r);
		case "memberapi:/mobile/bookshop/getProductDetail.shtm":
			return productDetail(r);
		case "memberapi:/mobile/bookshop/getEbookDirectory.shtm":
			return directory(r);
		case "memberapi:/mobile/bookshop/getFileContext.shtm":
			return fileContext(r);
		case "memberapi:/mobile/bookshop/getdownEbookURL.shtm":
			return downUrl(r);
		case "memberapi:/mobile/bookshop/getEbookKey.shtm":
			return ebookKey(r);
		case "memberapi:/mobile/bookshop/mergerOrderBook.shtm":
			return mergeCart(r);
		case "memberapi:/mobile/bookshop/getOrderDetail.shtm":
			return orderDetail(r);
		case "memberapi:/mobile/bookshop/cashPay.shtm":
			return cashPay(r);
		case "memberapi:/mobile/bookshop/rechargeCard.shtm":
			return rechargeCard(r);
		case "memberapi:/mobile/bookshop/checkCardReturn.shtm":
			return checkBookCard(r);
		case "memberapi:/mobile/bookshop/getEbookListByCard.shtm":
			return bookListByCard(r);
		case "memberapi:/mobile/bookshop/getEbookQuesByChapter.shtm":
			return chapterQuestions(r);
		case "memberapi:/mobile/bookshop/getEbookQues.shtm":
			return bookQuestions(r);
		case "memberapi:/mobile/bookshop/saveEBookQuesExercises.shtm":
			return saveMyQues(r);
		case "memberapi:/mobile/bookshop/operateEBookQuesExercises.shtm":
			return operateMyQues(r);
		case "memberapi:/mobile/bookshop/getEBookQuesFavStatus.shtm":
			return favStatus(r);
		case "memberapi:/mobile/bookshop/getErrorFavQuesInfo.shtm":
			return myQuesInfo(r);
		case "memberapi:/mobile/bookshop/getErrorQuesEbookInfo.shtm":
			return myQuesBooks(r);
		case "memberapi:/mobile/bookshop/faq/saveEbookFaq.shtm":
			return saveFaq(r);
		case "memberapi:/mobile/bookshop/faq/getQueListByUid.shtm":
			return faqList(r);
		case "memberapi:/mobile/bookshop/faq/getFaqCnt.shtm":
			return faqCount(r);
		case "memberapi:/mobile/bookshop/faq/updateReadStaus.shtm":
			return faqRead(r);
		case "feedbackapi:/analysisApi/uploadFeedback.shtm":
			return feedback(r);
		case "moreappapi:/analysisApi/getReccommendList.shtm":
			return moreApps(r);
		case "usercheckapi:/api/index.php":
			return checkUserName(r);
		default:
			break;
		}
		String[] seg = r.path.split("/");
		// /ebook/{bookId}/Images/{file}：封面和正文图片
		if ("memberapi".equals(r.base) && seg.length == 5 && "ebook".equals(seg[1]) && "Images".equals(seg[3])) {
			Book b = data.books.get(seg[2]);
			java.io.File f = b == null ? null : new java.io.File(new java.io.File(b.dir, "Images"), seg[4]);
			if (f != null && f.isFile() && !seg[4].contains("..")) {
				return Resp.bytes("image/png", java.nio.file.Files.readAllBytes(f.toPath()));
			}
		}
		// /moreapp/icons/{file}：推荐应用的图标
		if ("moreappapi".equals(r.base) && seg.length == 3 && "icons".equals(seg[1])) {
			java.io.File f = new java.io.File(data.icons, seg[2]);
			if (f.isFile() && !seg[2].contains("..")) {
				return Resp.bytes("image/png", java.nio.file.Files.readAllBytes(f.toPath()));
			}
		}
		// /download/{令牌}/{bookId}.zip：已购图书的zip
		if ("memberapi".equals(r.base) && seg.length == 4 && "download".equals(seg[1])) {
			String[] d = downloads.get(seg[2]);
			if (d != null && seg[3].equals(d[1] + ".zip") && owns(d[0], d[1])) {
				Resp resp = Resp.bytes("application/zip", data.books.get(d[1]).zip());
				resp.ranges = true;
				return resp;
			}
		}
		// /pfaq/img/{名字}：上传的答疑图片
		if ("memberapi".equals(r.base) && seg.length == 4 && "pfaq".equals(seg[1]) && "img".equals(seg[2])
				&& pictures.containsKey(seg[3])) {
			return Resp.bytes("image/png", pictures.get(seg[3]));
		}
		return Resp.notFound();
	}

	// ---------------- 公用 ----------------

	private String setting(String key) {
		return server.setting(key);
	}

	private String pk() {
		return setting("personal_key");
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** pkey 是否等于各部分连起来的MD5 */
	private static boolean signed(Req r, String... parts) {
		return md5(String.join("", parts)).equals(r.p("pkey"));
	}

	private static Resp fail(String code, String msg) {
		return Resp.json(Json.obj("code", code, "msg", msg));
	}

	private static Resp badSign() {
		return fail("0", "签名错误");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	private boolean owns(String uid, String bookId) {
		Map<String, String> m = owned.get(uid);
		return m != null && m.containsKey(bookId);
	}

	/** 开通一本书（已付款的订单或图书卡），一年后到期 */
	private void grant(String uid, String bookId) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		owned.computeIfAbsent(uid, k -> new LinkedHashMap<String, String>()).put(bookId,
				new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime()));
		Set<String> cart = carts.get(uid);
		if (cart != null) {
			cart.remove(bookId);
		}
	}

	/** 还能买的书：存在、没有缺货、用户没有 */
	private boolean buyable(String uid, String bookId) {
		Book b = data.books.get(bookId);
		return b != null && !"true".equals(b.get("oos")) && !owns(uid, bookId);
	}

	private static List<String> ids(String s) {
		List<String> list = new ArrayList<String>();
		for (String id : s.split(",")) {
			if (!id.trim().isEmpty() && !list.contains(id.trim())) {
				list.add(id.trim());
			}
		}
		return list;
	}

	private String picPath(Book b) {
		return server.base("memberapi") + "/ebook/" + b.id + "/Images/" + b.get("pic");
	}

	/** 图书对象 B */
	private Map<String, Object> book(Book b) {
		return Json.obj("productID", b.id, "classID", b.get("classID"), "smallClassID", b.get("smallClassID"),
				"publisher", b.get("publisher"), "productName", b.get("productName"), "picPath", picPath(b),
				"author", b.get("author"), "introAuthor", b.get("introAuthor"), "publishDate",
				b.get("publishDate"), "page", b.get("page"), "content", b.get("content"), "initPrice",
				b.get("initPrice"), "price", b.get("price"), "recommend", b.get("recommend"), "canUseCard",
				"true".equals(b.get("canUseCard")), "oos", "true".equals(b.get("oos")), "isbn", b.get("isbn"));
	}

	// ---------------- 用户 ----------------

	private Resp classType(Req r) {
		if (!signed(r, r.p("time"), pk())) {
			return badSign();
		}
		List<Object> list = new ArrayList<Object>();
		for (Data.Major m : data.majors) {
			list.add(Json.obj("majorId", m.id, "majorName", m.name, "majorColor", m.color, "majorSeqence", m.seq));
		}
		return Resp.json(Json.obj("code", "1", "classList", list));
	}

	/** 登录：code 0 成功，-4 签名不符，-5 无此用户，-1 密码错误 */
	private Resp login(Req r, String key) {
		String name = r.p("username").trim();
		if (!signed(r, name, r.p("domain"), r.p("passwd"), r.p("memberlevel"), key)) {
			return Resp.json(Json.obj("code", "-4", "msg", "签名错误"));
		}
		User u = usersByName.get(name);
		if (u == null) {
			return Resp.json(Json.obj("code", "-5", "msg", "用户不存在"));
		}
		if (!u.pw.equals(r.p("passwd"))) {
			return Resp.json(Json.obj("code", "-1", "msg", "密码错误"));
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.uid);
		return Resp.json(Json.obj("code", "0", "ssouid", u.uid, "sid", sid, "fullname", u.realName, "iconUrl", u.icon));
	}

	/** 注册（XML）：code 0 成功，-2 用户名已存在，-1 其他错误 */
	private Resp register(Req r) {
		String name = r.p("username").trim();
		String code;
		String uid = "", sid = "";
		if (!signed(r, name, r.p("domain"), r.p("passwd"), r.p("memberlevel"), setting("PERSONAL_KEY1"))
				|| name.isEmpty() || r.p("passwd").isEmpty()) {
			code = "-1";
		} else if (usersByName.containsKey(name)) {
			code = "-2";
		} else {
			User u = new User();
			u.uid = String.valueOf(nextUid++);
			u.name = name;
			u.pw = r.p("passwd");
			u.realName = r.p("realname");
			u.mobile = r.p("mobile");
			usersByName.put(name, u);
			usersById.put(u.uid, u);
			uid = u.uid;
			sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, uid);
			code = "0";
		}
		return Resp.text("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>" + code
				+ "</code><ssouid>" + uid + "</ssouid><sid>" + sid + "</sid></result>");
	}

	/** 用户名是否已被占用（XML）：code -2 已占用，0 可用，-1 签名不符 */
	private Resp checkUserName(Req r) {
		String name = r.p("username"), code;
		if (!signed(r, data.server.getProperty("portalkey"), r.p("time"), r.p("cmd"), name)) {
			code = "-1";
		} else {
			code = usersByName.containsKey(name) ? "-2" : "0";
		}
		return Resp.text("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>" + code
				+ "</code></result>");
	}

	private Resp loginDispose(Req r, String key) {
		if (!signed(r, r.p("sid"), r.p("time"), key)) {
			return badSign();
		}
		return sessions.containsKey(r.p("sid")) ? fail("1", "") : fail("0", "会话不存在");
	}

	private Resp setMobileKey(Req r) {
		if (!signed(r, setting("login_personal_key"), r.p("ptime"))) {
			return badSign();
		}
		if (!usersById.containsKey(r.p("uid"))) {
			return fail("0", "用户不存在");
		}
		deviceKeys.put(r.p("uid"), r.p("deviceid"));
		return fail("1", "");
	}

	/** 更新头像地址：回复 "1" 成功 */
	private Resp updateUserInfo(Req r) {
		User u = usersById.get(r.p("uid"));
		if (!signed(r, r.p("uid"), r.p("imgurl"), r.p("time"), pk()) || u == null) {
			return Resp.text("text/plain", "0");
		}
		u.icon = r.p("imgurl");
		return Resp.text("text/plain", "1");
	}

	/** 上传答疑图片（multipart），回复 {"result":图片地址} */
	private Resp pictureUrl(Req r) {
		String secure = md5("1813FAQ" + r.p("time")).substring(8, 24);
		if (!signed(r, r.p("time"), pk()) || !secure.equals(r.p("securecode"))) {
			return badSign();
		}
		if (r.file == null || r.file.length == 0) {
			return fail("0", "没有文件");
		}
		String name = (nextPicture++) + ".png";
		pictures.put(name, r.file);
		return Resp.json(Json.obj("result", server.base("memberapi") + "/pfaq/img/" + name));
	}

	/** 意见反馈：存下内容、联系方式和设备信息 */
	private Resp feedback(Req r) {
		if (!signed(r, r.p("time"), data.server.getProperty("feedbackkey"))) {
			return badSign();
		}
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (String k : new String[] { "content", "email", "deviceid", "appkey", "version", "time" }) {
			f.put(k, r.p(k));
		}
		feedbacks.add(f);
		return fail("1", "提交成功");
	}

	/** 推荐应用：数据里的全部应用 */
	private Resp moreApps(Req r) {
		if (!signed(r, r.p("time"), r.p("appKey"), setting("login_personal_key"))) {
			return badSign();
		}
		List<Object> list = new ArrayList<Object>();
		for (String[] a : data.apps) {
			list.add(Json.obj("appId", a[0], "packageName", a[1], "appName", a[2], "appNameRecommend", a[3],
					"platform", a[4], "siteName", a[5], "downloadlink", a[6], "appUrl", a[7], "orderShow",
					Integer.parseInt(a[8])));
		}
		return Resp.json(Json.obj("code", "1", "appList", list));
	}

	// ---------------- 书店 ----------------

	private Resp userOrderBook(Req r) {
		String uid = r.p("uid");
		if (!signed(r, uid, r.p("time"), pk())) {
			return badSign();
		}
		if (!uid.isEmpty() && !usersById.containsKey(uid)) {
			return fail("0", "用户不存在");
		}
		List<String> classes = ids(r.p("classIDs"));
		List<Object> recommend = new ArrayList<Object>();
		for (Book b : data.books.values()) {
			if (classes.contains(b.get("classID")) && "1".equals(b.get("recommend")) && !owns(uid, b.id)) {
				recommend.add(book(b));
			}
		}
		List<Object> ordered = new ArrayList<Object>();
		for (Map.Entry<String, String> e : owned.getOrDefault(uid, new HashMap<String, String>()).entrySet()) {
			Map<String, Object> o = book(data.books.get(e.getKey()));
			o.put("closeDate", e.getValue());
			ordered.add(o);
		}
		return Resp.json(Json.obj("code", "1", "recommendList", recommend, "userOrderList", ordered));
	}

	/** 某专业的图书，第 rowNumStart 到 rowNumEnd（不含）本 */
	private Resp bookList(Req r) {
		if (!signed(r, r.p("time"), pk())) {
			return badSign();
		}
		List<Book> all = new ArrayList<Book>();
		for (Book b : data.books.values()) {
			if (b.get("classID").equals(r.p("classID"))) {
				all.add(b);
			}
		}
		int from = parseInt(r.p("rowNumStart"), 0), to = Math.min(parseInt(r.p("rowNumEnd"), all.size()), all.size());
		List<Object> list = new ArrayList<Object>();
		for (int i = Math.max(from, 0); i < to; i++) {
			Map<String, Object> o = book(all.get(i));
			o.put("listNum", "1");
			o.put("flag", owns(r.p("uid"), all.get(i).id) ? 1 : 0);
			list.add(o);
		}
		return Resp.json(Json.obj("code", "1", "msg", "", "bookListInfo", list));
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private Resp productDetail(Req r) {
		if (!signed(r, r.p("phoneType"), r.p("uid"), r.p("classID"), r.p("bookID"), r.p("time"), pk())) {
			return badSign();
		}
		Book b = data.books.get(r.p("bookID"));
		if (b == null) {
			return fail("0", "图书不存在");
		}
		Map<String, Object> o = book(b);
		o.put("listNum", "1");
		int good = 0;
		List<Object> reviews = new ArrayList<Object>();
		for (String[] rv : b.reviews) {
			reviews.add(Json.obj("title", rv[0], "memberid", rv[1], "context", rv[2], "iconUrl", ""));
			if ("1".equals(rv[3])) {
				good++;
			}
		}
		o.put("accountSal", String.valueOf(b.reviews.size()));
		o.put("accountRat", b.reviews.isEmpty() ? "" : (good * 100 / b.reviews.size()) + "%");
		// 相似图书：同专业的在前，其余的在后（详情页显示前两本）
		List<Object> like = new ArrayList<Object>(), others = new ArrayList<Object>();
		for (Book other : data.books.values()) {
			if (other != b) {
				(other.get("classID").equals(b.get("classID")) ? like : others).add(Json.obj("picPath",
						picPath(other), "productName", other.get("productName"), "productID", other.id, "classID",
						other.get("classID")));
			}
		}
		like.addAll(others);
		return Resp.json(Json.obj("code", "1", "productList", List.of(o), "reviewList", reviews, "likeBookList", like));
	}

	/** 目录：原样的 list.xml */
	private Resp directory(Req r) {
		if (!signed(r, r.p("ebookid"), r.p("time"), pk())) {
			return badSign();
		}
		Book b = data.books.get(r.p("ebookid"));
		if (b == null) {
			return fail("0", "图书不存在");
		}
		return Resp.text("text/xml", b.listXml);
	}

	/** 一页正文：免费试读的页谁都可以取，其余的要已购 */
	private Resp fileContext(Req r) throws Exception {
		String uid = r.p("uid"), bookId = r.p("ebookID");
		if (!signed(r, uid, bookId, r.p("chapterID"), r.p("sectionID"), r.p("time"), pk())) {
			return badSign();
		}
		Book b = data.books.get(bookId);
		Data.Page p = b == null ? null : b.pages.get(r.p("chapterID") + "/" + r.p("sectionID"));
		if (p == null) {
			return fail("0", "没有这一页");
		}
		if (!p.free && !owns(uid, bookId)) {
			return fail("0", "未购买");
		}
		String html = new String(java.nio.file.Files.readAllBytes(new java.io.File(new java.io.File(b.dir, "htm"),
				p.file).toPath()), StandardCharsets.UTF_8);
		return Resp.json(Json.obj("code", "1", "fileContext", html));
	}

	/** 已购图书的下载地址（地址最后一段是文件名） */
	private Resp downUrl(Req r) {
		String uid = r.p("uid");
		if (!signed(r, uid, r.p("ebookIDs"), r.p("time"), pk())) {
			return badSign();
		}
		List<Object> list = new ArrayList<Object>();
		for (String id : ids(r.p("ebookIDs"))) {
			if (owns(uid, id)) {
				String token = md5(uid + "/" + id + "/" + pk());
				downloads.put(token, new String[] { uid, id });
				list.add(Json.obj("ebookID", id, "ebookName", data.books.get(id).get("productName"), "downURL",
						server.base("memberapi") + "/download/" + token + "/" + id + ".zip"));
			}
		}
		return Resp.json(Json.obj("code", "1", "ebookList", list));
	}

	private Resp ebookKey(Req r) {
		if (!signed(r, r.p("ebookid"), r.p("time"), pk())) {
			return badSign();
		}
		if (!owns(r.p("uid"), r.p("ebookid"))) {
			return fail("0", "未购买");
		}
		return Resp.json(Json.obj("code", "1", "key", md5(r.p("ebookid") + pk())));
	}

	/** 购物车合并：回复仍可购买的书；用户不存在时 -1（应用清空购物车） */
	private Resp mergeCart(Req r) {
		String uid = r.p("uid");
		if (!signed(r, r.p("bookIDs"), r.p("time"), pk())) {
			return badSign();
		}
		if (!usersById.containsKey(uid)) {
			return fail("-1", "用户信息有误");
		}
		Set<String> cart = carts.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
		cart.addAll(ids(r.p("bookIDs")));
		cart.removeIf(id -> !buyable(uid, id));
		List<Object> list = new ArrayList<Object>();
		for (String id : ids(r.p("bookIDs"))) {
			if (cart.contains(id)) {
				list.add(id);
			}
		}
		return Resp.json(Json.obj("code", "1", "bookOrderList", list));
	}

	/** 下订单：只算还能买的书；应付 = 总计 - 余额（不小于0） */
	private Resp orderDetail(Req r) {
		String uid = r.p("uid");
		if (!signed(r, uid, r.p("ebookIDs"), r.p("time"), pk())) {
			return badSign();
		}
		if (!usersById.containsKey(uid)) {
			return fail("0", "用户不存在");
		}
		Order o = new Order();
		o.uid = uid;
		o.books = new ArrayList<String>();
		for (String id : ids(r.p("ebookIDs"))) {
			if (buyable(uid, id)) {
				o.books.add(id);
				o.total += Double.parseDouble(data.books.get(id).get("price"));
			}
		}
		if (o.books.isEmpty()) {
			return fail("0", "没有可购买的图书");
		}
		o.id = String.valueOf(nextOrder++);
		orders.put(o.id, o);
		double balance = balance(uid);
		return Resp.json(Json.obj("code", "1", "cardMoney", money(balance), "countMoney", money(o.total), "payMoney",
				money(Math.max(0, o.total - balance)), "usercard", money(0), "orderID", o.id));
	}

	/** 账户支付：余额够时扣款并开通订单里的书 */
	private Resp cashPay(Req r) {
		String uid = r.p("uid");
		if (!signed(r, uid, r.p("orderID"), r.p("time"), pk())) {
			return badSign();
		}
		Order o = orders.get(r.p("orderID"));
		if (o == null || !o.uid.equals(uid) || o.paid) {
			return fail("0", "订单无效");
		}
		double balance = balance(uid);
		if (balance + 1e-9 < o.total) {
			return fail("0", "余额不足");
		}
		balances.put(uid, balance - o.total);
		o.paid = true;
		for (String id : o.books) {
			grant(uid, id);
		}
		return fail("1", "支付成功");
	}

	/** 学习卡充值：卡只能用一次 */
	private Resp rechargeCard(Req r) {
		String uid = r.p("uid"), card = r.p("cardNum");
		if (!signed(r, r.p("userName"), card, uid, r.p("time"), pk())) {
			return badSign();
		}
		if (!usersById.containsKey(uid)) {
			return fail("0", "用户不存在");
		}
		Integer amount = learningCards.remove(card);
		if (amount == null) {
			return fail("0", "学习卡无效");
		}
		balances.put(uid, balance(uid) + amount);
		return Resp.json(Json.obj("code", "1", "cardMoney", money(balance(uid)), "recharegeMoney", money(amount)));
	}

	/** 图书卡开通一本书：卡只能用一次 */
	private Resp checkBookCard(Req r) {
		String uid = r.p("uid"), card = r.p("cardNum"), id = r.p("productID");
		if (!signed(r, uid, r.p("userName"), id, card, r.p("time"), data.server.getProperty("cardkey"))) {
			return badSign();
		}
		List<String> books = bookCards.get(card);
		if (!usersById.containsKey(uid) || books == null || !books.contains(id) || !data.books.containsKey(id)) {
			return fail("0", "图书卡无效");
		}
		bookCards.remove(card);
		grant(uid, id);
		return fail("1", "验证成功");
	}

	private Resp bookListByCard(Req r) {
		String uid = r.p("uid"), card = r.p("cardNum");
		if (!signed(r, uid, card, r.p("time"), data.server.getProperty("cardkey"))) {
			return badSign();
		}
		List<String> books = bookCards.get(card);
		if (books == null) {
			return fail("0", "图书卡无效");
		}
		List<Object> list = new ArrayList<Object>();
		for (String id : books) {
			Book b = data.books.get(id);
			if (b != null) {
				Map<String, Object> o = book(b);
				o.put("flag", owns(uid, id) ? 1 : 0);
				list.add(o);
			}
		}
		return Resp.json(Json.obj("code", "1", "bookListInfo", list));
	}

	// ---------------- 试题 ----------------

	/** 一道题（memberKeys 为 true 时章节书的键名是 chapterID/ebookID，否则 chapterid/ebookid） */
	private Map<String, Object> question(Question q, boolean memberKeys) {
		Data.QuesType t = data.quesTypes.get(q.typeId);
		Map<String, Object> o = Json.obj("questionID", q.id, "quesTypeID", Integer.parseInt(q.typeId), "createTime",
				data.server.getProperty("questionTime", ""), "limitMinute", "0", "lecture", "", "status", "1", "answer",
				q.answer, "analysis", q.analysis, "splitScore", "0", "creator", "", "content", q.content,
				"modifyStatus", "0", "parentID", "0", "quesViewType", t.viewType, "optNum",
				String.valueOf(q.options.size()), "paperviewid", "P" + q.chapterId, "partID", "1", "sequence",
				String.valueOf(q.seq), "score", "1.0", "sectionID", q.sectionId);
		o.put(memberKeys ? "chapterID" : "chapterid", q.chapterId);
		o.put(memberKeys ? "ebookID" : "ebookid", q.bookId);
		return o;
	}

	/** 题目、选项、试卷部分和题型 */
	private Map<String, Object> questionSet(List<Question> qs, boolean memberKeys) {
		List<Object> list = new ArrayList<Object>(), options = new ArrayList<Object>(), parts = new ArrayList<Object>(),
				types = new ArrayList<Object>();
		Set<String> paperIds = new LinkedHashSet<String>(), typeIds = new LinkedHashSet<String>();
		for (Question q : qs) {
			list.add(question(q, memberKeys));
			for (int i = 0; i < q.options.size(); i++) {
				options.add(Json.obj("questionID", q.id, "sequence", String.valueOf(i + 1), "quesValue",
						q.options.get(i)[0], "quesOption", q.options.get(i)[1]));
			}
			if (paperIds.add("P" + q.chapterId)) {
				parts.add(Json.obj("paperID", "P" + q.chapterId, "partID", "1", "partName", "章节练习", "sequence", "1",
						"quesViewType", "1"));
			}
			typeIds.add(q.typeId);
		}
		for (String id : typeIds) {
			Data.QuesType t = data.quesTypes.get(id);
			types.add(Json.obj("quesTypeID", t.id, "createTime", data.server.getProperty("questionTime", ""),
					"paperTypeName", t.name, "quesViewType", t.viewType, "status", "1", "description", "", "sequence",
					t.id, "viewTypeName", t.viewTypeName, "creator", ""));
		}
		return Json.obj("code", 1, memberKeys ? "questionsInfo" : "ebookQuesInfo", list, "ebookParentQues",
				new ArrayList<Object>(), "ebookQuesOption", options, "paperPartList", parts, "quesTypeList", types);
	}

	/** 第 startIndex 到 endIndex（不含）道题 */
	private static List<Question> page(List<Question> all, Req r) {
		int from = Math.max(parseInt(r.p("startIndex"), 0), 0);
		int to = Math.min(parseInt(r.p("endIndex"), all.size()), all.size());
		return from < to ? all.subList(from, to) : new ArrayList<Question>();
	}

	private Resp chapterQuestions(Req r) {
		if (!signed(r, r.p("chapterID"), r.p("sectionID"), r.p("time"), pk())) {
			return badSign();
		}
		List<Question> all = new ArrayList<Question>();
		for (Question q : data.questions.values()) {
			if (q.chapterId.equals(r.p("chapterID"))
					&& (r.p("sectionID").isEmpty() || q.sectionId.equals(r.p("sectionID")))) {
				all.add(q);
			}
		}
		return Resp.json(questionSet(page(all, r), false));
	}

	private Resp bookQuestions(Req r) {
		if (!signed(r, r.p("ebookid"), r.p("time"), pk())) {
			return badSign();
		}
		Book b = data.books.get(r.p("ebookid"));
		if (b == null) {
			return fail("0", "图书不存在");
		}
		return Resp.json(questionSet(page(b.questions, r), false));
	}

	private Map<String, MyQues> myQues(String uid) {
		return myQues.computeIfAbsent(uid, k -> new LinkedHashMap<String, MyQues>());
	}

	/** 上传错题（cFlag 1）和收藏（cFlag 2） */
	private Resp saveMyQues(Req r) {
		String uid = r.p("uid");
		if (!signed(r, uid, r.p("time"), pk())) {
			return badSign();
		}
		if (!usersById.containsKey(uid)) {
			return fail("0", "用户不存在");
		}
		Object parsed;
		try {
			parsed = Json.parse(r.p("questionsInfo"));
		} catch (RuntimeException e) {
			return fail("0", "questionsInfo 格式错误");
		}
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) ((Map<String, Object>) parsed).get("questionsInfo");
		int saved = 0;
		for (Object o : list) {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) o;
			String qid = String.valueOf(m.get("questionID")), cflag = String.valueOf(m.get("cFlag"));
			if (!data.questions.containsKey(qid) || !("1".equals(cflag) || "2".equals(cflag))) {
				continue;
			}
			MyQues mq = myQues(uid).computeIfAbsent(cflag + ":" + qid, k -> new MyQues());
			mq.cflag = cflag;
			mq.questionID = qid;
			mq.userAnswer = m.get("userAnswer") == null ? "" : String.valueOf(m.get("userAnswer"));
			mq.recycled = parseInt(String.valueOf(m.get("isRecycled")), 0);
			mq.updateTime = now();
			saved++;
		}
		return fail("1", "保存" + saved + "道题");
	}

	/** operateType 0 删除、1 放入回收站、2 恢复（请求不分错题和收藏，两边都处理） */
	private Resp operateMyQues(Req r) {
		String uid = r.p("uid"), qid = r.p("questionID");
		if (!signed(r, uid, qid, r.p("time"), pk())) {
			return badSign();
		}
		Map<String, MyQues> mine = myQues(uid);
		boolean found = false;
		for (String cflag : new String[] { "1", "2" }) {
			MyQues mq = mine.get(cflag + ":" + qid);
			if (mq == null) {
				continue;
			}
			found = true;
			switch (r.p("operateType")) {
			case "0":
				mine.remove(cflag + ":" + qid);
				break;
			case "1":
				mq.recycled = 1;
				mq.updateTime = now();
				break;
			case "2":
				mq.recycled = 0;
				mq.updateTime = now();
				break;
			default:
				return fail("0", "operateType 无效");
			}
		}
		return found ? fail("1", "操作成功") : fail("0", "没有这道题");
	}

	private Resp favStatus(Req r) {
		String uid = r.p("uid");
		if (!signed(r, uid, r.p("ebookID"), r.p("chapterID"), r.p("sectionID"), r.p("time"), pk())) {
			return badSign();
		}
		List<Object> list = new ArrayList<Object>();
		for (MyQues mq : myQues(uid).values()) {
			Question q = data.questions.get(mq.questionID);
			if ("2".equals(mq.cflag) && q.bookId.equals(r.p("ebookID")) && q.chapterId.equals(r.p("chapterID"))
					&& (r.p("sectionID").isEmpty() || q.sectionId.equals(r.p("sectionID")))) {
				list.add(Json.obj("questionID", q.id));
			}
		}
		return Resp.json(Json.obj("code", "1", "favQuesStatusList", list));
	}

	/** 错题或收藏，新的在前，第 startindex 到 endindex 条（都含，从0起） */
	private Resp myQuesInfo(Req r) {
		String uid = r.p("uid");
		if (!signed(r, uid, r.p("time"), pk())) {
			return badSign();
		}
		List<MyQues> all = new ArrayList<MyQues>();
		for (MyQues mq : myQues(uid).values()) {
			if (mq.cflag.equals(r.p("cflag")) && String.valueOf(mq.recycled).equals(r.p("isRecycled"))) {
				all.add(mq);
			}
		}
		all.sort((a, b) -> b.updateTime.compareTo(a.updateTime));
		int from = Math.max(parseInt(r.p("startindex"), 0), 0), to = Math.min(parseInt(r.p("endindex"), 0) + 1, all.size());
		List<Question> qs = new ArrayList<Question>();
		List<MyQues> picked = from < to ? all.subList(from, to) : new ArrayList<MyQues>();
		for (MyQues mq : picked) {
			qs.add(data.questions.get(mq.questionID));
		}
		Map<String, Object> set = questionSet(qs, true);
		set.put("code", "1");
		@SuppressWarnings("unchecked")
		List<Object> infos = (List<Object>) set.get("questionsInfo");
		List<Object> books = new ArrayList<Object>();
		for (int i = 0; i < picked.size(); i++) {
			MyQues mq = picked.get(i);
			Question q = qs.get(i);
			Book b = data.books.get(q.bookId);
			Data.Page p = b.pages.get(q.chapterId + "/" + q.sectionId);
			String chapterName = p == null ? "" : p.chapterName, sectionName = p == null ? "" : p.sectionName;
			@SuppressWarnings("unchecked")
			Map<String, Object> o = (Map<String, Object>) infos.get(i);
			o.put("userID", uid);
			o.put("userAnswer", mq.userAnswer);
			o.put("updateTime", mq.updateTime);
			o.put("chapterName", chapterName);
			o.put("sectionName", sectionName);
			o.put("isRecycled", String.valueOf(mq.recycled));
			books.add(Json.obj("ebookID", b.id, "ebookName", b.get("productName"), "chapterID", q.chapterId,
					"chapterName", chapterName, "sectionID", q.sectionId, "sectionName", sectionName));
		}
		set.put("ebookList", books);
		return Resp.json(set);
	}

	/** 有错题或收藏的书和题数 */
	private Resp myQuesBooks(Req r) {
		String uid = r.p("uid");
		if (!signed(r, uid, r.p("time"), pk())) {
			return badSign();
		}
		Map<String, Set<String>> perBook = new LinkedHashMap<String, Set<String>>();
		for (MyQues mq : myQues(uid).values()) {
			if (mq.recycled == 0) {
				perBook.computeIfAbsent(data.questions.get(mq.questionID).bookId, k -> new LinkedHashSet<String>())
						.add(mq.questionID);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Set<String>> e : perBook.entrySet()) {
			list.add(Json.obj("ebookID", e.getKey(), "ebookName", data.books.get(e.getKey()).get("productName"),
					"quesCnt", e.getValue().size()));
		}
		return Resp.json(Json.obj("code", "1", "ebookInfo", list));
	}

	// ---------------- 答疑 ----------------

	private static final String[] FAQ_FIELDS = { "productID", "productName", "chapterID", "chapterName", "selectionID",
			"selectionName", "pointContext", "questionID", "faqFlag", "pieceID", "pieceName", "startPtag",
			"startPosition", "endPtag", "endPosition", "content" };

	/** 提问：code 1 成功，2 该目录不接受提问 */
	private Resp saveFaq(Req r) {
		String uid = r.p("uid");
		if (!signed(r, uid, r.p("time"), pk())) {
			return badSign();
		}
		if (!usersById.containsKey(uid)) {
			return fail("0", "用户不存在");
		}
		Book b = data.books.get(r.p("productID"));
		if (b == null || !b.hasChapter(r.p("chapterID"))) {
			return fail("2", "该目录不接受提问");
		}
		if (r.p("content").trim().isEmpty()) {
			return fail("0", "提问内容为空");
		}
		String faqID = String.valueOf(nextFaq++);
		String topicID = faqID;
		String isTopic = "1";
		if (!r.p("topicID").isEmpty()) {
			Map<String, Object> topic = faq(r.p("topicID"));
			if (topic == null || !uid.equals(topic.get("uid"))) {
				return fail("0", "原问题不存在");
			}
			topicID = r.p("topicID");
			isTopic = "0";
		}
		Map<String, Object> f = Json.obj("faqID", faqID, "topicID", topicID, "isTopic", isTopic, "uid", uid,
				"createTime", now(), "answer", "", "answerTime", "", "answerer", "", "isAnswer", "0", "isRead", "0",
				"oid", faqID);
		for (String k : FAQ_FIELDS) {
			f.put(k, r.p(k));
		}
		faqs.add(f);
		return Resp.json(Json.obj("code", "1", "msg", "提交成功", "createTime", f.get("createTime"), "topicID", topicID,
				"faqID", faqID));
	}

	private Map<String, Object> faq(String faqID) {
		for (Map<String, Object> f : faqs) {
			if (faqID.equals(f.get("faqID"))) {
				return f;
			}
		}
		return null;
	}

	/** 用户的提问，新的在前，第 startIndex 到 endIndex 条（从1起，都含） */
	private Resp faqList(Req r) {
		String uid = r.p("uid");
		if (!signed(r, uid, r.p("time"), pk())) {
			return badSign();
		}
		List<Object> mine = new ArrayList<Object>();
		for (int i = faqs.size() - 1; i >= 0; i--) {
			Map<String, Object> f = faqs.get(i);
			if (uid.equals(f.get("uid")) && (r.p("productID").isEmpty() || r.p("productID").equals(f.get("productID")))) {
				Map<String, Object> o = new LinkedHashMap<String, Object>(f);
				o.remove("uid");
				mine.add(o);
			}
		}
		int from = Math.max(parseInt(r.p("startIndex"), 1), 1), to = Math.min(parseInt(r.p("endIndex"), mine.size()),
				mine.size());
		return Resp.json(Json.obj("code", "1", "msg", "", "faqList",
				from <= to ? mine.subList(from - 1, to) : new ArrayList<Object>()));
	}

	/** 每本书已回答未读的提问数（只列大于0的） */
	private Resp faqCount(Req r) {
		String uid = r.p("uid");
		if (!signed(r, uid, r.p("time"), pk())) {
			return badSign();
		}
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> f : faqs) {
			if (uid.equals(f.get("uid")) && "1".equals(f.get("isAnswer")) && "0".equals(f.get("isRead"))) {
				counts.merge((String) f.get("productID"), 1, Integer::sum);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			list.add(Json.obj("productID", e.getKey(), "faqCnt", String.valueOf(e.getValue())));
		}
		return Resp.json(Json.obj("code", "1", "msg", "", "faqCntList", list));
	}

	/** 把已回答的提问标为已读 */
	private Resp faqRead(Req r) {
		if (!signed(r, r.p("faqIDs"), r.p("time"), pk())) {
			return badSign();
		}
		int n = 0;
		for (String id : ids(r.p("faqIDs"))) {
			Map<String, Object> f = faq(id);
			if (f != null && "1".equals(f.get("isAnswer"))) {
				f.put("isRead", "1");
				n++;
			}
		}
		return fail("1", "更新" + n + "条");
	}
}
