/*
 * Routes crash reporting through App Center: startCrashReporting starts the SDK with the Crashes
 * module for the application, and reportException forwards a handled throwable to Crashes.
 */
package permissions;

import android.app.Application;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

public abstract class CrashReporter {


    public static void startCrashReporting(Application application) {
         AppCenter.start(application, "YOUR_APP_CENTER_SECRET", Crashes.class);
    }

    public static void reportException(Throwable exception){
        Crashes.trackError(exception);
    }

}
