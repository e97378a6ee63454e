/*
 * Manages a popup for reading, editing and deleting the text of one note, shown over a translucent
 * full-size frame with a centred panel. The caller builds it, attaches it with addNoteView, sets
 * an OnNoteEvenListener and then calls one of the showOut overloads in read or edit mode. Note
 * text is loaded and updated through ReadDBHelper by note id. Saving a note that has no id, and
 * every delete, go to the listener instead. The animation listeners keep animationIsRuning
 * current, which makes showOut skip its animation and hideIn do nothing while an animation is
 * running; at the end of each animation they set the final visibility.
 */
package com.obdera.chinaacc.ebook.read.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.read.entity.Note;
import com.obdera.chinaacc.ebook.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.read.entity.Settings;
import com.obdera.lib.utils.StringUtil;

public class NoteEditView {

	/**
	 * state starts at 0, neither of these values, so the first press of the edit button switches
	 * to edit mode instead of saving.
	 */
	private static final int STATE_OF_SHOW = 1;
	private static final int STATE_OF_EDIT = 2;
	private OnNoteEvenListener onNoteEvenListener;
	private FrameLayout backView;
	private TextView content;
	private Button cancel;
	private Button edit;
	private Button delete;
	private Context context;
	public final static int ACTION_SHOW_EDIT = 0;
	public final static int ACTION_SHOW_READ = 1;
	private EditText editContent;
	private LinearLayout noteEditView;
	private String note_id;
	private String oid;
	private ReadDBHelper readActionService;
	private String contentStr;
	/**
	 * This static field is shared by every instance and is set only by the animation end
	 * callbacks. The instance method isShowing() instead checks backView's visibility.
	 */
	public static boolean isShowing = false;
	private Note _note;
	// 初始化显示动画
	private Animation showOutAnimation;
	// 退出时动画
	private Animation hideInAnimation;
	private boolean animationIsRuning = false;
	private int state = 0;
	// 0：章节目录调用，1：主页面调用
	private int ShowType = 0;

	public void addNoteView(ViewGroup v) {
		v.addView(backView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The panel is 80% of the shorter screen side: on a 1080x1920 screen, 1080 * 8 / 10 = 864
		// px.
		int width = (Settings.deviceWidth > Settings.deviceHeigh ? Settings.deviceHeigh
				: Settings.deviceWidth)
				* (10 - 2) / 10;
		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp3.gravity = Gravity.CENTER;
		backView.addView(noteEditView, lp3);
		// Being clickable lets the backdrop take touches outside the panel, so the views beneath
		// don't receive them.
		backView.setClickable(true);
		backView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The constructor builds the views but doesn't attach them; addNoteView must be called before
	 * anything can appear.
	 */
	public NoteEditView(Context context) {
		this.context = context;
		backView = new FrameLayout(context);
		backView.setBackgroundResource(R.drawable.tranimage);
		noteEditView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_note_edit, null);
		cancel = (Button) noteEditView.findViewById(R.id.cancel);
		delete = (Button) noteEditView.findViewById(R.id.delete);
		edit = (Button) noteEditView.findViewById(R.id.edit);
		content = (TextView) noteEditView.findViewById(R.id.content);
		editContent = (EditText) noteEditView.findViewById(R.id.content_edit);
		cancel.setOnClickListener(cancelClickListener);
		delete.setOnClickListener(deleteClickListener);
		edit.setOnClickListener(editClickListener);
		readActionService = new ReadDBHelper();
	}

	/**
	 * Both animations are loaded once, on first use, with their listeners attached.
	 */
	private void initAnimation() {
		if (showOutAnimation == null) {
			showOutAnimation = AnimationUtils.loadAnimation(context,
					R.anim.note_show_out);
			showOutAnimation.setAnimationListener(showOutAnimationListener);
		}
		if (hideInAnimation == null) {
			hideInAnimation = AnimationUtils.loadAnimation(context,
					R.anim.note_hide_in);
			hideInAnimation.setAnimationListener(hideInAnimationListener);
		}
	}

	/**
	 * 供主页面调用的
	 */
	public void showOut(Note note, int action) {
		this._note = note;
		ShowType = 1;
		// Fields are filled only when the note has an id; otherwise the text views keep their
		// current contents.
		if (StringUtil.isNotNull(note.getNote_id())) {
			oid = note.getOid();
			note_id = note.getNote_id();
			contentStr = readActionService.selectnoteContentByNoteid(note
					.getNote_id());
			if (StringUtil.isNotNull(contentStr)) {
				content.setText(contentStr);
				editContent.setText(contentStr);
			}
		}
		// Any other action value leaves the current state and buttons unchanged.
		if (action == ACTION_SHOW_EDIT) {
			setEditState();
		} else if (action == ACTION_SHOW_READ) {
			setShowState();
		}

		// While an animation is running, only the content and mode are updated; no animation
		// starts.
		if (!animationIsRuning) {
			initAnimation();
			backView.clearAnimation();
			backView.startAnimation(showOutAnimation);
			// Made visible right away so the panel is drawn while the show animation plays.
			backView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 供章节目录调用的
	 */
	public void showOut(int action, String note_id) {
		// oid is not set here, so a delete from this path passes whatever oid the last main-page
		// call or hideIn left.
		ShowType = 0;
		this.note_id = note_id;
		if (StringUtil.isNotNull(note_id)) {
			contentStr = readActionService.selectnoteContentByNoteid(note_id);
			if (StringUtil.isNotNull(contentStr)) {
				content.setText(contentStr);
				editContent.setText(contentStr);
			}
		}
		if (action == ACTION_SHOW_EDIT) {
			setEditState();
		} else if (action == ACTION_SHOW_READ) {
			setShowState();
		}

		if (!animationIsRuning) {
			initAnimation();
			backView.clearAnimation();
			backView.startAnimation(showOutAnimation);
			backView.setVisibility(View.VISIBLE);
		}
	}

	// 关闭窗口
	public void hideIn() {
		// A close requested during an animation is ignored entirely, including the clearing of
		// fields.
		if (!animationIsRuning) {
			hideSoftInput();
			oid = "";
			note_id = "";
			contentStr = "";
			content.setText(contentStr);
			editContent.setText(contentStr);
			initAnimation();
			backView.clearAnimation();
			backView.startAnimation(hideInAnimation);
			_note = null;
		}
	}

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideIn();
		}
	};
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A delete from the chapter listing passes an empty note id; a delete from the main
			// page passes the id of the Note given to showOut. A listener must be set first, or
			// the call throws NullPointerException.
			if (ShowType == 0) {
				onNoteEvenListener.ondeleteNote(oid, "", ShowType);
			} else {
				String id = "";
				if (_note != null) {
					id = _note.getNote_id();
				}
				onNoteEvenListener.ondeleteNote(oid, id, ShowType);
			}

			hideIn();
		}
	};
	/**
	 * Static, so the 200 ms window is shared across all instances.
	 */
	private static long lastClickTime;
	public boolean isClick = false;

	/**
	 * Only a call that returns false moves lastClickTime. For calls at 0, 150 and 250 ms, the
	 * second returns true and the third returns false, because it is 250 ms after the first.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 200) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	private View.OnClickListener editClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (state == STATE_OF_EDIT) {
				// The second check, on the trimmed text, rejects input that holds only whitespace
				// if StringUtil.isNotNull treats the trimmed empty text as empty.
				if (StringUtil.isNotNull(editContent.getText().toString())
						&& StringUtil.isNotNull(editContent.getText()
								.toString().trim())) {
					// An existing note is updated in the database here; text with no note id goes
					// to the listener through onSaveNote.
					if (StringUtil.isNotNull(note_id)) {
						readActionService.updateNoteContent(note_id,
								editContent.getText().toString());
					} else {
						onNoteEvenListener.onSaveNote(editContent.getText()
								.toString());
					}
					hideIn();
				} else {
					Toast.makeText(context, "请输入笔记内容", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// From read or initial state, the first press switches to editing and the next
				// press saves.
				setEditState();
			}
		}
	};

	private void setShowState() {
		state = STATE_OF_SHOW;
		content.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the hidden view's space, so the panel's size doesn't jump between modes.
		editContent.setVisibility(View.INVISIBLE);
		delete.setVisibility(View.VISIBLE);
		edit.setText("编辑");
	}

	private void setEditState() {
		state = STATE_OF_EDIT;
		content.setVisibility(View.INVISIBLE);
		editContent.setVisibility(View.VISIBLE);
		// Delete is hidden while editing, so only cancel and save remain.
		delete.setVisibility(View.INVISIBLE);
		edit.setText("保存");
		showSoftInput();
	}

	private Animation.AnimationListener showOutAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation arg0) {
			animationIsRuning = true;
		}

		public void onAnimationRepeat(Animation arg0) {

		}

		public void onAnimationEnd(Animation arg0) {
			animationIsRuning = false;
			// Visibility is set again at the end, and isShowing is set only once the animation has
			// finished.
			backView.setVisibility(View.VISIBLE);
			isShowing = true;
		}
	};

	private Animation.AnimationListener hideInAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation arg0) {
			animationIsRuning = true;
		}

		public void onAnimationRepeat(Animation arg0) {

		}

		public void onAnimationEnd(Animation arg0) {
			animationIsRuning = false;
			// The frame is hidden only after the hide animation ends, so the panel stays visible
			// while it animates out.
			backView.setVisibility(View.INVISIBLE);
			isShowing = false;
		}
	};

	public void setOnNoteEvenListener(
			OnNoteEvenListener onNoteEvenListener) {
		this.onNoteEvenListener = onNoteEvenListener;
	}

	public interface OnNoteEvenListener {
		public void ondeleteNote(String oid, String noteid, int showtype);

		public void onSaveNote(String noteContent  );

	}

	/**
	 * 返回当前是否显示笔记弹出框
	 */
	public boolean isShowing() {
		if (backView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	private void hideSoftInput() {
		// 隐藏键盘
		InputMethodManager im = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
		im.hideSoftInputFromWindow(editContent.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * editText获得焦点，显示键盘效果
	 */
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		editContent.requestFocus();
		// Moves the caret to the end of the loaded text before the keyboard opens.
		editContent.setSelection(editContent.length());
		imm.showSoftInput(editContent, 0);
	}
}
