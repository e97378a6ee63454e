/*
 * Checks NiftyDialogBuilder on a plain Activity. The fluent with... setters build and show a
 * two-button dialog whose clicks reach the given listeners, and getInstance hands back one builder
 * per context.
 */
package com.obdera.chinaacc.ebook.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.obdera.chinaacc.ebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NiftyDialogBuilderTest {

	@Test
	public void buttonClicksReachTheirListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each listener appends its own number, so the list records both which buttons fired and
		// in what order.
		final List<String> clicks = new ArrayList<String>();
		final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(activity);
		builder.withTitle("退出提示").withMessage("您真的要退出吗?").withMessageColor("#50A0B8")
				.withEffect(Effectstype.SlideBottom).withDuration(500)
				.withButton1Text("取消").withButton2Text("确定")
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clicks.add("1");
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clicks.add("2");
						// Only the second listener dismisses, so the dialog is still open when
						// button2 is clicked after button1.
						builder.dismiss();
					}
				}).show();

		builder.findViewById(R.id.nifty_button1).performClick();
		builder.findViewById(R.id.nifty_button2).performClick();
		assertEquals("[1, 2]", clicks.toString());
		assertFalse(builder.isShowing());
	}

	@Test
	public void oneBuilderPerContext() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		NiftyDialogBuilder first = NiftyDialogBuilder.getInstance(a);
		// A second call with the same activity returns the same object, while a different activity
		// gets its own.
		assertSame(first, NiftyDialogBuilder.getInstance(a));
		assertNotSame(first, NiftyDialogBuilder.getInstance(b));
	}
}
