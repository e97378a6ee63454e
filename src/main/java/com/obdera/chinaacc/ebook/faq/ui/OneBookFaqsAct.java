/*
 * Activity that shows the questions for the book id passed in the "bookId" intent extra, using a
 * FaqListFragment placed in faqs_content_layout. It closes itself with a custom transition when
 * that fragment's back button is pressed.
 */
package com.obdera.chinaacc.ebook.faq.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.obdera.chinaacc.ebook.R;

/**
 * 提问列表
 * 
 */

public class OneBookFaqsAct extends FragmentActivity implements FaqListFragment.OnBackClickListener {

	FaqListFragment faqFragment;

	@Override
	public void onBackClick() {
		overridePendingTransition(R.anim.activity_anim,
				R.anim.activity_right_in);
		this.finish();

	}

	private String bookId;

	protected void onCreate(Bundle savedInstanceState) {
		// The list fragment is always created in onStart, so saved fragments are not restored here.
		super.onCreate(null);

		this.setContentView(R.layout.act_faqs_list);


	}

	protected void onStart() {
		super.onStart();
		// The extra is read again on each start, but only the first fragment built receives it.
		bookId = getIntent().getStringExtra("bookId");
		FragmentTransaction fragmentManager = g().a();
		if (null == faqFragment) {
			faqFragment = new FaqListFragment(bookId);
			fragmentManager.a(R.id.faqs_content_layout, faqFragment);
		} else {
			fragmentManager.c(faqFragment);
		}
		faqFragment.setBackListener(this);
		fragmentManager.d();
	}
}
