/*
 * Shows a reminder screen for one book that offers to buy it or to bind a physical book card. init
 * reads the book id from the launching intent. On each onResume, fillDate looks the book up
 * through BookshelfService, falls back to a serialized "book" extra, and fills in the name, both
 * prices and the cover image. The buy button adds the book to the cart unless HasSelectedService
 * already holds it, then opens the cart screen and closes this one. The verify button opens card
 * validation with the book.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.shopping.ui.BookCardValidateActivity;
import com.obdera.chinaacc.ebook.shopping.ui.HasSelectedActivity;
import com.obdera.chinaacc.ebook.shopping.util.ShoppingUtil;
import com.obdera.lib.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/*
 * 提示购买绑定实体书界面
 */
public class ReadBuyActivity extends AppBaseActivity {
	private TextView readBookNameTX;// 书名
	private TextView readBookPriceTX;// 活动价格
	private TextView readBookOrginPriceTX;// 原价
	private Button readBuyBT;// 购买按钮
	private Button readVerifyBT;// 绑定按钮
	private ImageView readbuyImage;// 实体书图片
	private ReadBuyActivity context;
	private String bookid;// 书籍id
	/**
	 * Reloaded on every resume, and stays null when no id was passed, so the views then keep their
	 * layout defaults.
	 */
	private Book book;// 书籍
	private BookshelfService bookshelfService;
	private HasSelectedService hasselectService;//持久层
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private Button backButton;
	private TextView titleText;

   @Override

	protected void onResume()
	{
		super.onResume();
		// 填充书的数据
        fillDate();
	}
	/**
	 * 填充页面书籍数据
	 */
	private void fillDate() {
		if(!StringUtil.isEmpty(bookid)){
			book = bookshelfService.selectreadBook(bookid);
			// The serialized intent extra is used only when a non-empty id found nothing in the
			// local lookup.
			if(book==null)
			{
				book=(Book) getIntent().getSerializableExtra("book");
			}
		}
		if (book != null) {
			readBookNameTX.setText(book.getBookName());
			Resources res = context.getResources();
			readBookPriceTX.setText(String.format(res.getString(R.string.rate_price), book.getBookPrice()));
			readBookOrginPriceTX.setText(String.format(res.getString(R.string.origi_price), book.getBookInitPrice()));
			ImageLoader.getInstance().displayImage(book.getBookUrl(), readbuyImage, options, animateFirstListener);
		}
	}

	protected void setContentView() {
		setContentView(R.layout.activity_readbuy_main);
	}

	protected void init() {
		context = this;
		bookshelfService = new BookshelfService(context);
		hasselectService=new HasSelectedService(context);
		bookid = getIntent().getStringExtra("bookid");
		// Shows img_book while loading and on failure; RGB_565 stores two bytes per pixel instead
		// of the four of ARGB_8888, and results are cached in memory and on disk.
		options =new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.img_book)
        .showImageOnFail(R.drawable.img_book)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheInMemory()
        .cacheOnDisc()
        .build();
        animateFirstListener = new AnimateFirstDisplayListener();
	}

	protected void findViews() {

		readBookNameTX = (TextView) findViewById(R.id.read_bookname);
		readBookPriceTX = (TextView) findViewById(R.id.read_bookprice);
		readBookOrginPriceTX = (TextView) findViewById(R.id.original_price);
		// setFlags replaces the paint's existing flags, so anti-aliasing is set again alongside
		// strike-through to draw the original price crossed out.
		readBookOrginPriceTX.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		readBuyBT = (Button) findViewById(R.id.read_buy);
		readVerifyBT = (Button) findViewById(R.id.read_verify);
		readbuyImage = (ImageView) findViewById(R.id.readbuy_image);
		backButton=(Button) findViewById(R.id.head_left);
		backButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.head_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("提醒");
	}

	protected void setListeners() {

		readBuyBT.setOnClickListener(this);
		readVerifyBT.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.read_buy:
			// Buying needs a book id; without one the error toast shows and the screen stays open.
			if(!StringUtil.isEmpty(bookid)){
				//判断书籍是否已经添加到购物车
				if(!hasselectService.selectBook(bookid))
				{
					// Skipped when the book is already in the cart, so repeated taps add no
					// duplicate entry; the cart screen opens in both cases.
					ShoppingUtil.addBookCar(context, book.getBookId(), book.getBookName(), book.getBookPrice(), book.getBookInitPrice(),
							book.getBookUrl());
				}
				Intent intent = new Intent(context, HasSelectedActivity.class);
				startActivity(intent);
				finish();
			}
			else{
				AppUtil.showToast(context, R.drawable.tips_error, R.string.read_buy_error);
			}
			break;
		case R.id.read_verify:
			Intent intent=new Intent(context,BookCardValidateActivity.class);
			intent.putExtra("book", book);
			startActivity(intent);
			break;
		case R.id.head_left:
			finish();
			break;
		}
		
		// Runs after the switch for every click, including after finish() has been called.
		super.onClick(v);
	}

	protected void handleMessage() {
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/*
	 * 图片首次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by all instances and lasts as long as the
		 * class stays loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a cover URI fades in over 1000 ms and is
				// recorded, so later loads of the same URI appear without animation; failed loads
				// leave the list untouched.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
