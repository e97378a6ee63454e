/*
 * Stores the paper text size and the paper text size item as integers in the inherited
 * preferences, falling back to the FontSizeConstants normal values when nothing is saved;
 * getInstance lazily creates one shared instance.
 */
package com.obdera.frame.player;

import android.content.SharedPreferences;

import com.obdera.frame.db.AppPreference;
import com.obdera.frame.player.paper.FontSizeConstants;

public class PlayerPreference extends AppPreference {

	public static final String PAPER_TEXT_SIZE = "paper_text_size";
	
	public static final String PAPER_TEXT_SIZE_ITEM = "paper_text_size_item";

	protected static PlayerPreference INSTANCE;

	public static PlayerPreference getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PlayerPreference();
		}
		return INSTANCE;
	}

	public int readPaperTextSize() {
		return mSP.getInt(PAPER_TEXT_SIZE, FontSizeConstants.PAPER_TEXT_SIZE_NORMAL);
	}

	public void writePaperTextSize(int size) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(PAPER_TEXT_SIZE, size);
		// commit writes synchronously, and its boolean result is not checked.
		editor.commit();
	}

	public int readPaperTextSizeItem() {
		return mSP.getInt(PAPER_TEXT_SIZE_ITEM, FontSizeConstants.PAPER_TEXT_SIZE_NORMAL_ITEM);
	}

	public void writePaperTextSizeItem(int size) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(PAPER_TEXT_SIZE_ITEM, size);
		editor.commit();
	}
}
