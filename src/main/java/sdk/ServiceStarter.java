package sdk;

import android.app.Application;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.AppCenterService;

public abstract class ServiceStarter {

    /**
     * Starts the given App Center services for the application with the app secret.
     */
    @SafeVarargs
    public static void start(Application application, String secret, Class<? extends AppCenterService>... services) {
        AppCenter.start(application, secret, services);
    }
}
