/*
 * Searches the open book's sections for a typed string and lists each hit as a short snippet with
 * the match in red; tapping a hit opens ReadActivity at that spot. startSearchContent resets the
 * state and calls search, which starts a thread running searchRunnable on the current pageIndex.
 * The runnable reads and parses that section's HTML, scans its text and table labels, buffers the
 * hits in searchResultOtherThread, and then posts loadMore to the UI thread. loadMore either shows
 * a batch (once 20 hits are buffered or the last section is done) or moves pageIndex on and starts
 * the next section. So sections are scanned one after another, and the thread and UI share
 * pageIndex, seachStr, isLoading and both result lists.
 */
package com.obdera.chinaacc.ebook.read.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.read.adapter.SearchResultListAdapter;
import com.obdera.chinaacc.ebook.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.read.entity.SearchResult;
import com.obdera.chinaacc.ebook.read.entity.Section;
import com.obdera.chinaacc.ebook.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.read.label.TableLabel;
import com.obdera.chinaacc.ebook.read.label.TableRaw;
import com.obdera.chinaacc.ebook.read.label.TableRawItem;
import com.obdera.chinaacc.ebook.read.label.TextLabel;
import com.obdera.chinaacc.ebook.read.util.ReadUtil;
import com.obdera.chinaacc.ebook.read.view.ReadView;
import com.obdera.chinaacc.ebook.view.xlist.XListView;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SeachActivity extends AppBaseActivity implements XListView.IXListViewListener {
	/**
	 * Static, so every instance shares it; initData fills it from BookCatalog, and the runnable
	 * indexes it with pageIndex.
	 */
	public static List<Section> sections;// 所有的章节
	public BookCatalog bookCatalog;
	private SearchResultListAdapter searchResultListAdapter;
	/**
	 * Backing list of the adapter; it is only changed on the UI thread, in loadMore and
	 * startSearchContent.
	 */
	private List<SearchResult> searchResult = new ArrayList<SearchResult>();
	/**
	 * Buffer the worker thread appends hits to; loadMore moves its items into searchResult and
	 * clears it.
	 */
	private List<SearchResult> searchResultOtherThread = new ArrayList<SearchResult>();
	private String bookId;

	private int listSize = 0;
	/**
	 * Section being scanned; each result also stores it as htmlIndex so the reader can open that
	 * section.
	 */
	public int pageIndex = 0;
	/**
	 * Starts empty, so any non-empty first query differs from it; startSearchContent ignores a
	 * query equal to the previous one.
	 */
	private String seachStr = "";
	private EditText editText;
	private int startIndex = -1;
	/**
	 * Monitor held for a whole section scan, so two runs of searchRunnable never scan at once.
	 */
	private String searchlock = "search";
	private LinearLayout mainLay;
	private Button back;
	private Button searchBtn;
	private RelativeLayout progressBar;
	private XListView listView;

	public static final int MSG_CODE_SEARCH_RESULT = 332;
	public static final int MSG_CODE_LOAD_COMPLETE = 333;

	/**
	 * True while a section is being scanned; onLoadMore checks it so a footer tap does not start
	 * loadMore during a scan.
	 */
	boolean isLoading = false;
	Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			synchronized (searchlock) {
				try {
					isLoading = true;
					// The last '/'-separated part of the section link is taken as the file name
					// under the book's htm directory.
					String[] ss = sections.get(pageIndex).link.split("/");
					String fileName = ss[ss.length - 1];
					if (fileName != null) {
						// Same buy/free directory choice as in initData, so the catalog and the
						// section files come from one book folder.
						String path = ReadActivity.isBuy ? ReadActivity.path
								: ReadActivity.freePath;
						String html = ReadUtil.readHTML(path + "/"
								+ ReadActivity.cruBookId + "/htm/" + fileName,
								ReadActivity.isBuy);
						// Parses the HTML into this section's labels, which getsearchLabels below
						// then returns.
						sections.get(pageIndex).makeCruLabels(SeachActivity.this, html);
					}
					if (!sections.get(pageIndex).cruLabelsIsEmpty()) {
						List<BasicLabel> contentLabels = sections.get(
								pageIndex).getsearchLabels(mContext);
						BasicLabel basicLabel = null;
						for (int i = 0; i < contentLabels.size(); i++) {
							basicLabel = contentLabels.get(i);
							// 0: text label
							if (basicLabel.type == 0) {

								startIndex = ((TextLabel) basicLabel).content
										.indexOf(seachStr);

								while (startIndex >= 0) {
									SearchResult searchResultItem = new SearchResult();
									// Snippet is up to 15 chars before the match, the match in a
									// red font tag, and up to 15 after; e.g. content of length 10
									// with "ab" at 3 gives chars 0..3 (start -12 clamped to 0),
									// the match, then chars 5..10 (end 20 clamped to 10).
									searchResultItem.html = substring(
											((TextLabel) basicLabel).content,
											startIndex - 15, startIndex)
											+ "<font color=\"red\">"
											+

											seachStr
											+ "</font>"
											+

											substring(
													((TextLabel) basicLabel).content,
													startIndex
															+ seachStr.length(),
													startIndex
															+ seachStr.length()
															+ 15);
									// id, htmlIndex and offset are what the item click hands to
									// ReadActivity to locate the hit.
									searchResultItem.id = basicLabel.labelId;
									searchResultItem.htmlIndex = pageIndex;
									searchResultItem.offset = startIndex;
									searchResultItem.sectionName = sections
											.get(pageIndex).name;
									searchResultItem.chapterName = sections
											.get(pageIndex).ChapterName;
									searchResultOtherThread
											.add(searchResultItem);

									// 设置下次的查找点
									startIndex = ((TextLabel) basicLabel).content
											.indexOf(
													seachStr,
													startIndex < 0 ? 0
															: startIndex + 1);
								}
							}
							// 2: table label
							if (basicLabel.type == 2) {

								// Any exception in a table is swallowed here, so the scan skips
								// the rest of that table and goes on with the next label.
								try {
									TableLabel tableLabel = (TableLabel) basicLabel;
									if (tableLabel.content != null) {

										for (TableRaw tableRaw : tableLabel.content) {
											if (tableRaw.itmes != null) {
												for (TableRawItem item : tableRaw.itmes) {
													// Each table cell is scanned like a text label, but
													// the hit takes the cell's own id instead of the
													// label's.
													startIndex = item.content
															.indexOf(seachStr);

													// 添加搜索结果

													while (startIndex >= 0) {
														SearchResult searchResultItem = new SearchResult();
														searchResultItem.html = substring(
																item.content,
																startIndex - 15,
																startIndex)
																+ "<font color=\"red\">"
																+

																seachStr
																+ "</font>"
																+

																substring(
																		item.content,
																		startIndex
																				+ seachStr.length(),
																		startIndex
																				+ seachStr
																						.length()
																				+ 15);
														searchResultItem.id = item.id;
														searchResultItem.htmlIndex = pageIndex;
														searchResultItem.offset = startIndex;
														searchResultItem.sectionName = sections
																.get(pageIndex).name;
														searchResultItem.chapterName = sections
																.get(pageIndex).ChapterName;

														searchResultOtherThread
																.add(searchResultItem);

														// 设置下次的查找点
														startIndex = item.content
																.indexOf(
																		seachStr,
																		startIndex < 0 ? 0
																				: startIndex + 1);
													}
												}
											}

										}
									}
								} catch (Exception e) {

								}

							}
						}

						// Parsed labels are dropped for every section except the one ReadView is
						// showing, so only that section keeps its parsed content in memory.
						if (ReadView.getHtmlIndex() != pageIndex) {
							sections.get(pageIndex).getCruLabels(mContext)
									.clear();
						}

					}

					isLoading = false;
					// loadMore touches views, so it is posted to the UI thread; this post is what
					// chains the scan on to the next section.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadMore();
						}
					});
				} catch (Exception e) {
					Log.d("seach", String.valueOf(e.getMessage()));
					e.printStackTrace();
					// A section that fails to read or parse is skipped, and the scan goes on.
					isLoading = false;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadMore();
						}
					});
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// Once 20 or more hits are buffered the scan pauses and shows them; a batch can exceed 20
		// because a whole section's hits are added before this check.
		if (searchResultOtherThread.size() >= 20) {
			for (SearchResult item : searchResultOtherThread) {
				searchResult.add(item);
			}
			searchResultOtherThread.clear();
			listSize = searchResult.size();
			listView.setFootText("共找到" + listSize + "条结果，点击加载更多");
			listView.stopLoadMore();
			progressBar.setVisibility(View.INVISIBLE);
			refreshListView();
			return;
		}
		// Last section done: whatever is buffered is flushed, and a toast says whether anything
		// was found at all.
		if (pageIndex >= sections.size() - 1) {
			for (SearchResult item : searchResultOtherThread) {
				searchResult.add(item);
			}
			searchResultOtherThread.clear();
			listSize = searchResult.size();
			if (listSize > 0) {
				Toast.makeText(this, "已查找出全部数据", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "很抱歉，没有找到相关内容哦", Toast.LENGTH_SHORT)
						.show();
			}
			progressBar.setVisibility(View.INVISIBLE);
			listView.setFootText("共找到" + listSize + "条结果，点击加载更多");
			listView.stopLoadMore();
			refreshListView();
		} else {
			// Not done and under 20 hits: go on to the next section; pageIndex is only advanced
			// here, so a paused scan resumes from the following section.
			pageIndex++;
			search(sections.get(pageIndex));
		}
	}

	/**
	 * 查询
	 * 
	 * @param section
	 */
	private void search(Section section) {
		// A new thread per section; the lock inside the runnable keeps them in sequence.
		Thread searchThread = new Thread(searchRunnable);
		searchThread.start();
		return;
	}

	/**
	 * 开始搜索
	 */
	private void startSearchContent() {
		// The query must be non-empty and different from the last one, and no scan may be running,
		// which is shown by the progress bar being visible.
		if (sections != null && sections.size() > pageIndex
				&& StringUtil.isNotNull(editText.getText().toString())
				&& !editText.getText().toString().equals(seachStr)
				&& progressBar.getVisibility() != View.VISIBLE) {
			seachStr = editText.getText().toString();
			listSize = 0;
			pageIndex = 0;
			searchResult.clear();
			// Footer loading stays off until refreshListView finds results.
			listView.setPullLoadEnable(false);
			search(sections.get(pageIndex));
			progressBar.setVisibility(View.VISIBLE);
			hideSoftInput();
		}
	}

	/**
	 * 刷新列表
	 */

	private void refreshListView() {
		searchResultListAdapter.notifyDataSetChanged();
		// The load-more footer is enabled only when the list has at least one item.
		if (searchResultListAdapter.getCount() > 0) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			Log.d(TAG, "onLoadMore...");
			loadMore();
		}
	}

	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideSoftInput();
			finish();
		}
	};

	private View.OnClickListener seachClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startSearchContent();
		}
	};

	private void hideSoftInput() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Clamps both ends into the string and returns "" for an empty or inverted range, so snippets
	 * near either edge never throw.
	 */
	private String substring(String str, int start, int end) {
		if (start < 0) {
			start = 0;
		}
		if (end > str.length()) {
			end = str.length();
		}
		if (end <= start) {
			return "";
		}
		return str.substring(start, end);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_read_seach_result);
	}

	@Override
	protected void init() {
		// bookId is later passed to BookCatalog.setData in initData.
		bookId = getIntent().getStringExtra("bookId");

	}

	@Override
	protected void findViews() {
		mainLay = (LinearLayout) findViewById(R.id.main_lay);
		back = (Button) findViewById(R.id.back);
		searchBtn = (Button) findViewById(R.id.seach);
		progressBar = (RelativeLayout) findViewById(R.id.wait);
		listView = (XListView) findViewById(R.id.result);
		editText = (EditText) findViewById(R.id.seach_edit);

		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
	}

	@Override
	protected void setListeners() {
		back.setOnClickListener(backClick);
		searchBtn.setOnClickListener(seachClick);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(SeachActivity.this, ReadActivity.class);
				// The tap position is moved back by one and clamped into searchResult; e.g.
				// position 0 gives 0, and position 5 with 3 results gives 2.
				position = position - 1 < 0 ? 0 : position - 1;
				position = position > searchResult.size() - 1 ? searchResult
						.size() - 1 : position;
				String pid = searchResult.get(position).id;
				i.putExtra("from", "search");

				i.putExtra("offset", searchResult.get(position).offset);
				i.putExtra("pid", pid);
				i.putExtra("pageIndex", searchResult.get(position).htmlIndex);
				// 返回
				setResult(RESULT_OK, i);
				startActivity(i);
				finish();

			}
		});

		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action starts a search; other actions are left to the
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					startSearchContent();
					return true;
				}
				return false;

			}
		});

	}

	@Override
	protected void handleMessage() {

	}

	/**
	 * Uses listView, so the views must already be bound when onCreate calls this.
	 */
	private void initData() {
		searchResultListAdapter = new SearchResultListAdapter(searchResult);
		listView.setAdapter(searchResultListAdapter);
		bookCatalog = BookCatalog.getInstance();
		// The catalog is read from list.xml in the current book's folder, chosen by the buy/free
		// flag.
		bookCatalog.setData(ReadActivity.isBuy ? ReadActivity.path
				+ "/" + ReadActivity.cruBookId + "/" + "list.xml"
				: ReadActivity.freePath + "/" + ReadActivity.cruBookId + "/"
						+ "list.xml", bookId);
		sections = bookCatalog.getAllSection();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
