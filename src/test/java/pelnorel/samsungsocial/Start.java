package pelnorel.samsungsocial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app against the stub server as the system would,
 * runs it for a while without any user's taps, prints what is on screen and saves a screenshot.
 * Not one of the tests: surefire runs it only when asked with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Stub server: " + Anfitrion.servidor().baseUrl());
        Anfitrion.lanzaApp();
        Anfitrion.corre(Long.getLong("segundos", 3) * 1000);
        System.out.println("---- on screen ----\n" + Anfitrion.pantalla() + "-------------------");
        Anfitrion.captura("target/start.png");
        System.out.println("Screenshot: target/start.png");
    }
}
