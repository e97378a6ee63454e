/*
 * Shows an action dialog for one book, with its title, detail, buy and delete buttons and a back
 * image. Each button sends its own code through BookDialogcallback (detail 10, buy 11, delete 12)
 * and then dismisses the dialog; back dismisses without a callback. The buy button is hidden when
 * the buy argument is 1 and shown for any other value. A callback has to be set before any of the
 * three buttons is pressed.
 */
package com.obdera.chinaacc.ebook.shelf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;

/**
 * 电子书架无图标点击对话框
 */
public class BookDialog {
	private Context context;
	private Dialog dialog;
	private TextView bookTitle;
	private Button bookDetail;
	private Button bookBuy;
	private Button bookDelete;
	private ImageView back;
	/**
	 * Receives 10, 11 or 12, which differ from the 9 used by AddDialog, so one receiver can tell
	 * the dialogs apart.
	 */
	private BookDialogcallback dialogcallback;

	public BookDialog(Context con, String title, int buy) {
		context = con;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.activity_bookshelf_book_dialog);
		bookTitle = (TextView) dialog.findViewById(R.id.bookadddialog);
		bookTitle.setText(title);
		bookDetail = (Button) dialog.findViewById(R.id.bookdetail);
		bookBuy = (Button) dialog.findViewById(R.id.bookbuy);
		// Only the value 1 hides the buy button; 0 or 2, for example, leave it visible.
		if (buy == 1) {
			bookBuy.setVisibility(View.GONE);
		} else {
			bookBuy.setVisibility(View.VISIBLE);
		}
		bookDelete = (Button) dialog.findViewById(R.id.bookdelete);
		back = (ImageView) dialog.findViewById(R.id.back);
		// The listener fields were set by their initializers before this constructor body, so none
		// of them is null here.
		bookDetail.setOnClickListener(bookDetailListener);
		bookBuy.setOnClickListener(bookBuyListener);
		bookDelete.setOnClickListener(bookDeleteListener);
		back.setOnClickListener(backListener);
	}

	/**
	 * 向UI界面回调
	 * 
	 * @param dialogcallback
	 */
	public void setDialogCallback(BookDialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	/**
	 * 销毁dialog
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * 展示dialog
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * 点击事件回调
	 */
	private View.OnClickListener bookDetailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialogcallback.dialogdo(10);
			dismiss();
		}
	};
	private View.OnClickListener bookBuyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialogcallback.dialogdo(11);
			dismiss();
		}
	};
	private View.OnClickListener bookDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialogcallback.dialogdo(12);
			dismiss();

		}
	};
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * 图书点击回调接口
	 */
	public interface BookDialogcallback {
		public void dialogdo(int tag);
	}
}
