// The start command's runner (not a test): the launcher activity under Robolectric, with the
// host stand-ins up on loopback, printing the screen the app reaches.
package standin;

import android.app.Activity;

import com.renrinex.AppTestBase;

import org.junit.Test;

/** Run with: mvn -q test -Dtest=AppStart */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Activity screen = startApp();
        System.out.println("== screen: " + screen.getClass().getName());
        System.out.print(texts(screen));
        System.out.println("== back end: " + backEnd.getBaseUrl());
    }
}
