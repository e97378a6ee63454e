/*
 * Walks the app's launch chain under Robolectric. After the stub server starts, SplashActivity is
 * built. For each screen the main looper is pumped until that activity starts another one, the
 * current screen is dumped and drawn, and the next activity is built from the captured Intent. At
 * the end the number of rows in the major table is printed through DBHelper.
 */
package com.obdera.chinaacc.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.app.ui.SplashActivity;
import com.obdera.frame.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the app under Robolectric against the replacement server: launches SplashActivity, follows each activity
 * the app starts next, prints what each screen shows and writes a PNG of each under target/screens/.
 * Not a *Test, so `mvn test` does not run it; `mvn -q test-compile exec:java` runs it through StartApp.main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppRun {
	@Test
	public void start() throws Exception {
		StubServer.start();
		Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At most four screens are followed. The loop stops early when an activity starts nothing,
		// or starts an Intent without a component.
		for (int step = 0; step < 4 && a != null; step++) {
			Intent next = null;
			// Up to 150 rounds of a 20 ms real sleep plus 100 ms of looper time, i.e. about 3 s
			// real and 15 s simulated per screen. The sleeps give background threads time to
			// finish.
			for (int i = 0; i < 150 && next == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(a).getNextStartedActivity();
			}
			show(a, step);
			if (next == null || next.getComponent() == null) {
				break;
			}
			// The Intent is passed to buildActivity so its extras reach the new activity, just as
			// a real start would deliver them.
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			a = Robolectric.buildActivity(c, next).setup().get();
		}
		Cursor c = DBHelper.getInstance().getDatabase().rawQuery("select count(*) from major", null);
		c.moveToFirst();
		System.out.println("majors stored: " + c.getInt(0));
		c.close();
	}

	private static void show(Activity a, int step) throws Exception {
		// Idling first runs pending posts and layout, so the text and pixels captured reflect the
		// settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder("== screen " + step + ": " + a.getClass().getSimpleName() + "\n");
		dump(a.getWindow().getDecorView(), sb);
		System.out.print(sb);
		File out = new File("target/screens/" + step + "-" + a.getClass().getSimpleName() + ".png");
		System.out.println("screenshot: " + snapshot(a, out).getAbsolutePath());
	}

	/** Draws the window into a PNG (works under GraphicsMode NATIVE only; LEGACY draws nothing). */
	static File snapshot(Activity activity, File out) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Math.max(1, …) guards against a zero width or height before layout, which createBitmap
		// rejects.
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
				Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bmp));
		out.getParentFile().mkdirs();
		try (java.io.FileOutputStream fo = new java.io.FileOutputStream(out)) {
			bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fo);
		}
		return out;
	}

	private static void dump(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		// Subclasses such as Button and EditText also match. Views with empty text are left out of
		// the dump.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb);
		}
	}
}
