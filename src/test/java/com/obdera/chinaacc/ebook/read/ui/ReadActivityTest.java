package com.obdera.chinaacc.ebook.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.read.entity.Bookmark;
import com.obdera.chinaacc.ebook.read.entity.PageBitmap;
import com.obdera.chinaacc.ebook.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.read.view.ReadView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ReadActivityTest {

	private static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes("UTF-8"));
		out.close();
	}

	/** 试读书按下载后的样子放在 trybook/<id>/ 下：list.xml 和 htm/ */
	private static void layOutBook(String bookId) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "chinaacc_ebook/trybook/" + bookId);
		write(new File(dir, "list.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<book name=\"测试书\" audition=\"5\"><volume id=\"v1\" name=\"\">"
				+ "<chapter id=\"c1\" name=\"第一章\" link=\"http://h/b/htm/c1.htm\">"
				+ "<section id=\"s1\" link=\"http://h/b/htm/s1.htm\">第一节</section>"
				+ "<section id=\"s2\" link=\"http://h/b/htm/s2.htm\">第二节</section>"
				+ "</chapter></volume></book>");
		StringBuilder body = new StringBuilder("<html><body><h1>第一节 概述</h1>");
		for (int i = 0; i < 30; i++) {
			body.append("<p>会计是以货币为主要计量单位，反映和监督一个单位经济活动的一种经济管理工作。第" + i + "段。</p>");
		}
		write(new File(dir, "htm/s1.htm"), body.append("</body></html>").toString());
		write(new File(dir, "htm/s2.htm"), "<html><body><p>第二节 内容</p></body></html>");
	}

	private static void touch(ReadView v, int action, float x, float y, long down) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void opensBookOnFirstPageTurnsPageAndStoresBookmark() throws Exception {
		PageExtra.setUid("u1");
		Preference.getInstance_2().writeModelOfTurnPage(1);
		layOutBook("b100");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
		intent.putExtra("bookId", "b100");
		intent.putExtra("isBuy", false);
		intent.putExtra("bookName", "测试书");
		ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();

		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ReadView readView = (ReadView) root.getChildAt(0);

		// 第一页
		assertEquals(0, ReadView.getHtmlIndex());
		assertEquals(0, ReadView.getPageIndex());
		assertEquals(PageBitmap.STATE_OF_BITMAP_READY, PageBitmap.getInstance(2).stateOfBitmap);
		assertTrue(BookCatalog.getInstance().getAllSection().get(0).pageReads.size() >= 2);

		// 向左滑动翻到下一页
		long down = SystemClock.uptimeMillis();
		float w = readView.getWidth() > 0 ? readView.getWidth() : 360;
		touch(readView, MotionEvent.ACTION_DOWN, w * 0.8f, 300, down);
		touch(readView, MotionEvent.ACTION_MOVE, w * 0.5f, 300, down);
		touch(readView, MotionEvent.ACTION_MOVE, w * 0.2f, 300, down);
		touch(readView, MotionEvent.ACTION_UP, w * 0.2f, 300, down);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ReadView.getHtmlIndex());
		assertEquals(1, ReadView.getPageIndex());

		// 书签：标题栏按钮加在当前页，书签列表里有这一条
		activity.findViewById(R.id.addmark).performClick();
		List<Bookmark> marks = new ReadDBHelper().selectBookmark("u1", "b100");
		assertEquals(1, marks.size());
		assertEquals(0, marks.get(0).getSectionIndex());
		assertTrue(readView.hasBookMark());
	}
}
