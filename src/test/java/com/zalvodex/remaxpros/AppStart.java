package com.zalvodex.remaxpros;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn test -Dtest=AppStart` starts the stub servers, then the launcher activity as a tap on the app's
 * icon would, follows each screen the app opens, saves it as target/screens/NN-Name.png and prints its texts.
 * With -Dsignup=First,Last,e-mail it fills the sign-up page with them and picks the first area, as a new user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppDriver.startServers();
        Activity screen = AppDriver.launch();
        Dialog shown = null;
        for (int n = 1; screen != null; n++) {
            show(n, screen);
            String[] user = System.getProperty("signup", "").split(",");
            Activity next = screen instanceof SignupPageActivity && user.length == 3
                    ? AppDriver.signUp(screen, user[0], user[1], user[2]) : AppDriver.follow(6000);
            Dialog dialog = AppDriver.latestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("[dialog] " + AppDriver.texts(dialog.getWindow().getDecorView()));
                AppDriver.snap(dialog.getWindow().getDecorView(), String.format("%02d-dialog", n));
            }
            screen = next;
        }
    }

    private static void show(int n, Activity screen) throws Exception {
        String name = String.format("%02d-%s", n, screen.getClass().getSimpleName());
        System.out.println("[screen] " + name + " " + AppDriver.texts(screen.getWindow().getDecorView()));
        System.out.println("[picture] " + AppDriver.snap(screen.getWindow().getDecorView(), name));
    }
}
