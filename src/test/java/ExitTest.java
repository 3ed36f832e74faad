import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotSame;

/** Exit ends the MIDlet, so it runs in a host of its own. */
public class ExitTest extends HostedGame {

    @BeforeClass
    public static void startHost() {
        host();
    }

    @Test
    public void exitOnTheSplashEndsTheMidletAndItsDrawing() {
        Thread drawing = game.thread;
        press("Vykhod");
        await("drawing stopped", () -> !drawing.isAlive());
        await("the MIDlet gone", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
