/*
 * Feeds a raw JSON body to ExamQuesUploadRequest.parseNetworkResponse and checks that the reply's
 * "code" and "msg" appear as string entries in the result map handed on to the listener.
 */
package com.obdera.chinaacc.ebook.exam.task;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExamQuesUploadRequestTest {

	/** 上传错题/收藏的回复码要交给监听者，code 为 "1" 时本地才标为已上传 */
	@Test
	public void replyCodeReachesListener() throws Exception {
		// Only parsing is exercised, so the URL is never contacted and both listener arguments can
		// be null.
		ExamQuesUploadRequest request = new ExamQuesUploadRequest("http://127.0.0.1:18080/member/x", null, null);

		Response<Map<String, Object>> r = request.parseNetworkResponse(
				new NetworkResponse("{\"code\":\"1\",\"msg\":\"ok\"}".getBytes("UTF-8")));

		assertEquals("1", r.result.get("code"));
		assertEquals("ok", r.result.get("msg"));
	}
}
