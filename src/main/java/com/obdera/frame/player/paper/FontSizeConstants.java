/*
 * Fixed values for paper text size, the list position of each size choice, and background colours
 * as "#rrggbb" strings.
 */
package com.obdera.frame.player.paper;

public class FontSizeConstants {

	/**
	 * Sizes rise from SMALL 70 through NORMAL 100 and BIG 130 to BIGER 160. The _ITEM positions 0
	 * to 3 follow that same order.
	 */
	public static final int PAPER_TEXT_SIZE_SMALL = 70;

	public static final int PAPER_TEXT_SIZE_BIG = 130;

	public static final int PAPER_TEXT_SIZE_NORMAL = 100;

	public static final int PAPER_TEXT_SIZE_BIGER = 160;

	// 小字体位置
	public static final int PAPER_TEXT_SIZE_SMALL_ITEM = 0;

	// 正常字体位置
	public static final int PAPER_TEXT_SIZE_NORMAL_ITEM = 1;

	// 较大字体位置
	public static final int PAPER_TEXT_SIZE_BIG_ITEM = 2;

	// 大字体位置
	public static final int PAPER_TEXT_SIZE_BIGER_ITEM = 3;

	public static final String PAPER_BACKGROUND_WHITE = "#ecedee";

	public static final String PAPER_BACKGROUND_BLUE = "#baffee";

	public static final String PAPER_BACKGROUND_ORANGE = "#ffdbbd";
	
	
	public static final String PAPER_BACKGROUND_GREEN = "#e5ffae";
}
