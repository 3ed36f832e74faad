/*
 * Drives the BlackJack MIDlet through one shared emulator host, one test per job of the game, with
 * each test starting from the splash that the @Before step restores. Cards are fixed per round by
 * deal, which queues ranks before pressing the deal command, so totals, results and money can be
 * asserted exactly. Each new game starts with money 5 and bet 1, as the tests assert. Rounds the
 * dealer finishes settle on the game's own time, so tests wait for the phase instead of assuming
 * it right after a press.
 */
import java.util.Arrays;
import java.util.Set;
import java.util.function.IntSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** One test a job of the game, then the rules they rest on. */
public class BlackJackTest extends HostedGame {

    @BeforeClass
    public static void startHost() {
        // Starts the emulator once for the whole class, so every test shares one MIDlet and
        // canvas; that is why each test begins by resetting to the splash.
        host();
    }

    @Before
    public void backToSplash() {
        // A round left in the player's turn is ended by standing, so the dealer can finish it.
        if (game.phase == game.phasePlayer) {
            press("Hvatit");
        }
        // Treats any phase at or below phaseBet, or at or above phaseContinue, as settled, which
        // waits out the dealer's play after a stand.
        await("a settled round", () -> game.phase <= game.phaseBet || game.phase >= game.phaseContinue);
        if (game.phase != game.phaseStart) {
            // From the bet phase or a settled round this returns to the splash, as
            // quitRoundReturnsToTheSplashFromWhichANewGameStarts shows.
            press("Vykhod");
        }
    }

    @Test
    public void startShowsTheSplashWithItsCommands() {
        assertEquals(game.phaseStart, game.phase);
        assertEquals(set("Nachat'", "Vykhod", "Spravka"), labels());
        // The logo is centred horizontally; titleY is the title's baseline, 2 pixels below the top
        // of the vertically centred logo.
        int logoX = (game.getWidth() - game.logoImage.getWidth()) / 2;
        int titleY = (game.getHeight() - game.logoImage.getHeight()) / 2 + 2 + game.largeBoldFont.getBaselinePosition();
        int[] titleRow = new int[game.logoImage.getWidth()];
        // one row read at once, so that a frame being drawn meanwhile cannot pass for the title
        await("the white logo on blue, with the blue title over it", () -> {
            game.buffer.getRGB(titleRow, 0, titleRow.length, logoX, titleY, titleRow.length, 1);
            Set<Integer> colours = IntStream.of(titleRow).map(c -> c & 0xFFFFFF).boxed().collect(Collectors.toSet());
            // Masking drops the alpha byte; the top-left pixel being blue stands for the
            // background.
            return pixel(0, 0) == 0x0000FF && colours.contains(0xFFFFFF) && colours.contains(0x0000FF);
        });
    }

    @Test
    public void helpShowsTheRulesUntilDismissed() throws InterruptedException {
        press("Nachat'");
        press("Spravka");
        await("the rules", () -> midlet.display.getCurrent() instanceof Alert);
        Alert rules = (Alert) midlet.display.getCurrent();
        assertTrue(rules.getString().startsWith("Cel' igry"));
        // The alert must still be current after 300 ms, so it does not close on a timeout of its
        // own.
        Thread.sleep(300);
        assertSame(rules, midlet.display.getCurrent());
        press(Alert.DISMISS_COMMAND.getLabel());
        await("the game back", () -> midlet.display.getCurrent() == game);
        // Dismissing returns to the phase help was opened from, here the bet phase.
        assertEquals(game.phaseBet, game.phase);
        assertEquals(set("Razdat'", "Vykhod", "Spravka"), labels());
    }

    @Test
    public void newGameOpensTheBetPhase() {
        press("Nachat'");
        assertEquals(game.phaseBet, game.phase);
        assertEquals(5, game.money);
        assertEquals(1, game.bet);
        assertEquals(set("Razdat'", "Vykhod", "Spravka"), labels());
    }

    @Test
    public void upAndDownChangeTheBetWithinOneAndTheMoneyInTheBetPhaseOnly() {
        press("Nachat'");
        // The bet never goes below 1: down at 1 leaves it there.
        key(Canvas.DOWN);
        assertEquals(1, game.bet);
        // Six presses from 1 would reach 7, but the bet stops at the money, 5.
        for (int i = 0; i < 6; i++) {
            key(Canvas.UP);
        }
        assertEquals(5, game.bet);
        key(Canvas.DOWN);
        assertEquals(4, game.bet);
        // Once dealt, the player phase ignores the arrows, so the bet stays 4.
        deal("2", "3", "4");
        key(Canvas.UP);
        key(Canvas.DOWN);
        assertEquals(4, game.bet);
    }

    @Test
    public void dealGivesThePlayerTwoCardsAndTheDealerOneAndACardBack() {
        press("Nachat'");
        deal("A", "5", "9");
        assertEquals(game.phasePlayer, game.phase);
        // Ace and 5 give 16 with the ace as 11, or 6 with it as 1; the dealer's 9 is not in this
        // text.
        assertEquals("16 ili 6", game.playerTotalText);
        assertEquals(2, game.playerCount);
        assertEquals(1, game.dealerCount);
        assertEquals(set("Esche", "Hvatit", "Spravka"), labels());
        // The middle of the second card slot in the top row, where the face-down card should show
        // barColor.
        int backX = game.handStartX + game.cardWidth + (game.cardWidth >> 1);
        await("the card back", () -> pixel(backX, game.topRowY + (game.cardHeight >> 1)) == game.barColor);
    }

    @Test
    public void twoCardTwentyOneEndsTheRoundAsBlackjackPayingTenTimes() {
        press("Nachat'");
        // Ace and King make 21 on two cards, which ends the round without a stand.
        deal("A", "K", "9");
        awaitPhase(game.phaseContinue);
        assertEquals("Blackjack!", result());
        // The bet of 1 is taken from 5 and ten times it paid back: 5 - 1 + 10 = 14, kept through
        // Prodolzhit'.
        assertEquals(14, game.money);
        assertEquals(set("Prodolzhit'", "Vykhod", "Spravka"), labels());
        press("Prodolzhit'");
        assertEquals(game.phaseBet, game.phase);
        assertEquals(14, game.money);
    }

    @Test
    public void hitAddsACardAndABustEndsTheRound() {
        press("Nachat'");
        // Player 10 and 2, dealer 9, then the hits draw 3 (total 15) and K (25).
        deal("10", "2", "9", "3", "K");
        press("Esche");
        assertEquals(game.phasePlayer, game.phase);
        assertEquals("15", game.playerTotalText);
        press("Esche");
        awaitPhase(game.phaseContinue);
        assertEquals("Perebor!", result());
        // A bust loses the bet: 5 - 1 = 4.
        assertEquals(4, game.money);
        assertEquals(set("Prodolzhit'", "Vykhod", "Spravka"), labels());
    }

    @Test
    public void standLetsTheDealerSettleEachResultWithItsPayout() {
        // Each bet is 1 out of 5, so a win leaves 6, a push 5 and a loss 4. In the first row the
        // player's 18 faces dealer 10 and 6, who draws K to 26 and busts; in the last, the
        // dealer's A and K beat the player's 19.
        String[][] rounds = {
            // result, money after it, then the cards: player, player, dealer, dealer draws
            { "U dilera perebor!", "6", "10", "8", "10", "6", "K" },
            { "Vy proigrali!", "4", "10", "7", "10", "9" },
            { "Nich'ya", "5", "10", "8", "10", "8" },
            { "Vy vyigrali!", "6", "10", "9", "10", "7" },
            { "BlackJack!", "4", "10", "9", "A", "K" },
        };
        standOnEach(rounds, () -> game.money);
    }

    /**
     * Plays each round from a new game until the dealer settles it. A round is its result, the
     * number measured after it, then its cards.
     */
    private static void standOnEach(String[][] rounds, IntSupplier measured) {
        for (String[] round : rounds) {
            press("Nachat'");
            // Skips the result and the measured number; the rest are the cards in deal order.
            deal(Arrays.copyOfRange(round, 2, round.length));
            press("Hvatit");
            // The commands switch to the settled set at once on stand, before the phase reaches
            // phaseContinue.
            assertEquals(set("Prodolzhit'", "Vykhod", "Spravka"), labels());
            awaitPhase(game.phaseContinue);
            assertEquals(round[0], result());
            // The round's result doubles as the failure message, naming the row that failed.
            assertEquals(round[0], Integer.parseInt(round[1]), measured.getAsInt());
            // Back to the splash so the next row starts a new game with 5 again.
            press("Vykhod");
        }
    }

    @Test
    public void continueKeepsTheMoneyAndAfterGameOverReturnsToTheSplash() {
        press("Nachat'");
        deal("10", "9", "10", "7");
        press("Hvatit");
        awaitPhase(game.phaseContinue);
        press("Prodolzhit'");
        assertEquals(game.phaseBet, game.phase);
        // A win of 1 leaves 6, and the bet is back at 1 for the new round.
        assertEquals(6, game.money);
        assertEquals(1, game.bet);
        // Five presses raise the bet from 1 to 6, all the money.
        for (int i = 0; i < 5; i++) {
            key(Canvas.UP);
        }
        deal("10", "7", "10", "9");
        press("Hvatit");
        // Losing the whole stake, 17 against 19, leaves 0 and ends in phaseGameOver instead of
        // phaseContinue.
        awaitPhase(game.phaseGameOver);
        assertEquals(0, game.money);
        press("Prodolzhit'");
        assertEquals(game.phaseStart, game.phase);
        assertEquals(set("Nachat'", "Vykhod", "Spravka"), labels());
    }

    @Test
    public void quitRoundReturnsToTheSplashFromWhichANewGameStarts() {
        press("Nachat'");
        press("Vykhod");
        assertEquals(game.phaseStart, game.phase);
        assertEquals(set("Nachat'", "Vykhod", "Spravka"), labels());
        press("Nachat'");
        // 10 and 2 hit with K make 22, a bust, so money drops to 4.
        deal("10", "2", "9", "K");
        press("Esche");
        awaitPhase(game.phaseContinue);
        assertEquals(4, game.money);
        press("Vykhod");
        assertEquals(game.phaseStart, game.phase);
        press("Nachat'");
        // A new game from the splash resets money and bet rather than keeping the 4 left before.
        assertEquals(5, game.money);
        assertEquals(1, game.bet);
    }

    @Test
    public void afterPauseAndResumeTheGameDrawsAndPlaysOn() throws Exception {
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        press("Nachat'");
        host.pauseApp();
        // Captured after pauseApp, because that thread is expected to end; startApp must start a
        // fresh one, which the last assertion checks.
        Thread paused = game.thread;
        await("drawing stopped", () -> !paused.isAlive());
        host.startApp();
        deal("10", "8", "10", "9");
        press("Hvatit");
        awaitPhase(game.phaseContinue);
        assertEquals("Vy proigrali!", result());
        assertTrue(game.thread.isAlive());
    }

    @Test
    public void acesCountElevenOrOneAndFaceCardsTen() {
        press("Nachat'");
        // Player A and 5, dealer 2, then hits K and A.
        deal("A", "5", "2", "K", "A");
        assertEquals("16 ili 6", game.playerTotalText);
        press("Esche");
        // With K the ace can only count as 1: 1 + 5 + 10 = 16, since 26 would bust.
        assertEquals("16", game.playerTotalText);
        press("Esche");
        // The second ace also counts 1, giving 17, and the turn goes on.
        assertEquals("17", game.playerTotalText);
        assertEquals(game.phasePlayer, game.phase);
    }

    @Test
    public void twentyOneOnMoreThanTwoCardsOrAFifthCardHandsPlayToTheDealer() {
        press("Nachat'");
        // 5 and 6 hit with K make 21 on three cards; the turn ends at once but the dealer still
        // plays, drawing 7 to 17, and loses.
        deal("5", "6", "10", "K", "7");
        press("Esche");
        assertFalse(game.phase == game.phasePlayer);
        awaitPhase(game.phaseContinue);
        assertEquals("Vy vyigrali!", result());
        press("Prodolzhit'");
        // 2 and 3 plus hits 2, 4 and 5 make 16 on five cards; the fifth hit ends the turn, and the
        // dealer's 10 drawing 7 makes 17.
        deal("2", "3", "10", "2", "4", "5", "7");
        press("Esche");
        press("Esche");
        assertEquals(game.phasePlayer, game.phase);
        press("Esche");
        awaitPhase(game.phaseContinue);
        assertEquals(5, game.playerCount);
        assertEquals(2, game.dealerCount);
        assertEquals("Vy proigrali!", result());
    }

    @Test
    public void dealerDrawsBelowSeventeenUnlessAheadAndStopsAtFiveCards() {
        // Player 12 against dealer 14: already ahead, the dealer stays at 2 cards. Dealer A and 6
        // is 17, so no draw. Dealer 14 draws 3 to 17 and stops at 3 cards, below 18. Dealer 2 and
        // 2 draws 3, 2, 2 to 11 and stops at five cards. The trailing 9 in each row is never
        // drawn.
        String[][] rounds = {
            // result, dealer's cards at the end, then the cards: player, player, dealer, dealer draws
            { "Vy proigrali!", "2", "10", "2", "10", "4", "9" },
            { "Vy proigrali!", "2", "10", "6", "A", "6", "9" },
            { "Vy vyigrali!", "3", "10", "8", "10", "4", "3", "9" },
            { "Vy vyigrali!", "5", "10", "10", "2", "2", "3", "2", "2", "9" },
        };
        standOnEach(rounds, () -> game.dealerCount);
    }
}
