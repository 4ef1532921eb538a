/*
 * Runs once per process before any activity is created, so both libraries are ready before any
 * screen uses them.
 */
package dating.app.flirt.chat.matcher;

import android.app.Application;

import com.vk.sdk.VKSdk;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Starts the VK SDK (MessageAdapter reads VKUIHelper.getApplicationContext()) and Joda's time
 * zones (the people cards use Joda and do not load them themselves).
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Both are given the Application, not an activity, so the stored context outlives every
        // screen.
        VKSdk.initialize(this);
        JodaTimeAndroid.init(this);
    }
}
