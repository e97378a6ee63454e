/*
 * Keeps the current session (user id, session id, user name, chosen major class and two flags) in
 * static fields shared across the whole process. Parcel support lets that state travel between
 * components. Writing any instance copies the current statics into the parcel. Reading one back
 * through CREATOR overwrites those statics, so unparcelling changes the global state. Only setUid
 * also persists its value, through Preference, which getLastUid reads back.
 */
package com.obdera.chinaacc.ebook.app.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.obdera.chinaacc.ebook.app.config.Preference;

/**
 * 共享数据
 */
public class PageExtra implements Parcelable {

	private static String uid = "";
	private static String sid = "";
	private static String userName = "";
	private static String majorClassID;
	private static String majorClassName;

	// 是否为用户信息
	private static boolean isUserData = false;
	// 是否登录
	private static boolean isLogin = false;

	/**
	 * The order must match writeToParcel: five strings, then two booleans. readStringArray and
	 * readBooleanArray fail if the written lengths differ from these array sizes of 5 and 2.
	 */
	public PageExtra(Parcel in) {
		String[] strs = new String[5];
		in.readStringArray(strs);
		uid = strs[0];
		sid = strs[1];
		userName = strs[2];
		majorClassID = strs[3];
		majorClassName = strs[4];

		boolean[] bls = new boolean[2];
		in.readBooleanArray(bls);
		isUserData = bls[0];
		isLogin = bls[1];

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Takes a snapshot of the statics at call time; the instance itself holds no fields.
		dest.writeStringArray(new String[] { uid, sid, userName, majorClassID, majorClassName });
		dest.writeBooleanArray(new boolean[] { isUserData, isLogin });
	}

	public static final Parcelable.Creator<PageExtra> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<PageExtra>()
	{
		@Override
		public PageExtra createFromParcel(Parcel in,ClassLoader arg1)
		{
			return new PageExtra(in);
		}

		@Override
		public PageExtra[] newArray(int size)
		{
			return new PageExtra[size];
		}
	});

	public static String getUid() {
		// Only uid is null-guarded, so a null from setUid or from a parcel reads back as an empty
		// string, while the other getters may return null.
		return uid == null ? "" : uid;
	}

	public static void setUid(String uid) {
		PageExtra.uid = uid;
		// Persisted so that getLastUid still returns this id after the static fields are reset,
		// for example in a new process.
		Preference.getInstance().writeUID(uid);
	}

	public static String getLastUid() {
		return Preference.getInstance().readUID();
	}

	public static String getSid() {
		return sid;
	}

	public static void setSid(String sid) {
		PageExtra.sid = sid;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		PageExtra.userName = userName;
	}

	public static String getMajorClassID() {
		return majorClassID;
	}

	public static void setMajorClassID(String majorClassID) {
		PageExtra.majorClassID = majorClassID;
	}

	public static String getMajorClassName() {
		return majorClassName;
	}

	public static void setMajorClassName(String majorClassName) {
		PageExtra.majorClassName = majorClassName;
	}

	public static boolean isUserData() {
		return isUserData;
	}

	public static void setUserData(boolean isUserData) {
		PageExtra.isUserData = isUserData;
	}

	public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		PageExtra.isLogin = isLogin;
	}
}
