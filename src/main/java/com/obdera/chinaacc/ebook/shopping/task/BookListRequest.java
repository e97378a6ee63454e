/*
 * Requests a list of books with a GET and parses the JSON reply into a map. parseNetworkResponse
 * decodes the body with the header charset, logs it and passes it to parseBook. deliverResponse
 * forwards the resulting map to the listener. Whenever parseBook runs, the map carries "code",
 * "msg" and "bookListInfo", so callers check "code" for "1" before using the list.
 */
package com.obdera.chinaacc.ebook.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.frame.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListRequest extends Request<Map<String, Object>> {

    private Response.Listener<Map<String, Object>> successListener;

    public BookListRequest(String url, Response.Listener<Map<String, Object>> listener, Response.ErrorListener errorlistener) {
        super(Method.GET, url, errorlistener);
        this.successListener = listener;
    }

    @Override
    protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
        // Stays null when the body can't be decoded in the header charset, and the listener then
        // receives null.
        Map<String, Object> map = null;
        try {
            String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger.d("BookListRequest", result);
            map = parseBook(result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Map<String, Object> response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }

    }

    /**
     * Public, so the same parsing can be applied to a string obtained elsewhere. The three puts
     * sit after the catch, so they run even when parsing fails: unparsable text gives code null,
     * msg null and an empty list.
     */
    public Map<String, Object> parseBook(String result) {
        Map<String, Object> map = new HashMap<String, Object>();
        String code = null;
        String msg = null;
        List<Book> bookList = new ArrayList<Book>();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(result);
            // getString throws when "code" is missing, which leaves code null in the result.
            code = jsonObj.getString("code");
            if (code != null && code.equals("1")) {
                // book
                JSONArray jsonBookList = jsonObj.getJSONArray("bookListInfo");
                // A failure on any entry ends the loop, and the books parsed before it are still
                // returned.
                for (int i = 0; i < jsonBookList.length(); i++) {
                    JSONObject object = (JSONObject) jsonBookList.get(i);
                    Book book = new Book();
                    book.setBookId(object.optString("productID"));
                    book.setBookMajorId(object.optString("classID"));
                    book.setBookTopicId(object.optString("smallClassID"));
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
                    // Only the number 1 in "flag" sets isBuy to 1; any other value or a missing
                    // flag gives 0.
                    if (1 == object.optInt("flag")) {
                        book.setIsBuy(1);
                    } else {
                        book.setIsBuy(0);
                    }
                    book.setBookIsbn(object.optString("isbn"));
                    bookList.add(book);
                }
            } else {
                // On a non-"1" code the server message is kept and the list stays empty; on
                // success msg remains null.
                msg = jsonObj.getString("msg");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        map.put("code", code);
        map.put("msg", msg);
        map.put("bookListInfo", bookList);
        return map;
    }


}
