/*
 * Runs the game on a two-colour device screen, checking that it picks black-and-white mode and
 * small cards, and that a dealt card is outlined in black on white.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game on a small two-colour screen, in a host of its own. */
public class SmallTwoColourScreenTest extends HostedGame {

    @BeforeClass
    public static void startHost() {
        host("--device", "org/microemu/device/default/small-two-colour.xml");
    }

    @Test
    public void cardsAreSmallAndOutlinedOnAWhiteTable() {
        assertTrue(game.blackAndWhite);
        assertFalse(game.largeCards);
        press("Nachat'");
        deal("10", "8", "9");
        // One pixel in from the hand's left edge, halfway down, must be outline black.
        int cardX = game.handStartX + 1;
        int cardY = game.topRowY;
        await("an outlined card on a white table", () -> pixel(cardX, cardY + (game.cardHeight >> 1)) == 0
            && pixel(cardX + 1, cardY + game.cardHeight) == 0xFFFFFF);
    }
}
