package lorlanix.com.busjikoku;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * The app's start: the app-open ad follows the whole process's foreground.
 */
public class MyApplication extends Application {
    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appOpenManager);
    }
}
