/*
 * Checks that picking a major records it and fills the user's shelf from the server before opening
 * the main screen. setUp puts three known majors in the database. choose opens the page, waits for
 * the list, clicks one slot and waits for the next activity. The test registers a user on the stub
 * server first and sets PageExtra's uid, because the books are fetched for that uid.
 */
package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.MajorService;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * 选专业：专业来自数据库；点一个专业 → 记下专业、向服务器取该用户的图书存上书架 → 书架（主界面）
 */
@RunWith(RobolectricTestRunner.class)
public class LeadMajorActivityTest {

	/**
	 * Clearing the majors before inserting keeps the list at exactly three majors across tests
	 * that share the database.
	 */
	@Before
	public void setUp() {
		StubServer.start();
		MajorService majorService = new MajorService(RuntimeEnvironment.getApplication());
		majorService.deleteAllMajor();
		String[][] majors = { { "1", "会计从业" }, { "2", "初级职称" }, { "3", "中级职称" } };
		for (int i = 0; i < majors.length; i++) {
			LeadMajor major = new LeadMajor();
			major.setMajorId(majors[i][0]);
			major.setMajorName(majors[i][1]);
			major.setMajorColor("#3D9BE9");
			// The sequence runs 1..3 in array order, so 会计从业, 初级职称 and 中级职称 are listed in that
			// order.
			major.setMajorSeqence(i + 1);
			majorService.insertMajor(major);
		}
	}

	/** 打开选专业，点第 row 行第 slot 个专业，返回下一个界面 */
	private Intent choose(int row, int slot) throws InterruptedException {
		LeadMajorActivity activity = Robolectric.buildActivity(LeadMajorActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lead_major_list);
		// The adapter is set later, so the test polls for up to about 2 s until it appears.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 有表头：第0行是表头
		assertEquals(1 + 2, list.getAdapter().getCount());
		// row + 1 skips the header. For example, choose(1, 0) gives view 2, the left slot of the
		// second row.
		View item = list.getAdapter().getView(row + 1, null, list);
		item.findViewById(slot == 0 ? R.id.layout0 : R.id.layout1).performClick();
		Intent next = null;
		// Polls for up to about 5 s, because the next screen starts only after the server's books
		// have been saved.
		for (int i = 0; i < 250 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertTrue(activity.isFinishing());
		return next;
	}

	@Test
	public void chosenMajorsBooksGoOnTheShelf() throws Exception {
		// The uid must exist on the stub server so it can return books for it.
		String uid = LoginActivityTest.register("core2_lead", "secret1");
		PageExtra.setUid(uid);

		// 第二行左边：中级职称（推荐书3001）
		Intent next = choose(1, 0);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", Preference.getInstance().readMajorid());
		List<Book> shelf = new BookshelfService(RuntimeEnvironment.getApplication()).selectBookShelf(uid);
		assertEquals(1, shelf.size());
		assertEquals("3001", shelf.get(0).getBookId());
	}
}
