/*
 * Base for the test classes: host starts MicroEmulator headless on the BlackJack MIDlet and stores
 * it and its canvas in static fields that the helpers read, so host must run first. Commands are
 * pressed by finding them on the current screen through Displayable's package-private getters and
 * calling its listener directly, and keys go straight to the canvas's keyPressed. Whatever the
 * game changes on its own thread is checked by polling with await, within 5 seconds.
 */
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Hosts the MIDlet in MicroEmulator as the emulator itself starts it, then plays it through the
 * soft commands on screen and the canvas's keys.
 */
abstract class HostedGame {
    static BlackJack midlet;
    static GameCanvas game;

    static void host(String... deviceArguments) {
        String[] arguments = { "--rms", "memory", "--appclassloader", "system" };
        // Grows the array to hold the device arguments after the four fixed ones plus one last
        // slot for the MIDlet class name; two device arguments give length 7, filled at indexes 4
        // and 5.
        arguments = Arrays.copyOf(arguments, arguments.length + deviceArguments.length + 1);
        System.arraycopy(deviceArguments, 0, arguments, 4, deviceArguments.length);
        arguments[arguments.length - 1] = "BlackJack";
        Headless.main(arguments);
        midlet = (BlackJack) MIDletBridge.getCurrentMIDlet();
        game = midlet.game;
        // The canvas is waited for, since it may not be current yet when main returns.
        await("the game on screen", () -> midlet.display.getCurrent() == game);
    }

    static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 20 ms; a timeout fails with the description, which awaitPhase fills with the
        // wanted and the current phase.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test too, instead of polling on.
                throw new AssertionError(e);
            }
        }
    }

    static void awaitPhase(int phase) {
        await("phase " + phase + " (now " + game.phase + ")", () -> game.phase == phase);
    }

    /** Calls one of Displayable's package-private getters, as the host's event thread does. */
    static Object hostCall(Displayable displayable, String getter) {
        try {
            Method method = Displayable.class.getDeclaredMethod(getter);
            // setAccessible lets the test reach past package-private access.
            method.setAccessible(true);
            return method.invoke(displayable);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Set<String> labels() {
        Set<String> labels = new HashSet<>();
        for (Object command : (Vector<?>) hostCall(midlet.display.getCurrent(), "getCommands")) {
            labels.add(((Command) command).getLabel());
        }
        return labels;
    }

    static Set<String> set(String... labels) {
        return new HashSet<>(Arrays.asList(labels));
    }

    /** Presses the soft command with this label on the screen that is showing. */
    static void press(String label) {
        Displayable shown = midlet.display.getCurrent();
        for (Object command : (Vector<?>) hostCall(shown, "getCommands")) {
            if (((Command) command).getLabel().equals(label)) {
                CommandListener listener = (CommandListener) hostCall(shown, "getCommandListener");
                assertNotNull(listener);
                // Called on the test thread, so state the handler sets before returning can be
                // asserted right after press.
                listener.commandAction((Command) command, shown);
                return;
            }
        }
        // Lists the labels that are on screen, showing which phase the game was in.
        fail(label + " is not on screen, only " + labels());
    }

    static void key(int gameAction) {
        // Maps the game action to this device's key code, so the canvas decodes it back as on a
        // real key press.
        game.keyPressed(game.getKeyCode(gameAction));
    }

    /** Queues the round's cards by rank name, then deals. Suits go round the four. */
    static void deal(String... ranks) {
        for (int i = 0; i < ranks.length; i++) {
            // Ranks are stored as indexes into rankNames, so names must match its entries exactly;
            // card i goes to queue slot i.
            game.queuedRanks[i] = Arrays.asList(game.rankNames).indexOf(ranks[i]);
            // Suits cycle 0 to 3, so the fifth card gets suit 0 again.
            game.queuedSuits[i] = i % 4;
        }
        press("Razdat'");
    }

    /** The header of a settled round. */
    static String result() {
        return game.resultMessages[game.resultIndex];
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        game.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare against plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }
}
