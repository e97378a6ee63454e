/*
 * Holds one page's context (user, session, course, chapter, section and book ids, a page title and
 * two flags) in static fields shared across the process, and moves it through a Parcel.
 * writeToParcel packs the seven strings and then the two booleans. The Parcel constructor reads
 * them back in the same order into those statics, so unparcelling replaces the shared values.
 * getSid and getUid prefer values saved in preferences over the static fields.
 */
package com.obdera.chinaacc.ebook.scan.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdera.chinaacc.ebook.scan.player.utils.PreferenceHelper;

public class PageExtra implements Parcelable {


    public static String uid = "";

    public static String sid = "";

    public static String courseId = "";

    public static String chapterId = "";

    public static String sectionId = "";

    public static String bookId = "";

    public static String pageTitle = "";

    public static boolean flagOne = false;

    public static boolean flagTwo = false;

    public static String getSid() {
        // Returns the saved "extra-sid" preference, falling back to the static sid when none is
        // stored; getUid does the same with "extra-uid".
        return PreferenceHelper.getInstance().getString("extra-sid", sid);
    }

    public static String getUid() {
        return PreferenceHelper.getInstance().getString("extra-uid", uid);
    }

    /**
     * Reads a 7-string array and then a 2-boolean array. Sizes and order must match writeToParcel
     * or the values land in the wrong fields. It assigns the static fields, not per-instance ones.
     */
    public PageExtra(Parcel source) {
        String[] stringArray = new String[7];
        source.readStringArray(stringArray);
        uid = stringArray[0];
        sid = stringArray[1];
        courseId = stringArray[2];
        chapterId = stringArray[3];
        sectionId = stringArray[4];
        bookId = stringArray[5];
        pageTitle = stringArray[6];

        boolean[] booleanArray = new boolean[2];
        source.readBooleanArray(booleanArray);
        flagOne = booleanArray[0];
        flagTwo = booleanArray[1];
    }

    public static final Parcelable.Creator<PageExtra> CREATOR = android.support.v4.a.a_2
            .a(new PageExtraCreator());

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] stringArray = new String[7];
        stringArray[0] = uid;
        stringArray[1] = sid;
        stringArray[2] = courseId;
        stringArray[3] = chapterId;
        stringArray[4] = sectionId;
        stringArray[5] = bookId;
        stringArray[6] = pageTitle;
        dest.writeStringArray(stringArray);

        boolean[] booleanArray = new boolean[2];
        booleanArray[0] = flagOne;
        booleanArray[1] = PageExtra.flagTwo;
        dest.writeBooleanArray(booleanArray);
    }

}
