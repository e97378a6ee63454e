/*
 * Saves a batch of server questions into the local table. Unknown IDs are inserted and known ones
 * updated, keeping the local read state and annotation ID where the server lacks them, and the
 * handler is then signalled with message 1.
 */
package com.obdera.chinaacc.ebook.faq.service;

import android.content.Context;
import android.os.Handler;

import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

/**
 * 把服务器取回的问题存入本地表 user_faq（按 faq_id 新增或更新），完成后发送 what=1
 */
public class FaqThread implements Runnable {
	private Context context;
	private Handler handler;
	private List<Faq> faqs;

	public FaqThread(Context context, Handler handler, List<Faq> faqs) {
		this.context = context;
		this.handler = handler;
		this.faqs = faqs;
	}

	@Override
	public void run() {
		// A new service is made on each run; the database work below is serialized by a class-wide
		// lock, so two instances saving at once take turns.
		FaqService service = new FaqService(context);
		// 列表一打开就有两次请求，两个保存同时进行时会把同一问题插入两次：一次只存一批
		synchronized (FaqThread.class) {
			if (faqs != null) {
				for (Faq faq : faqs) {
					Faq local = service.selectFaq(faq.getFaqId());
					if (local == null) {
						service.insertFaq(faq);
					} else {
						// 本地已读但还没同步到服务器的，保留本地的已读状态
						if ("2".equals(local.getIsRead()) && "0".equals(faq.getIsRead())) {
							// Example: local "2" with server "0" saves "2", while local "2" with
							// server "1" saves "1".
							faq.setIsRead("2");
						}
						// 服务器不返回阅读标注ID时，保留本地的
						if (StringUtil.isEmpty(faq.getOid())) {
							faq.setOid(local.getOid());
						}
						service.updateFaqFromFaqId(faq);
					}
				}
			}
		}
		// Sent after the lock is released and even when faqs is null, so the caller always gets
		// message 1.
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}
}
