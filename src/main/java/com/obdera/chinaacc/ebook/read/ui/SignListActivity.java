/*
 * Shows the reader's wavy-line or highlight marks in two tabbed lists: marks in the current
 * chapter and marks across the whole book. init reads the mark type from the launching intent,
 * findViews binds the views and selects the chapter tab, and initdata loads both lists from
 * ReadDBHelper and wires their adapters. Deleting a mark in either list removes it from the
 * database and, by matching oid, from both in-memory lists. Tapping a mark returns its pid, page
 * index and offset to the caller as the activity result, while back returns an empty result.
 */
package com.obdera.chinaacc.ebook.read.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.read.adapter.SignListAdapter;
import com.obdera.chinaacc.ebook.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.entity.Sign;
import com.obdera.chinaacc.ebook.read.view.ReadView;
import com.obdera.chinaacc.ebook.view.animalistview.AlphaInAnimationAdapter;
import com.obdera.chinaacc.ebook.view.animalistview.AnimationAdapter;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

/**
 * 波浪线、高亮列表
 *
 */
public class SignListActivity extends AppBaseActivity {

	private Button back;// 返回按钮
	private Button right;// 删除按钮
	private TextView chapter;// 本章标记
	private TextView all;// 全部标记
	private List<Sign> signChapter;// 本章标记集合
	private List<Sign> signAll;// 全部标记集合
	private SignListAdapter adapterChapter;// 本章标记适配器
	private SignListAdapter adapterAll;// 全部标记适配器

	private LinearLayout mainLay;

	private static final int CODE_CHAPTER_SHOWING = 1;

	private static final int CODE_ALL_SHOWING = 2;

	private int whichIsShow = 0;// 当前谁在显示，1为本章，2为全部

	/**
	 * Database access for every mark query and deletion on this screen.
	 */
	private ReadDBHelper readActionService = new ReadDBHelper();

	private LinearLayout noDataLay;
	private TextView noDataIcon;
	private TextView noDataText1;
	private TextView noDataText2;

	private ListView signListOfChapter;
	private ListView signListOfAll;
	/**
	 * Mark type from the launching intent's "result" extra: 2 selects wavy lines and 3 selects
	 * highlights. Any other value, including the default 0, leaves both lists null and shows an
	 * error toast.
	 */
	private int result;
	private ModelApplication model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initdata reads result and the bound views, so init and findViews must have run before
		// this call.
		initdata();
	}

	/**
	 * Loads the chapter and book lists for the selected mark type and wraps each adapter in a
	 * fade-in animation adapter. The empty-state panel is set from the chapter list because the
	 * chapter tab is the one shown first.
	 */
	private void initdata() {
		if (2 == result) {
			signAll = getWavyLineAll();
			signChapter = getWavyLineChapter();
			chapter.setText("本章波浪线");
			all.setText("全部波浪线");
		} else if (3 == result) {
			signAll = getHighlightAll();
			signChapter = getHighlightChapter();
			chapter.setText("本章高亮");
			all.setText("全部高亮");
		} else {
			AppUtil.showToast(this, R.drawable.tips_error,
					R.string.read_sign_date_error);
		}
		adapterChapter = new SignListAdapter(signChapter);
		adapterAll = new SignListAdapter(signAll);
		adapterChapter
				.setOnItemDeleteBtnClickListener(new SignListAdapter.OnNoteListEventListener() {
					// The position check ignores taps on rows that no longer exist. The same oid
					// is first removed from the book list so both tabs stay in step, then the row
					// is deleted from the database, and only then is it dropped from the chapter
					// list.
					public void onItemDeleteBtnClick(int position) {
						if (position >= 0
								&& signChapter.size() > position) {
							String oid = signChapter.get(position).oid;
							for (int i = 0; i < signAll.size(); i++) {
								if (signAll.get(i).oid.equals(oid)) {
									signAll.remove(i);
									adapterAll.removeListDelete(i);
								}
							}
							adapterAll.notifyDataSetChanged();
							// The oid is read again here, so this call has to come before
							// signChapter.remove(position).
							readActionService.deleteSignByOid(signChapter.get(
									position).oid);
							signChapter.remove(position);
							adapterChapter.removeListDelete(position);
							adapterChapter.notifyDataSetChanged();
							if (signChapter == null
									|| signChapter.size() == 0) {
								noDataLay.setVisibility(View.VISIBLE);
							} else {
								noDataLay.setVisibility(View.INVISIBLE);
							}
						}
					}

					// Opens the reader at this mark. The first ';'-separated segment of jsonText
					// is split on ':' into pid and offset; for example, "p3:120;p3:180" gives pid
					// "p3" and offset "120".
					public void onItemClick(int position) {
						String pid = null;
						String offset = null;
						try {
							String[] arr = signChapter.get(position).jsonText
									.split(";")[0].split(":");
							pid = arr[0];
							offset = arr[1];
						} catch (Exception e) {
						}
						try {
							Intent intent = new Intent();
							// Without both parts, an intent with no extras is still returned,
							// which the caller receives like a plain back press. A non-numeric
							// html_index or offset throws before setResult, so the screen stays
							// open.
							if (StringUtil.isNotNull(pid)
									&& StringUtil.isNotNull(offset)) {
								intent.putExtra("pid", pid);
								intent.putExtra("pageIndex", Integer
										.parseInt(signChapter.get(position).html_index));
								intent.putExtra("offset", Integer
										.parseInt(offset));
							}
							setResult(RESULT_OK, intent);
							finish();
						} catch (Exception e) {
						}
					}

					// A long press records this row as the one whose delete button shows and makes
					// the passed view visible.
					public void onItemLongClick(View v, int position) {
						adapterChapter.setDeleteShowPosition(position);
						v.setVisibility(View.VISIBLE);
					}

				});
		adapterAll.setOnItemDeleteBtnClickListener(new SignListAdapter.OnNoteListEventListener() {
			// Mirrors the chapter handler. It removes the oid from the chapter list, which may be
			// null when no chapter was resolved, deletes the row, drops it from the book list and
			// sets the empty panel from the book list.
			public void onItemDeleteBtnClick(int position) {
				String oid = signAll.get(position).oid;
				for (int i = 0; signChapter != null && i < signChapter.size(); i++) {
					if (signChapter.get(i).oid.equals(oid)) {
						signChapter.remove(i);
						adapterChapter.removeListDelete(i);
					}
				}
				adapterChapter.notifyDataSetChanged();
				readActionService.deleteSignByOid(signAll.get(position).oid);
				signAll.remove(position);
				adapterAll.removeListDelete(position);
				adapterAll.notifyDataSetChanged();
				if (signAll == null || signAll.size() == 0) {
					noDataLay.setVisibility(View.VISIBLE);
				} else {
					noDataLay.setVisibility(View.INVISIBLE);
				}
			}

			// Same position parsing and result as the chapter list's item click, but read from the
			// book list.
			public void onItemClick(int position) {
				String pid = null;
				String offset = null;
				try {
					String[] arr = signAll.get(position).jsonText.split(";")[0]
							.split(":");
					pid = arr[0];
					offset = arr[1];
				} catch (Exception e) {
				}
				try {
					Intent intent = new Intent();
					if (StringUtil.isNotNull(pid)
							&& StringUtil.isNotNull(offset)) {
						intent.putExtra("pid", pid);
						intent.putExtra("pageIndex", Integer
								.parseInt(signAll.get(position).html_index));
						intent.putExtra("offset", Integer.parseInt(offset));
					}
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
				}
			}

			public void onItemLongClick(View v, int position) {
				adapterAll.setDeleteShowPosition(position);
				v.setVisibility(View.VISIBLE);
			}

		});
		// Each animation adapter is given its list view before being installed as that list's
		// adapter.
		AnimationAdapter animAdapterChapter = new AlphaInAnimationAdapter(
				adapterChapter);
		animAdapterChapter.setAbsListView(signListOfChapter);
		signListOfChapter.setAdapter(animAdapterChapter);
		AnimationAdapter animAdapterAll = new AlphaInAnimationAdapter(
				adapterAll);
		animAdapterAll.setAbsListView(signListOfAll);
		signListOfAll.setAdapter(animAdapterAll);
		if (signChapter == null || signChapter.size() == 0) {
			noDataLay.setVisibility(View.VISIBLE);
		} else {
			noDataLay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Book-wide marks for the current user and the book id held by ReadActivity.
	 */
	private List<Sign> getNoteAll() {
		List<Sign> signList = null;
		signList = readActionService.selectSignInBook(PageExtra.getUid(),
				ReadActivity.cruBookId);
		return signList;
	}

	/**
	 * Resolves the current chapter from the section at ReadView's html index in BookCatalog. It
	 * returns null when the catalog has no sections or the index is out of range, for example
	 * index 5 with only 5 sections.
	 */
	private List<Sign> getNoteChapter() {
		List<Sign> signList = null;
		if ((BookCatalog.getInstance().getAllSection() != null)
				&& (ReadView.getHtmlIndex() >= 0)
				&& (BookCatalog.getInstance().getAllSection().size() > ReadView
						.getHtmlIndex())) {
			signList = readActionService.selectSignInCruChapter(PageExtra
					.getUid(), ((Section) BookCatalog.getInstance().getAllSection().get(
					ReadView.getHtmlIndex())).chapterId, ReadActivity.cruBookId);
		}
		return signList;
	}

	/**
	 * Selects the chapter tab: it swaps the tab backgrounds and colours and shows only the chapter
	 * list. The right button gets the check icon while that adapter is in delete mode and the
	 * delete icon otherwise, and the empty panel follows signChapter.
	 */
	private void setChapterListShow() {
		whichIsShow = CODE_CHAPTER_SHOWING;
		chapter.setBackgroundResource(R.drawable.btn_read_note_left_white);
		chapter.setTextColor(Color.GRAY);
		all.setBackgroundResource(R.drawable.btn_read_note_right_black);
		all.setTextColor(Color.WHITE);
		signListOfChapter.setVisibility(View.VISIBLE);
		signListOfAll.setVisibility(View.INVISIBLE);
		if (adapterChapter != null) {
			if (adapterChapter.deleteState) {
				right.setBackgroundResource(R.drawable.read_btn_check);
			} else {
				right.setBackgroundResource(R.drawable.read_btn_delete);
			}
		}
		if (signChapter == null || signChapter.size() == 0) {
			noDataLay.setVisibility(View.VISIBLE);
		} else {
			noDataLay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same as setChapterListShow but for the book tab, using adapterAll's delete state and signAll
	 * for the empty panel.
	 */
	private void setAllListShow() {
		whichIsShow = CODE_ALL_SHOWING;
		all.setBackgroundResource(R.drawable.btn_read_note_right_while);
		all.setTextColor(Color.GRAY);
		chapter.setBackgroundResource(R.drawable.btn_read_note_left_black);
		chapter.setTextColor(Color.WHITE);
		signListOfAll.setVisibility(View.VISIBLE);
		signListOfChapter.setVisibility(View.INVISIBLE);
		if (adapterChapter != null) {
			if (adapterAll.deleteState) {
				right.setBackgroundResource(R.drawable.read_btn_check);
			} else {
				right.setBackgroundResource(R.drawable.read_btn_delete);
			}
		}
		if (signAll == null || signAll.size() == 0) {
			noDataLay.setVisibility(View.VISIBLE);
		} else {
			noDataLay.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backToRead();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void backToRead() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	private View.OnClickListener backClick = new View.OnClickListener() {
		public void onClick(View v) {
			backToRead();
		}
	};

	private View.OnClickListener rightClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(whichIsShow == 1){
				adapterChapter.initListDelete();
				if (adapterChapter.deleteState == true) {
					right.setBackgroundResource(R.drawable.read_btn_delete);
					adapterChapter.deleteState = false;
					adapterChapter.notifyDataSetChanged();
				} else {
					right.setBackgroundResource(R.drawable.read_btn_check);
					adapterChapter.deleteState = true;
					adapterChapter.notifyDataSetChanged();
				}
			}else{
				adapterAll.initListDelete();
				if (adapterAll.deleteState == true) {
					right.setBackgroundResource(R.drawable.read_btn_delete);
					adapterAll.deleteState = false;
					adapterAll.notifyDataSetChanged();
				} else {
					right.setBackgroundResource(R.drawable.read_btn_check);
					adapterAll.deleteState = true;
					adapterAll.notifyDataSetChanged();
				}
				
			}
			
		}
	};

	private View.OnClickListener tabClick = new View.OnClickListener() {
		// Both tab views share this listener and are told apart by view id.
		public void onClick(View v) {
			if (v.getId() == R.id.chapter) {
				setChapterListShow();
			} else if (v.getId() == R.id.all) {
				setAllListShow();
			}
		}
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_read_signlist);
	}

	@Override
	protected void init() {
		model = (ModelApplication)getApplication();
		Intent intent = getIntent();
		result = intent.getIntExtra("result", 0);
	}

	@Override
	protected void findViews() {
		mainLay = (LinearLayout) findViewById(R.id.main_lay);
		noDataLay = (LinearLayout) findViewById(R.id.no_data_lay);
		noDataIcon = (TextView) findViewById(R.id.no_data_icon);
		noDataText1 = (TextView) findViewById(R.id.no_data_text1);
		noDataText2 = (TextView) findViewById(R.id.no_data_text2);
		// The empty-state texts and icon follow the mark type, and other result values keep the
		// layout's defaults.
		if (2 == result) {
			noDataText1.setText("暂无波浪线");
			noDataText2.setText("在阅读界面长按文字可添加波浪线");
			noDataIcon.setBackgroundResource(R.drawable.icon_none_waveline);
		} else if (3 == result) {
			noDataText1.setText("暂无高亮");
			noDataText2.setText("在阅读界面长按文字可添加高亮");
			noDataIcon.setBackgroundResource(R.drawable.icon_none_highlight);
		}
		signListOfChapter = (ListView) findViewById(R.id.chapter_list);
		signListOfAll = (ListView) findViewById(R.id.all_list);
		back = (Button) findViewById(R.id.back);
		right = (Button) findViewById(R.id.right);
		chapter = (TextView) findViewById(R.id.chapter);
		all = (TextView) findViewById(R.id.all);
		// Starts on the chapter tab, which sets whichIsShow to 1 before any tab is tapped.
		setChapterListShow();
	}

	@Override
	protected void setListeners() {
		chapter.setOnClickListener(tabClick);
		all.setOnClickListener(tabClick);
		back.setOnClickListener(backClick);
		right.setOnClickListener(rightClick);
	}

	@Override
	protected void handleMessage() {
	}
	
	/**
	 * Highlights across the whole book for the current user and ReadActivity's book id.
	 */
	private List<Sign> getHighlightAll() {
		List<Sign> signList = null;
		signList = readActionService.selectHighlightInBook(PageExtra.getUid(),
				ReadActivity.cruBookId);
		return signList;
	}

	/**
	 * Highlights in the current chapter, using the same section bounds check as getNoteChapter;
	 * returns null when no chapter resolves.
	 */
	private List<Sign> getHighlightChapter() {
		List<Sign> signList = null;
		if ((BookCatalog.getInstance().getAllSection() != null)
				&& (ReadView.getHtmlIndex() >= 0)
				&& (BookCatalog.getInstance().getAllSection().size() > ReadView
						.getHtmlIndex())) {
			signList = readActionService.selectHighlightInCruChapter(PageExtra
					.getUid(), ((Section) BookCatalog.getInstance().getAllSection().get(
					ReadView.getHtmlIndex())).chapterId, ReadActivity.cruBookId);
		}
		return signList;
	}
	
	/**
	 * Wavy lines across the whole book for the current user and ReadActivity's book id.
	 */
	private List<Sign> getWavyLineAll() {
		List<Sign> signList = null;
		signList = readActionService.selectWavyLineInBook(PageExtra.getUid(),
				ReadActivity.cruBookId);
		return signList;
	}

	/**
	 * Wavy lines in the current chapter, using the same section bounds check; returns null when no
	 * chapter resolves.
	 */
	private List<Sign> getWavyLineChapter() {
		List<Sign> signList = null;
		if ((BookCatalog.getInstance().getAllSection() != null)
				&& (ReadView.getHtmlIndex() >= 0)
				&& (BookCatalog.getInstance().getAllSection().size() > ReadView
						.getHtmlIndex())) {
			signList = readActionService.selectWavyLineInCruChapter(PageExtra
					.getUid(), ((Section) BookCatalog.getInstance().getAllSection().get(
					ReadView.getHtmlIndex())).chapterId, ReadActivity.cruBookId);
		}
		return signList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
	}

}
