/*
 * Integer message codes for the player: positive values signal update and load events, negative
 * values report surface changes and failures such as a missing URL, encryption, storage or file
 * errors.
 */
package com.obdera.frame.player;

public class BasePlayerMessage {
	public static final int PLAYER_UPDATE = 0x1000;
	public static final int LOAD_PLAYER_AUDIO = 0x41001;

	public static final int NULL_URL = -0x1;
	public static final int SURFACE_DESTROY = -0x2;
	public static final int SURFACE_CREATE = -0x3;
	public static final int ENCRYPT_FAIL = -0x4;
	public static final int SDCARD_NOTEXISTS = -0x5;
	public static final int FILE_NOTEXISTS = -0x6;

}
