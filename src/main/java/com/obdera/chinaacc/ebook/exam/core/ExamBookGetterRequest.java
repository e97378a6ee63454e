/*
 * Implements IExamBookGetter on top of ExamMyQuesService. Each method starts a new thread, makes
 * the service call there and reports back by sending a message to the handler that ExamBookGetter
 * supplies.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.ExamEbook;

import java.util.ArrayList;

public class ExamBookGetterRequest implements ExamBookGetter.IExamBookGetter{
	
	private final String TAG = ExamBookGetterRequest.class.getSimpleName();
	private ExamMyQuesService ems;
	private Context context;
	
	public ExamBookGetterRequest(Context context){
		this.context = context;
		this.ems = new ExamMyQuesService(context);
	}

	@Override
	public void onGetExamBook(final Handler handler, final String uid) {
		// The read runs off the calling thread and only the message crosses back, so the list
		// travels inside the BookGetterItem rather than through a shared field.
		new Thread(){
			public void run() {
				ArrayList<ExamEbook> ebooks = ems.getExamBooks(uid);
				Message msg = handler.obtainMessage(Constants.ExamAllBookActivity.SUCCESS_GET_BOOK);
				BookGetterItem bookGetterItem = new BookGetterItem();
				bookGetterItem.set("ebooks", ebooks);
				msg.obj = bookGetterItem;
				msg.sendToTarget();
			}
		}.start();
	}

	@Override
	public void onGetExamBookFromNet(final Handler handler, final String uid) {
		// Reports success or failure to the handler once the books are fetched and stored.
		new Thread(){
			public void run() {
				// Any exception from getAllMyBook becomes FAIL_SET_BOOK_ONLINE, so a thrown error
				// still produces a reply to the handler.
				try {
					ems.getAllMyBook(uid);					
					handler.obtainMessage(Constants.ExamAllBookActivity.SUCCESS_SET_BOOK_ONLINE).sendToTarget();
				} catch (Exception e ) {
					e.printStackTrace();
					handler.obtainMessage(Constants.ExamAllBookActivity.FAIL_SET_BOOK_ONLINE).sendToTarget();
				}
			};
		}.start();
	}

}
