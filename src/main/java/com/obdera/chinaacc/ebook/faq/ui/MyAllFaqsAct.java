/*
 * Hosts a FaqListFragment built with a null book id, so it lists every question, inside
 * faqs_content_layout, and receives that fragment's back clicks. Back clicks are forwarded to
 * goBack on the MainActivity returned by p().
 */
package com.obdera.chinaacc.ebook.faq.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

/**
 * 提问列表
 */

public class MyAllFaqsAct extends Fragment implements FaqListFragment.OnBackClickListener {

	FaqListFragment faqFragment;

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.act_faqs_list, container, false);
	}

	@Override
	public void a(Activity activity) {
		super.a(activity);
		FragmentTransaction fragmentManager = s().a();
		// The inner fragment is built once per instance; later calls reuse it and register this
		// object as its back listener again.
		if (null == faqFragment) {
			faqFragment = new FaqListFragment(null);
			fragmentManager.a(R.id.faqs_content_layout, faqFragment);
		} else {
			fragmentManager.c(faqFragment);
		}
		faqFragment.setBackListener(this);
		fragmentManager.d();
	}

	@Override
	public void onBackClick() {
		((MainActivity) p()).goBack();
	}


}
