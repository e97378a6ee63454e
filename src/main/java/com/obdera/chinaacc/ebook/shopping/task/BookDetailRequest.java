/*
 * Fetches one book's detail with a GET and turns the JSON reply into a map for the caller. Volley
 * runs parseNetworkResponse away from the main thread; it decodes the body using the charset from
 * the response headers and hands the text to paseBookDetail. The resulting map is cached according
 * to the response headers and later passed to the listener by deliverResponse. When the reply's
 * code is "1", the map holds IS_SUCCESS plus, as far as parsing gets, a Book under BOOK, review
 * entries under COMMENTS and similar books under ALIKEBOOKS. Otherwise it holds IS_SUCCESS set to
 * ERROR_CODE and the server's "msg".
 */
package com.obdera.chinaacc.ebook.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shopping.entity.CommentInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailRequest extends Request<HashMap<String, Object>> {
    private Response.Listener<HashMap<String, Object>> successListener;

    /**
     * Keys and values of the result map; callers look entries up by these strings, so changing one
     * changes what they find. IS_SUCCESS always maps to SUCCESS_CODE or ERROR_CODE once the body
     * parses as JSON.
     */
    public static final String IS_SUCCESS = "is_success";

    public static final String SUCCESS_CODE = "1";

    public static final String ERROR_CODE = "0";

    public static final String BOOK = "book";

    public static final String COMMENTS = "comments";

    public static final String ALIKEBOOKS = "alikebooks";

    public BookDetailRequest(String url, Response.Listener<HashMap<String, Object>> listener, Response.ErrorListener errorlistener) {
        super(Method.GET, url, errorlistener);
        this.successListener = listener;
    }

    @Override
    protected Response<HashMap<String, Object>> parseNetworkResponse(NetworkResponse response) {

        // Stays null if the body can't be decoded, and the listener then receives null rather than
        // a map.
        HashMap<String, Object> map = null;
        try {
            // HttpHeaderParser.parseCharset reads the charset from the Content-Type header and
            // falls back to ISO-8859-1 when none is given.
            String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            map = paseBookDetail(result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(HashMap<String, Object> response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }

    }

    /**
     * A JSONException stops parsing where it occurs, and the map is returned with whatever was put
     * before it. For example, a reply with code "1" but no "reviewList" array keeps IS_SUCCESS and
     * BOOK but has neither COMMENTS nor ALIKEBOOKS.
     */
    private HashMap<String, Object> paseBookDetail(String result) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jsonObj = new JSONObject(result);
            // optString yields an empty string when "code" is absent, which fails the compare
            // below and takes the error branch.
            String code = jsonObj.optString("code");
            if (null != code && SUCCESS_CODE.equals(code)) {
                // book
                map.put(IS_SUCCESS, SUCCESS_CODE);
                JSONArray arrayObj = jsonObj.getJSONArray("productList");
                // Only the first entry of "productList" is read; an empty array throws here, and
                // the map then holds just IS_SUCCESS.
                JSONObject object = arrayObj.getJSONObject(0);
                if (null != object) {
                    Book book = new Book();
                    book.setBookId(object.optString("productID"));
                    book.setBookMajorId(object.optString("classID"));
                    book.setBookMajorName(object.optString("publisher"));
                    book.setBookName(object.optString("productName"));
                    book.setBookUrl(object.optString("picPath"));
                    book.setBookAuthor(object.optString("author"));
                    book.setBookIntroAuthor(object.optString("introAuthor"));
                    book.setBookPublisher(object.optString("publisher"));
                    book.setBookPublishDate(object.optString("publishDate"));
                    book.setBookPage(object.optString("page"));
                    book.setBookContent(object.optString("content"));
                    book.setBookInitPrice(object.optString("initPrice"));
                    book.setBookPrice(object.optString("price"));
                    book.setBookRecommend(object.optString("recommend"));
                    book.setListNum(object.optString("listNum"));
                    // optBoolean is true for a JSON true or the string "true" and false when the
                    // field is missing, so the flag becomes 1 or 0; "canUseCard": true gives 1.
                    // "oos" is mapped the same way.
                    if (object.optBoolean("canUseCard")) {
                        book.setBookCanUseCard(1);
                    } else {
                        book.setBookCanUseCard(0);
                    }
                    if (object.optBoolean("oos")) {
                        book.setBookOos(1);
                    } else {
                        book.setBookOos(0);
                    }
                    book.setBookIsbn(object.optString("isbn"));
                    book.setCommentCount(object.optString("accountSal"));
                    book.setGoodRepPer(object.optString("accountRat"));
                    map.put(BOOK, book);
                }
                // comments
                JSONArray commentsObj = jsonObj.getJSONArray("reviewList");
                if (null != commentsObj) {
                    // Each review becomes one CommentInfo in array order; an empty array still
                    // puts an empty list under COMMENTS.
                    ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
                    for (int i = 0; i < commentsObj.length(); i++) {
                        JSONObject object2 = new JSONObject();
                        CommentInfo comment = new CommentInfo();
                        JSONObject commentObj = commentsObj.getJSONObject(i);
                        comment.setCommentTitle(commentObj.optString("title"));
                        comment.setCommentContent(commentObj.optString("context"));
                        comment.setName(commentObj.optString("memberid"));
                        comment.setPhotoUrl(commentObj.optString("iconUrl"));
                        comments.add(comment);
                    }
                    map.put(COMMENTS, comments);
                }
                // alikeBooks
                JSONArray alikeBookLisObj = jsonObj.getJSONArray("likeBookList");
                if (null != alikeBookLisObj) {
                    // Similar books carry only picture, name, id and class id; their other Book
                    // fields keep whatever a new Book holds.
                    ArrayList<Book> alikeBooks = new ArrayList<Book>();
                    for (int i = 0; i < alikeBookLisObj.length(); i++) {
                        JSONObject alikeBookObj = alikeBookLisObj.getJSONObject(i);
                        Book alikeBook = new Book();
                        alikeBook.setBookUrl(alikeBookObj.optString("picPath"));
                        alikeBook.setBookName(alikeBookObj.optString("productName"));
                        alikeBook.setBookId(alikeBookObj.optString("productID"));
                        alikeBook.setBookMajorId(alikeBookObj.optString("classID"));
                        alikeBooks.add(alikeBook);

                    }
                    map.put(ALIKEBOOKS, alikeBooks);
                }
            } else {
                // Any code other than "1", including a missing one, lands here; "msg" is stored as
                // an empty string if the reply has none.
                map.put(IS_SUCCESS, ERROR_CODE);
                String msg = jsonObj.optString("msg");
                map.put("msg", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

}
