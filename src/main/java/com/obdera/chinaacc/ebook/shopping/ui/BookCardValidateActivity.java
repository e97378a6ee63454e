/*
 * Screen where a logged-in user enters a book card number and has it checked by the member API. If
 * the launching intent carries a book, the card is checked against that book at once; otherwise
 * the card's book list is fetched, the user picks one in SelectBookActivity, and the pick returns
 * through onActivityResult for the same check. A successful check fetches the user's ordered books
 * and saves them in a background BookThread. It then requests download URLs for the chosen book
 * and stores them with DownLoadBookThrad before opening ValidateResultActivity. One ProgressDialog
 * covers the network steps.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.BookThread;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.task.BookShelfRequest;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.shopping.task.DownLoadPathRequest;
import com.obdera.chinaacc.ebook.shopping.thread.DownLoadBookThrad;
import com.obdera.chinaacc.ebook.shopping.util.RandomUtil;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The steps are chained through Volley callbacks, and the fields below carry state from one
 * callback to the next.
 */
public class BookCardValidateActivity extends BaseActivity {
public static final String TAG="BookCardValidateActivity";
public static final int RESULT_CODE_SEND=1;
private String uid;
private BookCardValidateActivity context;
private Handler handler;
private Button btn_validate;
private EditText et_input;
private ProgressDialog pd;
private Intent intent;
/**
 * Book being checked: taken from the launching intent in validateBookCard, or replaced by the pick
 * returned in onActivityResult.
 */
private Book selectBook;
/**
 * Set only from SelectBookActivity's result; when present, it is used for the download instead of
 * selectBook's id.
 */
private String productID;
/**
 * Response code of the last single-book check, passed on to ValidateResultActivity once the
 * download URLs arrive.
 */
private String code;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_book_card_validate);
		// Read once here. The two card requests sign with this copy, while the shelf and download
		// steps call PageExtra.getUid() again.
		uid=PageExtra.getUid();
		context=this;
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void findViews() {
		et_input=(EditText) findViewById(R.id.et_input);
		btn_validate=(Button) findViewById(R.id.btn_validate);
		findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BookCardValidateActivity.this.onBackPressed();
				BookCardValidateActivity.this.context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		((TextView)findViewById(R.id.head_title)).setText("图书卡验证");
	}

	@Override
	protected void setListeners() {
		btn_validate.setOnClickListener(this);	
	}

	@Override
	protected void handleMessage() {
		// A plain Handler with no callback; it is handed to the worker threads, and its queue is
		// cleared in onDestroy.
		handler = new Handler();
	}

	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_validate:
		validateBookCard();
		break;
	default:
		break;
	}
		super.onClick(v);
	}
	//验证图书卡
	private void validateBookCard() {
		// Checks run in this order: network, login, non-empty, then length. The first that fails
		// shows its toast and stops the flow, so "123" fails the length check while "1234" goes on
		// to the request.
		if(!NetUtil.detectAvailable(this)){
			AppUtil.showToast(context, R.drawable.tips_warning,R.string.please_online_fault);
			return;
		}
		if(!PageExtra.isLogin()){
			AppUtil.showToast(context, R.drawable.tips_warning,R.string.shopping_hasselect_nologin);
			return;
		}
		String cardNum=et_input.getText().toString();
		if(TextUtils.isEmpty(cardNum)){
			AppUtil.showToast(context, R.drawable.tips_warning,R.string.bookcard_plase_edit);
			return;
		}
		if(cardNum.length()<4){
			AppUtil.showToast(context, R.drawable.tips_warning,R.string.bookcard_plase_edit_error);
			return;
		}
		//把书籍传回来之后在验证
		intent=getIntent();
		// Read at click time: a book in the intent means the card is checked against it now;
		// otherwise the card's book list is requested first.
		selectBook = (Book) intent.getSerializableExtra("book");
		// Shown before either branch; each request callback dismisses it.
		showDialog();
		if(selectBook==null){
			getBookListByCardNum(cardNum);
		}else{
			validateCardNum(cardNum,selectBook.getBookId());
		}
		
	}
	
	/**
	 * 验证图书卡卡号
	 *
	 */
	private void validateCardNum(String cardNum,String productID) {
		String time=DateUtil.getString(new Date());
		String personkey="YOUR_PERSON_KEY";
		String username=PageExtra.getUserName();
		// Signature over uid, user name, product id, card number, time and person key, joined in
		// that order; the same time string is also sent as "time".
		String Pkey=MD5.getMD5Asp(uid+username+productID+cardNum+time+personkey );
		Map<String, String> map = RandomUtil.putRandom(null);
		map.put("pkey", Pkey);
		map.put("time", time);
        map.put("uid", uid);
        map.put("userName", username);
        map.put("cardNum", cardNum);
        map.put("productID", productID);
        
        String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()+"/mobile/bookshop/checkCardReturn.shtm", map);
        StringRequest   request= new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				Logger.i(TAG,"checkCardReturn : "+ response);
				parseValidateResult(response);
			}
        },new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				// A network or HTTP failure goes straight to the result page with code -1 and a
				// fixed message.
				jumpValidateResult("-1","验证失败，请检查图书卡卡号！");
			}
        });
		
		BaseApplication.getInstance().getRequestQueue().add(request);
		
	}
	//验证结果页面
	private void jumpValidateResult(String code,String msg) {
		Intent intent=new Intent(this, ValidateResultActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("msg", msg);
		startActivity(intent);
		
	}
	//解析结果json
	private void parseValidateResult(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String msg=jsonObject.optString("msg");
			// Stored in the field because pathSuccessListener forwards it later; on this path it
			// is "1".
			code=jsonObject.optString("code");
			if("1".equals(code)){
				//验证成功
				addBookToShelf(selectBook);
			}else{
				// Any other code, including an empty one when the key is missing, shows the
				// server's message on the result page.
				jumpValidateResult(code,msg);
			}
		} catch (JSONException e) {
			// Unparseable text is only logged; the dialog is already dismissed and no page opens.
			e.printStackTrace();
		}
	}
	
	private void addBookToShelf(Book book) {
		if(book!=null){
			startOnlineDate();
		}
	}
	/**
	 * 根据卡号获取书籍列表
	 *
	 */
	private void getBookListByCardNum(String cardNum) {
		String time=DateUtil.getString(new Date());
		String personkey="YOUR_PERSON_KEY";
		// This signature covers only uid, card number, time and person key, unlike the single-book
		// check.
		String Pkey=MD5.getMD5Asp(uid+cardNum+time+personkey);
		Map<String, String> map = RandomUtil.putRandom(null);
		map.put("pkey", Pkey);
		map.put("time", time);
        map.put("uid", uid);
        map.put("cardNum", cardNum);
        map.put("phoneType","1");
        
        String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()+"/mobile/bookshop/getEbookListByCard.shtm", map);    
        StringRequest   request= new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.i(TAG,"getEbookListByCard:"+ response);
				dismissDialog();
				// The one-argument overload, which routes on the list response; it is not the
				// two-argument card check.
				validateCardNum(response);
			}
        },new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				jumpValidateResult("-1","验证失败，请检查图书卡卡号！");
			}
        });
		
		BaseApplication.getInstance().getRequestQueue().add(request);
		
		
	}
	//根据图书列表判断跳哪个页面
	private void validateCardNum(String response) {
		Map<String, Object> map = parseBook(response);
		// Null when parseBook failed before reading a code; the else branch then opens the result
		// page with a null code and message.
		String code=(String) map.get("code");
        if("1".equals(code)){
        	ArrayList<Book> bookList =(ArrayList<Book>) map.get("bookListInfo");
        	Intent intent=new Intent(mContext,SelectBookActivity.class);
        	intent.putExtra("bookList", bookList);
        	// Request code 0. onActivityResult checks neither this code nor the result code, only
        	// whether data came back.
        	startActivityForResult(intent, 0);
		}else{
			//无可选书籍，跳转到下一个页面
			String msg=(String) map.get("msg");
			jumpValidateResult(code, msg);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			// Kept for userBookSuccessListener, which downloads by this id before falling back to
			// selectBook.
			productID = data.getStringExtra("productID");
			selectBook= (Book) data.getSerializableExtra("book");
			Logger.i(TAG,selectBook.toString());
			//拿到书籍信息和productID通过图书卡卡号在验证
			String cardNum = et_input.getText().toString();
			showDialog();
			validateCardNum(cardNum,selectBook.getBookId());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns a map with the keys code, msg and bookListInfo, where bookListInfo is always a list.
	 * A missing code is caught and leaves code null with an empty list. An error inside the loop
	 * keeps code "1" with the books parsed so far.
	 */
	public Map<String, Object> parseBook(String result) {
		Map<String, Object> map = new HashMap<String, Object>();
		String code=null;
		String msg=null;
		List<Book> bookList = new ArrayList<Book>();
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(result);
			code = jsonObj.getString("code");
			if(code!=null && code.equals(1+"")){
				JSONArray jsonBookList = jsonObj.getJSONArray("bookListInfo");
				for (int i = 0; i < jsonBookList.length(); i++) {
					JSONObject object = (JSONObject) jsonBookList.get(i);
					Book book = new Book();
					book.setBookId(object.optString("productID"));// bookId
					book.setBookMajorId(object.optString("classID"));// 专业Id
					book.setBookTopicId(object.optString("smallClassID"));// 课程ID
					// publisher fills both the major name and, further down, the publisher field.
					book.setBookMajorName(object.optString("publisher"));// 专业名称
					book.setBookName(object.optString("productName"));// bookName
					book.setBookUrl(object.optString("picPath"));// 图书URL
					book.setBookAuthor(object.optString("author"));// 作者
					book.setBookIntroAuthor(object.optString("introAuthor"));
					book.setBookPublisher(object.optString("publisher"));// 出版社
					book.setBookPublishDate(object.optString("publishDate"));
					book.setBookPage(object.optString("page"));
					book.setBookContent(object.optString("content"));
					book.setBookInitPrice(object.optString("initPrice"));
					book.setBookPrice(object.optString("price"));
					book.setBookRecommend(object.optString("recommend"));
					// Boolean flags become 1 or 0; a missing key reads as false and gives 0.
					boolean isBookcard=object.optBoolean("canUseCard");
					if(isBookcard){
						book.setBookCanUseCard(1);
					}else{
						book.setBookCanUseCard(0);
					}
					
					boolean isOos=object.optBoolean("oos");
					if(isOos){
						book.setBookOos(1);
					}else{
						book.setBookOos(0);
					}
					// Only flag 1 marks the book as bought; 0, 2 or a missing key all give 0.
					int isBuy = object.optInt("flag");
					if(1==isBuy){
						book.setIsBuy(1);
					}else{
						book.setIsBuy(0);
					}
					book.setBookIsbn(object.optString("isbn"));
					bookList.add(book);
				}
			}else{
				// getString throws if msg is absent; the catch then leaves msg null while code
				// keeps its value.
				msg = jsonObj.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("code", code);
		map.put("msg", msg);
		map.put("bookListInfo", bookList);
		return map;
	}
	
	private void showDialog() {
		// Created once and reused; the message is set again on every show.
		if(pd==null){
			pd=new ProgressDialog(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
		}
		pd.setMessage("正在校验中...");
		pd.show();
	}
	private void dismissDialog() {
		if(pd!=null){
			pd.dismiss();
		}
	}
	//添加图书到书架
	/**
	 * 开始同步购买状态
	 * 
	 */
	private void startOnlineDate() {
		// Runs only on an available non-WAP connection; otherwise a toast is shown and nothing is
		// requested.
		if (NetUtil.detectAvailable(context)&&!com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			String ptime = DateUtil.getString(new Date());
			// Signed with MD5.getMD5 over uid, time and person key, whereas the card checks use
			// getMD5Asp.
			String pkey = MD5.getMD5(PageExtra.getUid() + ptime + PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("uid", PageExtra.getUid());
			// 课程科目和图书科目都设置
			map.put("classIDs", Preference.getInstance().readMajorid());
			map.put("smallClassIDs", "");
			map.put("phoneType", "1");
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/getUserOrderBook.shtm", map);
			// 请求数据
			BaseApplication.getInstance().getRequestQueue().add(new BookShelfRequest(url, userBookSuccessListener, userBookErrorListener));
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,R.string.please_online_fault);
		}
	}
	
	/**
	 * Saves the returned orders in a background BookThread when any arrive. It moves on to the
	 * download in every case, using productID if one was picked and otherwise selectBook's id.
	 */
	Response.Listener<List<Book>> userBookSuccessListener = new Response.Listener<List<Book>>() {
		@Override
		public void onResponse(List<Book> response) {
			Logger.i(TAG,"userBookSuccessListener : "+ response);
			List<Book> bookList = response;
			if (bookList != null && bookList.size() > 0) {
				new Thread(new BookThread(context, handler, bookList,PageExtra.getUid(),"OrderActivity")).start();
			}
			if(StringUtil.isNotNull(productID)){
				downLoadBook(productID);
			}else {
				if(selectBook!=null)
					downLoadBook(selectBook.getBookId());
			}
			
		}
	};

	/**
	 * Shows only a toast; the download step is not attempted.
	 */
	Response.ErrorListener userBookErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			AppUtil.showToast(context, R.drawable.tips_error,R.string.user_no_shopingbook);
		}
	};

	/**
	 * 下载Book
	 * 
	 * @param bookids 可以下载下来的图书
	 */
	private void downLoadBook(final String bookids) {
		Logger.i(TAG,"下载图书卡id:"+bookids);
		if (NetUtil.detectAvailable(context)&&!com.obdera.chinaacc.ebook.app.util.NetUtil.detectWap(context)) {
			String uid = PageExtra.getUid();
			String ptime = DateUtil.getString(new Date());
			// Signed over uid, book id, time and person key, in that order.
			String pkey = MD5.getMD5Asp(uid + bookids + ptime+ PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("uid", uid);
			map.put("ebookIDs", bookids);
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/getdownEbookURL.shtm", map);
			BaseApplication.getInstance().getRequestQueue().add(new DownLoadPathRequest(url, pathSuccessListener,pathErrorListener));
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,R.string.please_online_fault);
		}
	}
	Response.Listener<List<DownLoadBook>> pathSuccessListener = new Response.Listener<List<DownLoadBook>>() {
		@Override
		public void onResponse(List<DownLoadBook> response) {
			dismissDialog();
			ArrayList<DownLoadBook> downBooks = (ArrayList<DownLoadBook>) response;
			if (downBooks != null && downBooks.size() > 0) {
				// The worker writes the download records while the result page opens at once; the
				// page does not wait for the insert.
				new Thread(new DownLoadBookThrad(context, handler, downBooks,PageExtra.getUid())).start();
				
				Intent intent=new Intent(mContext,ValidateResultActivity.class);
				// code is "1" here, because this path starts only after parseValidateResult saw
				// that value.
				intent.putExtra("code", code);
				startActivity(intent);
			} else {
				AppUtil.showToast(context, R.drawable.tips_warning,R.string.book_download_fault);
			}
		}
	};

	/**
	 * Ends with a toast; the result page is not opened.
	 */
	Response.ErrorListener pathErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			AppUtil.showToast(context, R.drawable.tips_error,R.string.book_download_fault);
		}
	};

	@Override
	protected void release() {
		
	}
	@Override
	protected void onDestroy() {
		// 销毁将该Activity也从栈里面弹出
		super.onDestroy();
		BaseApplication application = (BaseApplication) getApplication();
		// Removes this screen from the app's activity stack, then drops any pending messages and
		// callbacks on the handler.
		application.getActivityManager().popActivity(this);
		handler.removeCallbacksAndMessages(null);
	}
	

}
