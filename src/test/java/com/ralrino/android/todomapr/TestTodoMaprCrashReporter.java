package com.ralrino.android.todomapr;

import org.acra.ACRA;

/**
 * The app's Application as the tests and RunApp start it (Robolectric takes a "Test"-prefixed
 * application class when there is one): ACRA runs as in the app, but sends no report off this
 * machine, and web-service calls that no test points at the local stand-in go to a closed local
 * port instead of the real services.
 */
public class TestTodoMaprCrashReporter extends TodoMaprCrashReporter {

    @Override
    public void onCreate() {
        super.onCreate();
        // The app leaves its cursors to the garbage collector: no warning for each of them.
        dalvik.system.CloseGuard.setReporter((message, allocationSite) -> { });
        if (System.getProperty("todomapr.services") == null) {
            System.setProperty("todomapr.services", "http://127.0.0.1:9");
        }
        ACRA.getErrorReporter().removeAllReportSenders();
    }
}
