/*
 * Declares one constant: the app's custom push-message permission name.
 */
package com.obdera.chinaacc.ebook;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.obdera.chinaacc.ebook.permission.JPUSH_MESSAGE";
    }
}
