/*
 * Uploads an image file at a given path on a background thread via UploadUtil.postImage. The
 * target URL carries a time-based pkey, and the form fields carry origin, time, a securecode and a
 * random number. The reply's JSON "result" is taken as the uploaded image URL. callBack's onSucess
 * receives that URL, while onFail is called when the URL is empty. Both run through the
 * SimpleAsyncTask handler.
 */
package com.obdera.chinaacc.ebook.shelf.task;

import android.text.TextUtils;

import com.obdera.chinaacc.ebook.app.util.UploadUtil;
import com.obdera.frame.config.BaseConfig;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明： 上传图片Task
 */
public class UploadTask extends SimpleAsyncTask<String, String> {

	public UploadCallBack callBack;

	public UploadTask(UploadCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void onPostExecute(String result) {
		// An empty reply, invalid JSON or a missing "result" all give an empty string here, which
		// leads to onFail.
		String uploadUrl = parse(result);
		if (callBack != null && !TextUtils.isEmpty(uploadUrl)) {
			callBack.onSucess(uploadUrl);
		} else if (callBack != null) {
			callBack.onFail();
		}
	}

	@Override
	public String doInBackground(String path) {
		String action = faqUploadImageApi();
		String res = UploadUtil.postImage(action, getExtras(), path);
		return res;
	}

	public String faqUploadImageApi() {
		String time = DateUtil.getString(new Date());
		String personKey = BaseConfig.getInstance().getConfig().getProperty("personal_key");
		// Only the query copy has its spaces encoded as %20; the pkey is hashed from the raw time.
		String localTime = time.replace(" ", "%20");
		String pkey = MD5.getMD5(time + personKey);
		String interFace = "/pfaq/phone/getPictureUrl.shtm";
		String api = BaseConfig.getInstance().getConfig().getProperty("memberapi");
		String url = api + interFace + "?pkey=" + pkey + "&time=" + localTime;
		return url;
	}

	private Map<String, String> getExtras() {
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtil.getString(new Date());
		params.put("origin", "FAQ");
		params.put("time", time);
		// The securecode is md54Picture over a fixed prefix, "FAQ" and the time, called with a
		// length argument of 16.
		String originString = "1813".concat("FAQ").concat(time);
		params.put("securecode", MD5.md54Picture(originString, 16));
		// 设置一个随机数
		params.put("random", String.valueOf(new Random().nextLong()));
		return params;
	}

	private String parse(String result) {
		String url = "";
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				// Without a "result" key, the empty string is kept.
				if (jsonObject.has("result")) {
					url = jsonObject.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	public interface UploadCallBack {

		void onSucess(String result);

		void onFail();
	}
}
