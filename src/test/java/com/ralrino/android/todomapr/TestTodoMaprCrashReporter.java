package com.ralrino.android.todomapr;

import com.ralrino.android.todomapr.services.ServiceStandIn;
import org.acra.ACRA;

/**
 * The app's Application as the tests and RunApp start it (Robolectric takes a "Test"-prefixed
 * application class when there is one): ACRA runs as in the app, but sends no report off this
 * machine, and the web services are answered by the local stand-in (stubs/services), started once.
 */
public class TestTodoMaprCrashReporter extends TodoMaprCrashReporter {

    @Override
    public void onCreate() {
        super.onCreate();
        // The app leaves its cursors to the garbage collector: no warning for each of them.
        dalvik.system.CloseGuard.setReporter((message, allocationSite) -> { });
        if (System.getProperty("todomapr.services") == null) {
            try {
                System.setProperty("todomapr.services", ServiceStandIn.start(0));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        ACRA.getErrorReporter().removeAllReportSenders();
    }
}
