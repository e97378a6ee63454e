/*
 * Endpoint strings for the e-book shop, exam, FAQ, payment and login features, all `static final`
 * with no methods. Most values start with "/" and carry no host, so the code that sends requests
 * must prepend a base address. DOWNLOAD_CHINAACC1 to DOWNLOAD_CHINAACC3 and MOREAPP_INTERFACE are
 * already full http URLs, so prefixing a host to them would produce a broken address. Paths end in
 * .php, .shtm or no extension at all, so each must be used exactly as written.
 */
package com.obdera.chinaacc.ebook.app.config;

public class IConstants {
	
	/**
	 * Sits under /netpay/phonepay, a different prefix from the /mobile/bookshop paths that most
	 * shop endpoints here share.
	 */
	public static final String PAY_RETURN_API = "/netpay/phonepay/taobaoReturn.shtm";
	
	/**
	 * Points at login.php. When matching a constant to an endpoint, go by the path text, as with
	 * register.php held by LOGIN_REGISTER, rather than by the doc comment placed nearest to it.
	 */
	public static final String LOGIN_INTERFACE = "/interface/login.php";
	/**
	 * 登录接口
	 */
	public static final String REGISTER_SUCCESS_INTERFACE = "/mobile/member/loginDisposApi.shtm";
	/**
	 * 注册接口
	 */
	public static final String LOGIN_REGISTER = "/interface/register.php";

	/**
	 * 设置课程状态key地址
	 */
	public static final String COURSE_SET_KEY_INTERFACE = "/statistics/setMobileKey";
	
	/**
	 * 获取专业类别id列表接口
	 */
	public static final String MAJOR_TOPIC_INTERFACE = "/mobile/bookshop/getClassType.shtm";
	/**
	 * 更新用户专业信息
	 */
	public static final String USER_UPLOAD_INFO = "/mobile/member/updteUserInfo.shtm";
	/**
	 * 书籍列表接口
	 */
	public static final String GET_BOOK_LIST_INTERFACE = "/mobile/bookshop/getBookInfoById.shtm";
	/**
	 * 书籍详情接口
	 */
	public static final String GET_BOOKDETAIL_INFO = "/mobile/bookshop/getProductDetail.shtm";
	/**
	 * 合并书架和网络书籍信息
	 */
	public static final String HASSELECTED_INTERFACE = "/mobile/bookshop/mergerOrderBook.shtm";
	/**
	 * 正版书已选列表接口
	 */
	public static final String BOOKSHELF_INTERFACE = "/mobile/bookshop/getUserOrderBook.shtm";
	/**
	 * 输入新的卡号验证接口
	 */
	public static final String BOOKCARDVALIDATE = "/mobile/bookshop/checkCardReturn.shtm";
	/**
	 * 根据卡号获取书籍列表接口
	 */
	public static final String BOOKCARDVALIDATE_LIST = "/mobile/bookshop/getEbookListByCard.shtm";
	/**
	 * 图书验证接口
	 */
	public static final String BOOKVERIFY_INTERFACE = "/mobile/bookshop/rechargeCard.shtm";
	/**
	 * 图书目录获取接口
	 */
	public static final String DIRECTORY_INTERFACE = "/mobile/bookshop/getEbookDirectory.shtm";
	/**
	 * 正版书资源下载路径接口
	 */
	public static final String DOWNLOAD_PATH = "/mobile/bookshop/getdownEbookURL.shtm";
	/**
	 * 书籍内容请求接口
	 */
	public static final String FILE_CONTENT_INTERFACE = "/mobile/bookshop/getFileContext.shtm";
	/**
	 * 获取书籍的key值接口
	 */
	public static final String BOOKKEY_INTERFACE = "/mobile/bookshop/getEbookKey.shtm";
	/**
	 * 开通支付接口
	 */
	public static final String OPEN_CASHPAY_INTERFACE = "/mobile/bookshop/cashPay.shtm";
	/**
	 * 开通签证
	 */
	public static final String SINGN_INTERFACE = "/mobile/bookshop/rechargeSign.shtm";
	/**
	 * 订单详情
	 */
	public static final String ORDER_INTERFACE = "/mobile/bookshop/getOrderDetail.shtm";
	/**
	 * 银联支付
	 */
	public static final String YINLIAN_INTERFACE = "/mobile/bookshop/unionpay/unionPay.shtm";
	/**
	 * 微信支付
	 */
	public static final String WEIXIN_INTERFACE  = "/mobile/pay/tenpay/payRequest.shtm";
	
	/**
	 * Shares the /mobile/bookshop/unionpay/ prefix with YINLIAN_INTERFACE, so both are reached on
	 * the same host and branch of paths.
	 */
	public static final String FINDPAYNOTIFY  = "/mobile/bookshop/unionpay/findPayNotify.shtm";
	
	/**
	 * These three are complete http URLs ending in .apk, one file per constant, unlike the
	 * relative API paths around them.
	 */
	public static final String DOWNLOAD_CHINAACC1  = "http://www.vendor-a.example/android/app-one.apk";
	public static final String DOWNLOAD_CHINAACC2  = "http://www.vendor-a.example/android/app-two.apk";
	public static final String DOWNLOAD_CHINAACC3  = "http://www.vendor-a.example/android/app-three.apk";
	/**
	 * 获取题库列表
	 */
	public static final String EXAM_INTERFACE = "/mobile/bookshop/getEbookQues.shtm";
	/**
	 * 根据章获得题库
	 */
	public static final String EXAM_CHAPTER_INTERFACE = "/mobile/bookshop/getEbookQuesByChapter.shtm";
	/**
	 * 上传练习题
	 */
	public static final String EXAM_QUES_UPLOAD_INTERFACE = "/mobile/bookshop/saveEBookQuesExercises.shtm";
	/**
	 * 获取题目收藏状态
	 */
	public static final String EXAM_QUES_GET_FAV_IDS = "/mobile/bookshop/getEBookQuesFavStatus.shtm";
	/**
	 * 操作收藏或错题
	 */
	public static final String EXAM_KILL_QUES_INTERFACE = "/mobile/bookshop/operateEBookQuesExercises.shtm";
	/**
	 * 获取收藏题或错题
	 */
	public static final String EXAM_GET_QUES_INTERFACE = "/mobile/bookshop/getErrorFavQuesInfo.shtm";
	
	/**
	 * Another /mobile/bookshop/ path beside the other exam endpoints; it has no doc comment, so
	 * its role is known only from the path text.
	 */
	public static final String EXAM_GET_EXAM_BOOK_INTERFACE = "/mobile/bookshop/getErrorQuesEbookInfo.shtm";
	/**
	 * 上传答疑信息
	 */
	public static final String FAQ_UPLOAD_INTERFACE = "/mobile/bookshop/faq/saveEbookFaq.shtm";
	/**
	 * 获取回答条数
	 */
	public static final String FAQ_GET_ANSWER_COUNT = "/mobile/bookshop/faq/getFaqCnt.shtm";
	/**
	 * 获取所有答疑信息
	 */
	public static final String FAQ_GET_LIST_INTERFACE = "/mobile/bookshop/faq/getQueListByUid.shtm";
	/**
	 * 更新回答阅读状态
	 */
	public static final String FAQ_UPDATE_READ_STATE = "/mobile/bookshop/faq/updateReadStaus.shtm";
	/**
	 * 删除不需要的回答
	 */
	public static final String FAQ_DELETE_INTERFACE = "/mobile/bookshop/faq/delFaq.shtm";	
	/**
	 * 获取答疑图片地址
	 */
	public static final String FAQ_PICTURE_URL_INTERFACE = "/pfaq/phone/getPictureUrl.shtm";	
	/**
	 * 更多应用接口
	 */
	public static final String MOREAPP_INTERFACE = "http://manage.mobile.vendor-b.example/analysisApi/getReccommendList.shtm";
}
