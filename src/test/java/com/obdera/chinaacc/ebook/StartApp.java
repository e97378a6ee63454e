/*
 * Command-line entry that runs StartAppRun through JUnitCore, prints each failure trace, and exits
 * with status 0 on success or 1 on failure.
 */
package com.obdera.chinaacc.ebook;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() entry: runs the Robolectric "start" outside surefire. */
public class StartApp {
    public static void main(String[] args) {
        // Defaults the Robolectric property to false only when it is unset, so a value given with
        // -D is kept.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = new JUnitCore().run(StartAppRun.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "start: OK" : "start: FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
