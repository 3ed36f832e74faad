/*
 * Holds the whole blackjack game: a full-screen Canvas with the deck, both hands, the bank and the
 * current phase, plus a Runnable loop that redraws it. The command handler calls initBank,
 * startRound, dealInitialCards, hit and stand. Each round draws ten distinct cards into a queue
 * that later deals take from the front. evaluatePlayer and evaluateDealer turn a hand into totals,
 * choose the outcome by setting phase and resultIndex, and pay out through settleBet. Each frame
 * is drawn into an off-screen image that paint copies to the screen. drawTable also deals the
 * dealer's cards during the dealer phase and moves settled rounds on.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	Display display;
    int width;      //размеры по умолчанию
    int height;
    int handStartX;
    int rowHeight;
    Font font;      //шрифт для текста
    int lineHeight;
    /**
     * Every frame is drawn here and paint only copies it, so a half-drawn frame is never shown.
     */
    Image buffer;
    Graphics bufferGraphics;
	static Random random = new Random();
	/**
	 * Set by stopGame and pauseGame, and by startGameThread when valid is false; run checks it
	 * once per frame.
	 */
	boolean stopRequested;
    /**
     * Cleared by either tag check in the constructor; startGameThread then keeps the render loop
     * from running.
     */
    boolean valid;
    Thread thread;
	boolean colorDisplay;
    boolean manyColors;
	int scrollOffset;
    int centerX;
    int centerY;
    /**
     * Two 17-byte tables written by fillTagBytes and buildTag; tag is built from the second one.
     */
    byte[] tagBytes;
    String tag;
    byte[] tagBytesB;
	Font smallBoldFont;
	Font boldFont;
	Font largeBoldFont;
    int mode;
    /**
     * Holds one of the phase constants below; written both by the command handler and by the
     * render thread.
     */
    int phase;      //фаза игры
    int frameDelay;
    String title;
    String gameOverText;
    String speedLabel;
    String message;
    /**
     * While true, the start command is ignored.
     */
    boolean locked; //заблокирована игра
	int backgroundColor;
	int textColor;
	int highlightColor;
	int cardColor;
	int shadowColor;
	int frameColor;
	int buttonColor;
	int barColor;
	int valueColor;
	int tableColor;
	int cardBorderColor;
	int moneyColor;
	int labelColor;
	Image clubImage;
	Image diamondImage;
	Image heartImage;
	Image spadeImage;
	/**
	 * renderFrame shows the splash for phaseStart and the table for values 1 to 9. drawTable shows
	 * the totals once phase is at or past phasePlayer or phaseDealer, so the numeric order
	 * matters.
	 */
	final int phaseStart = 0;
	final int phaseBet = 1;
	final int phasePlayer = 2;
	final int phaseDealer = 3;
	final int phasePlayerWin = 4;
	final int phaseDealerWin = 5;
	final int phasePush = 6;
	final int phaseBlackjack = 7;
	final int phaseContinue = 8;
	final int phaseGameOver = 9;
	/**
	 * Indexed by ranks 0 to 12 from the deck. The last rank is the ace; its value of 11 is how
	 * both evaluators recognise aces, and J, Q and K each count 10.
	 */
	final String[] rankNames = { "2", "3", "4", "5", "6", "7", "8",
		"9", "10", "J", "Q", "K", "A" };
	final int[] rankValues = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 10, 10, 10, 11 };
	boolean blackAndWhite;
	//game variables
    int money;
    int bet;
    int topRowY;
    int bottomRowY;
    int topTextY;
    int bottomTextY;
    /**
     * Parallel suit and rank arrays indexed by deal order, with five slots per hand.
     */
    int[] playerSuits;
    int[] playerRanks;
    int[] dealerSuits;
    int[] dealerRanks;
    /**
     * The 52-card deck, rebuilt in suit-major order by every startRound.
     */
    int[] deckSuits;
    int[] deckRanks;
	/**
	 * The ten cards drawn for this round; each deal takes the front entry.
	 */
	int[] queuedSuits;
    int[] queuedRanks;
    int dealerCount;
    int playerCount;
    /**
     * High counts one ace as 11 and the rest as 1, and low counts every ace as 1. A 0 means there
     * is no such total or it is over 21.
     */
    int dealerHighTotal;
    int dealerLowTotal;
    int dealerBestTotal;
    int playerHighTotal;
    int playerLowTotal;
    int playerBestTotal;
    String playerTotalText;
    String dealerTotalText;
    /**
     * Filled by evaluateDealer when the dealer stops, and by dealerDrawCard from the player's
     * totals before each dealer card.
     */
    int dealerFinalTotal;
    int playerTotal;
    /**
     * A slot is drawn only when its flag is set; startRound clears all five.
     */
    boolean[] dealerVisible;
    boolean[] playerVisible;
    int randomIndex;
    Image cardImage;
    int cardX;
    int cardY;
    int cardWidth;
    int cardHeight;
    /**
     * Counts frames in the dealer phase so cards appear with a pause between them.
     */
    int dealerPauseCounter;
    Image logoImage;
    boolean largeCards;
    boolean showDivider;
    String[] resultMessages;
    int[] payoutMultipliers;
    /**
     * Indexes both resultMessages and payoutMultipliers.
     */
    int resultIndex;

public GameCanvas(Display display){
        // Outcome for each resultIndex and where it is set: 0 dealer over 21, 1 dealer ahead, 2
        // dealer two-card 21, 3 player over 21, 4 tie, 5 player ahead, 6 player two-card 21.
        resultMessages = new String[] { "U dilera perebor!", "Vy proigrali!", "BlackJack!", "Perebor!", "Nich'ya", "Vy vyigrali!", "Blackjack!" };
        // settleBet takes the bet off first and then adds bet times this. So 2 nets one bet, 1
        // returns the stake, 0 loses it, and 10 nets nine bets.
        payoutMultipliers = new int[] { 2, 0, 0, 0, 1, 2, 10 };
		try {
			// If loading fails, logoImage stays null.
			logoImage = Image.createImage("/blackjack.png");
		} catch (IOException e) {
		}
		colorDisplay = false;
		manyColors = false;
		tag = new String();
		mode = 0;
		frameDelay = 50;
		title = "BlackJack";
		gameOverText = "Igra okonchena!";
		speedLabel = "Vibor skorosti";
		message = "";
		cardX = cardY = cardWidth = cardHeight = 0;
		dealerPauseCounter = 0;
		resultIndex = 0;

		this.display = display;
		width = getWidth();
        height = getHeight();
        // The buffer is sized to the canvas once, at construction.
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        valid = true;
        tagBytes = new byte[17];
        tagBytesB = new byte[17];
        fillTagBytes();
        // A medium font is used only when both sides are at least 200 pixels.
        if(width >= 200 && height >= 200){
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		} else {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}
		// lineHeight is the row unit that layout uses for every vertical position.
		lineHeight = font.getHeight() + 1;
        if(display.isColor() == true){colorDisplay = true;}
        if(display.numColors() > 4){manyColors = true;}
        buildTag();
        centerX = width >> 1;
        centerY = height >> 1;
        scrollOffset = 0;
		// Reads only entries written by fillTagBytes.
		verifySecondTags();
		smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

        rowHeight = lineHeight;
        // Also reads entries written by buildTag, so it must come after that call.
        verifyFirstTags();
		// Displays with more than two colours get a blue and green palette; the others get black
		// and white.
		if(display.numColors() > 2) {
			blackAndWhite = false;
			backgroundColor = 0x0000FF;
			textColor = 0xFFFFFF;
			highlightColor = 0xFFFF00;
			cardColor = 0xFFFFFF;
			shadowColor = 0x000000;
			frameColor = 0xFFFFFF;
			buttonColor = 0x0000FF;
			barColor = 0x0000FF;
			valueColor = 0xFFFFFF;
			tableColor = 0x007F00;
			cardBorderColor = 0x000000;
			moneyColor = 0xFFFF00;
			labelColor = 0xFFFFFF;
		} else {
			blackAndWhite = true;
			backgroundColor = 0x000000;
			textColor = 0xFFFFFF;
			highlightColor = 0xFFFFFF;
			cardColor = 0xFFFFFF;
			shadowColor = 0x000000;
			frameColor = 0xFFFFFF;
			buttonColor = 0x000000;
			barColor = 0x000000;
			valueColor = 0xFFFFFF;
			tableColor = 0xFFFFFF;
			cardBorderColor = 0x000000;
			moneyColor = 0x000000;
			labelColor = 0x000000;
		}
		// Runs last because it reads width, height, centerX, centerY, font and lineHeight.
		layout();
}

/**
 * Moves count cards from the front of the queue into the hand starting at destinationIndex and
 * marks them visible. After each card the queue shifts left by one, and its last slot keeps its
 * old value. Ten queued cards cover five per hand.
 */
void dealQueuedCards(int[] suits, int[] ranks, boolean[] visible, int count, int destinationIndex) {
	for (int i = 0; i < count; i++) {
		suits[destinationIndex + i] = queuedSuits[0];
		ranks[destinationIndex + i] = queuedRanks[0];
		visible[destinationIndex + i] = true;
		for (int j = 1; j < 10; j++) {
			queuedSuits[j - 1] = queuedSuits[j];
			queuedRanks[j - 1] = queuedRanks[j];
		}
	}
}

/**
 * Maps suits 0 to 3 to spade, diamond, club and heart images. Any other suit, or an image that
 * failed to load, gives null, which the drawing code skips.
 */
Image getSuitImage(int[] suitArray, int cardIndex) {
	cardImage = null;
	if (suitArray[cardIndex] == 0) {
		cardImage = spadeImage;
	} else if (suitArray[cardIndex] == 1) {
		cardImage = diamondImage;
	} else if (suitArray[cardIndex] == 2) {
		cardImage = clubImage;
	} else if (suitArray[cardIndex] == 3) {
		cardImage = heartImage;
	}
	return cardImage;
}

/**
 * Example: money 5, bet 3. A loss (multiplier 0) leaves 2. A win (multiplier 2) leaves 5 - 3 + 6 =
 * 8.
 */
void settleBet() {
	money -= bet;
	money += bet * payoutMultipliers[resultIndex];
	bet = 1;
}

/**
 * Counts how often value appears in values; startRound uses it to reject deck indices already
 * drawn.
 */
int countOccurrences(int value, int[] values) {
	int count = 0;
	for (int i = 0; i < values.length; i++) {
		if (values[i] == value) {
			count++;
		}
	}
	return count;
}

void stopGame() {
	stopRequested = true;
}

/**
 * Adds one card in the next free player slot and re-evaluates. That can settle the round or pass
 * the turn to the dealer.
 */
void hit() {
	dealQueuedCards(playerSuits, playerRanks, playerVisible, 1, playerCount);
	playerCount++;
	evaluatePlayer();
}

/**
 * Before evaluating the dealer, playerTotal is set to the larger live player total, or to the low
 * total when the high one is 0. evaluateDealer compares against this number.
 */
void dealerDrawCard() {
	dealQueuedCards(dealerSuits, dealerRanks, dealerVisible, 1, dealerCount);
	dealerCount++;
	if (playerHighTotal == 0) {
		playerTotal = playerLowTotal;
	} else {
		playerTotal = (playerHighTotal > playerLowTotal ? playerHighTotal : playerLowTotal);
	}
	playerTotalText = String.valueOf(playerTotal);
	evaluateDealer();
}

/**
 * Builds the deck, draws ten distinct random cards into the queue, and clears both hands and
 * totals. It does not change phase; the caller sets phaseBet afterwards.
 */
void startRound() {
	resultIndex = 0;
	final int suitCount = 4;
	final int rankCount = 13;
	int index = 0;
	// Deck index = suit * 13 + rank; for example, index 14 is suit 1, rank 1.
	for (int i = 0; i < suitCount; i++) {
			for (int j = 0; j < rankCount; j++) {
				deckSuits[index] = i;
				deckRanks[index] = j;
				index++;
			}
		}
	int deckSize = deckRanks.length;
	int[] drawnIndices = new int[10];
	// -1 marks a slot not yet taken, so deck index 0 can be drawn too
	for (int number = 0; number < 10; number++) {
		drawnIndices[number] = -1;
	}
	// Redraws until it gets an index not yet taken, so the queue never holds the same card twice.
	for (int number = 0; number < 10; number++) {
		do {
			randomIndex = Math.abs(random.nextInt()) % deckSize;
		} while (countOccurrences(randomIndex, drawnIndices) > 0);
		queuedSuits[number] = deckSuits[randomIndex];
		queuedRanks[number] = deckRanks[randomIndex];
		drawnIndices[number] = randomIndex;
	}
	for (int j = 0; j < 5; j++) {
		playerVisible[j] = false;
		dealerVisible[j] = false;
	}
	dealerLowTotal = 0;
	dealerHighTotal = 0;
	playerLowTotal = 0;
	playerHighTotal = 0;
	dealerTotalText = "";
	playerTotalText = "";
	playerCount = 0;
	dealerCount = 0;
}

/**
 * Writes fixed values into chosen slots of both tag tables; buildTag fills more slots afterwards.
 */
void fillTagBytes() {
    tagBytesB[12] = tagBytesB[7] = 105;
    tagBytes[2] = tagBytes[1] = tagBytes[0] = 119;
    tagBytesB[16] = tagBytesB[5] = tagBytesB[13] = 97;
    tagBytes[13] = tagBytes[3] = 46;
    tagBytes[15] = tagBytesB[8] = 111;
    tagBytes[12] = tagBytes[5] = 115;
    tagBytesB[12] = tagBytesB[7] = 105;
    tagBytes[9] = tagBytes[6] = 101;
    tagBytes[14] = tagBytes[10] = tagBytesB[15] = tagBytesB[14] = tagBytesB[11] = tagBytesB[1] = 99;
    tagBytesB[9] = tagBytesB[3] = 32;
    tagBytes[8] = tagBytes[7] = 102;
}

/**
 * Sizes the cards from the screen, places the dealer and player rows, and allocates the hand, deck
 * and queue arrays. It must run before startRound.
 */
void layout() {
        showDivider = true;
        largeCards = true;
        // Example: width 240 gives cardWidth 48 and cardHeight 72.
        cardWidth = width / 5;
        cardHeight = cardWidth + (cardWidth >> 1);
        topRowY = lineHeight + lineHeight;
        // The shift binds looser than the minus, so this is lineHeight + (height - lineHeight) /
        // 2.
        bottomRowY = lineHeight + (height - lineHeight >> 1);
        topTextY = topRowY + (cardHeight - 14 >> 1) - (font.getHeight() >> 1) + font.getHeight();
        bottomTextY = bottomRowY + (cardHeight - 14 >> 1) - (font.getHeight() >> 1) + font.getHeight();
		// When two card rows plus three text lines do not fit, small cards are used. For example,
		// width 128 and height 100 give 16 by 20 cards. Suit images are skipped, and rank text
		// sits at the top of the card.
		if(cardHeight * 2 + lineHeight * 3 > height) {
			cardWidth = width >> 3;
			cardHeight = cardWidth + (cardWidth >> 2);
			largeCards = false;
			topRowY -= 4;
			bottomRowY -= 4;
			topTextY = topRowY;
			bottomTextY = bottomRowY;
			// The divider is hidden when the dealer's cards reach past the middle of the screen.
			if(topRowY + cardHeight > centerY + (lineHeight >> 1)) {
				showDivider = false;
			}
		}
		// Five cards span five card widths, so the row starts 2.5 widths left of centre. At width
		// 240 it starts at 0.
		handStartX = centerX - ((cardWidth << 1) + (cardWidth >> 1));
        dealerSuits = new int[5];
        dealerRanks = new int[5];
        playerSuits = new int[5];
        playerRanks = new int[5];
        dealerCount = 0;
		playerCount = 0;
        dealerLowTotal = dealerHighTotal = dealerBestTotal = 0;
        playerLowTotal = playerHighTotal = playerBestTotal = 0;
        dealerTotalText = playerTotalText = "";
		dealerFinalTotal = playerTotal = 0;
        deckSuits = new int[52];
        deckRanks = new int[52];
        queuedSuits = new int[10];
        queuedRanks = new int[10];
        dealerVisible = new boolean[5];
        playerVisible = new boolean[5];
		// Loading stops at the first failure, and any image not loaded stays null.
		try {
			clubImage = Image.createImage("/c.png");
			diamondImage = Image.createImage("/d.png");
			heartImage = Image.createImage("/h.png");
			spadeImage = Image.createImage("/s.png");
		} catch (IOException e) {

    }
    }

/**
 * Completes the tag tables and builds tag from the second one; verifyFirstTags depends on the
 * values written here.
 */
void buildTag() {
    tagBytesB[0] = 40;
    tagBytes[16] = 109;
    tagBytesB[2] = 41;
    tagBytesB[4] = 68;
    tagBytes[4] = 100;
    tagBytesB[6] = 114;
    tagBytes[11] = 116;
    tagBytesB[10] = 83;
    tag = new String(tagBytesB);
    }

/**
 * A fresh bank of 5 with the minimum bet of 1.
 */
void initBank() {
	bet = 1;
		money = 5;
    }

/**
 * Phases outside 0 to 9 leave the buffer as it was.
 */
void renderFrame() {
	if (phase == phaseStart) {
		drawSplash();
	} else if (phase > phaseStart && phase <= phaseGameOver) {
		drawTable();
	}
}

/**
 * Draws the logo centred on the background, with the title in its top-right corner.
 */
void drawSplash() {
	bufferGraphics.setColor(backgroundColor);
	bufferGraphics.fillRect(0, 0, width, height);
	bufferGraphics.setFont(largeBoldFont);
	bufferGraphics.setColor(textColor);
	// Negative offsets are clamped to 0, so a logo larger than the screen is pinned to the
	// top-left corner.
	int logoX = (getWidth() - logoImage.getWidth()) / 2;
	int logoY = (getHeight() - logoImage.getHeight()) / 2;
	if (logoY < 0) {
		logoY = 0;
	}
	if (logoX < 0) {
		logoX = 0;
	}
	bufferGraphics.drawImage(logoImage, logoX, logoY, Graphics.TOP | Graphics.LEFT);
	bufferGraphics.setColor(0);
	bufferGraphics.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
	bufferGraphics.drawLine(0, getHeight(), getWidth(), getHeight());
	bufferGraphics.setColor(0x0000ff);
	bufferGraphics.drawString("BlackJack", logoX + logoImage.getWidth() - 2, logoY + 4, Graphics.TOP | Graphics.RIGHT);
	bufferGraphics.setFont(smallBoldFont);
	bufferGraphics.setColor(highlightColor);
	bufferGraphics.setColor(textColor);
	mode %= 10;
}

/**
 * Works out the dealer's totals and decides whether the dealer keeps drawing or the round is
 * settled. It is called after each dealer card and reads playerTotal as the number to beat.
 */
void evaluateDealer() {
	int aceCount = 0;
	int nonAceTotal = 0;
	for (int i = 0; i < dealerCount; i++) {
		if (rankValues[dealerRanks[i]] != 11) {
			nonAceTotal += rankValues[dealerRanks[i]];
		} else {
			aceCount++;
		}
	}
	// The loop leaves low at aceCount + nonAceTotal. For example, A and 6 give high 17 and low 7,
	// so the text reads "17 ili 7".
	if (aceCount != 0) {
		dealerHighTotal = 11 + (aceCount - 1) + nonAceTotal;
		for (int i = 0; i < aceCount; i++) {
			dealerLowTotal = 1 + i + nonAceTotal;
		}
	} else {
		dealerHighTotal = nonAceTotal;
		dealerLowTotal = 0;
	}
	// The best total is chosen before over-21 totals are zeroed, so a busted hand still shows its
	// sum. For example, A, 9 and 5 give high 25 and low 15, so the best is 15.
	dealerBestTotal = dealerHighTotal >= dealerLowTotal && (dealerLowTotal == 0 || dealerHighTotal <= 21) ? dealerHighTotal : dealerLowTotal;
	if (dealerHighTotal > 21) {
		dealerHighTotal = 0;
	}
	if (dealerLowTotal > 21) {
		dealerLowTotal = 0;
	}
	// A 21 clears the other total, so only 21 is shown.
	if (dealerHighTotal == 21) {
		dealerLowTotal = 0;
	} else if (dealerLowTotal == 21) {
		dealerHighTotal = 0;
	}
	if (dealerHighTotal != 0 && dealerLowTotal != 0) {
		dealerTotalText = dealerHighTotal + " ili " + dealerLowTotal;
	} else {
		dealerTotalText = String.valueOf(dealerBestTotal);
	}
	// A two-card 21 beats any player total except 21.
	if (dealerCount == 2 && playerTotal != 21 && (dealerHighTotal == 21 || dealerLowTotal == 21)) {
		phase = phaseDealerWin;
		resultIndex = 2;
		settleBet();
	} else if ((dealerHighTotal != 21 && dealerLowTotal != 21 || dealerCount <= 2) && dealerHighTotal < 17 && dealerLowTotal < 17 && dealerCount != 5) {
		// Both totals are 0 only when every count is over 21. For example, 10, 6 and 9 give 25.
		if (dealerHighTotal == 0 && dealerLowTotal == 0) {
			dealerTotalText = String.valueOf(dealerBestTotal);
			phase = phasePlayerWin;
			resultIndex = 0;
			settleBet();
		} else if (dealerHighTotal > playerTotal && dealerHighTotal < 21 || dealerLowTotal > playerTotal && dealerLowTotal < 21) {
			dealerTotalText = String.valueOf(dealerBestTotal);
			phase = phaseDealerWin;
			resultIndex = 1;
			settleBet();
		}
	} else {
		dealerTotalText = String.valueOf(dealerBestTotal);
		// The dealer stands on 17 or more, 21, or five cards. The larger live total is compared
		// with playerTotal; five busted cards give 0.
		dealerFinalTotal = dealerHighTotal == 0 ? dealerLowTotal : (dealerHighTotal > dealerLowTotal ? dealerHighTotal : dealerLowTotal);
		dealerTotalText = String.valueOf(dealerFinalTotal);
		if (playerTotal > dealerFinalTotal) {
			phase = phasePlayerWin;
			resultIndex = 5;
		} else if (dealerFinalTotal > playerTotal) {
			phase = phaseDealerWin;
			resultIndex = 1;
		} else {
			phase = phasePush;
			resultIndex = 4;
		}
		settleBet();
	}
}

/**
 * Clears valid if any of four table entries differs from the value written for it.
 */
void verifyFirstTags() {
    if(tagBytes[4] != 100
    || tagBytesB[4] != 68
    || tagBytes[11] != 116
    || tagBytesB[16] != 97) {valid = false;}
    }

void pauseGame() {
	stopRequested = true;
}

/**
 * Works out the player's totals the same way as evaluateDealer and settles whatever the player's
 * cards decide alone. Otherwise the phase stays as it is.
 */
void evaluatePlayer() {
	int aceCount = 0;
	int nonAceTotal = 0;
	for (int i = 0; i < playerCount; i++) {
		if (rankValues[playerRanks[i]] != 11) {
			nonAceTotal += rankValues[playerRanks[i]];
		} else {
			aceCount++;
		}
	}
	if (aceCount != 0) {
		playerHighTotal = 11 + (aceCount - 1) + nonAceTotal;
		for (int i = 0; i < aceCount; i++) {
			playerLowTotal = 1 + i + nonAceTotal;
		}
	} else {
		playerHighTotal = nonAceTotal;
		playerLowTotal = 0;
	}
	playerBestTotal = playerHighTotal >= playerLowTotal && (playerLowTotal == 0 || playerHighTotal <= 21) ? playerHighTotal : playerLowTotal;
	if (playerHighTotal > 21) {
		playerHighTotal = 0;
	}
	if (playerLowTotal > 21) {
		playerLowTotal = 0;
	}
	if (playerHighTotal == 21) {
		playerLowTotal = 0;
	} else if (playerLowTotal == 21) {
		playerHighTotal = 0;
	}
	if (playerHighTotal != 0 && playerLowTotal != 0) {
		playerTotalText = playerHighTotal + " ili " + playerLowTotal;
	} else {
		playerTotalText = String.valueOf(playerBestTotal);
	}
	// A two-card 21 pays multiplier 10.
	if (playerCount == 2 && (playerHighTotal == 21 || playerLowTotal == 21)) {
		phase = phasePlayerWin;
		resultIndex = 6;
		settleBet();
	} else if (playerHighTotal == 0 && playerLowTotal == 0) {
		playerTotalText = String.valueOf(playerBestTotal);
		phase = phaseDealerWin;
		resultIndex = 3;
		settleBet();
	} else if ((playerHighTotal == 21 || playerLowTotal == 21) && playerCount > 2 || playerCount == 5) {
		playerTotalText = String.valueOf(playerBestTotal);
		phase = phaseDealer;
		dealerDrawCard();
	}
}
/**
 * Clears valid if any of four entries written by fillTagBytes differs from its value.
 */
void verifySecondTags() {
    if(tagBytes[5] != 115
    || tagBytesB[11] != 99
    || tagBytes[15] != 111
    || tagBytesB[12] != 105) {valid = false;}
    }

    /**
     * Only changes phase; drawTable then deals the dealer's cards one at a time.
     */
    void stand() {
	phase = phaseDealer;
	}

    /**
     * Deals two player cards and one dealer card; drawTable shows a card back in the dealer's
     * second slot. evaluatePlayer may settle a two-card 21 at once, which the command handler
     * checks.
     */
    void dealInitialCards() {
	phase = phasePlayer;
	dealQueuedCards(playerSuits, playerRanks, playerVisible, 2, 0);
	dealQueuedCards(dealerSuits, dealerRanks, dealerVisible, 1, 0);
	dealerVisible[0] = true;
	playerVisible[0] = true;
	playerVisible[1] = true;
	playerCount = 2;
	dealerCount = 1;
	evaluatePlayer();
        }
//рисуем стол
void drawTable() {
	// Draws the table for phases 1 to 9. In the dealer phase it also deals the dealer's cards, and
	// after a settled round it moves phase to continue or game over.
	bufferGraphics.setColor(tableColor);
	bufferGraphics.fillRect(0, 0, width, height);
	bufferGraphics.setColor(barColor);
	bufferGraphics.fillRect(0, 0, width, lineHeight - 2);
	bufferGraphics.setFont(font);
	bufferGraphics.setColor(valueColor);
	// The player and dealer phases leave the top bar empty; every later phase is a settled round.
	if (phase == phaseBet) {
		bufferGraphics.drawString("Stavka: $" + bet, centerX, 0, Graphics.TOP | Graphics.HCENTER);
	} else if (phase == phasePlayer || phase == phaseDealer) {

	} else {
		// This is the only place game over is set: once money is below 1, both money and bet
		// become 0.
		if (money < 1) {
			money = 0;
			bet = 0;
			phase = phaseGameOver;
			bufferGraphics.drawString("Igra zakonchena", centerX, 0, Graphics.TOP | Graphics.HCENTER);
		} else {
			phase = phaseContinue;
			bufferGraphics.drawString(resultMessages[resultIndex], centerX, 0, Graphics.TOP | Graphics.HCENTER);
		}
	}
	//рисуем общую сумму очков ДИЛЕРА
	bufferGraphics.setFont(font);
	bufferGraphics.setColor(labelColor);
	bufferGraphics.drawString("Diler", width >> 1, lineHeight - 2, Graphics.TOP | Graphics.HCENTER);
	if (phase >= phaseDealer) {
		bufferGraphics.drawString(dealerTotalText, width, lineHeight - 2, Graphics.TOP | Graphics.RIGHT);
	}
	// The counter is tested before it is incremented, so values 0 to 3 pass and 4 deals. That is
	// one card every fifth frame, about 250 ms at the default delay.
	if (phase == phaseDealer && dealerPauseCounter++ > 3) {
		dealerPauseCounter = 0;
		dealerDrawCard();
	}
	cardY = topRowY;
	// The card back goes in slot 1 before the loop, so a real second dealer card drawn in the loop
	// covers it.
	if (dealerVisible[0]) {
		if (!blackAndWhite) {
			bufferGraphics.setColor(labelColor);
			bufferGraphics.fillRoundRect(handStartX + 1 + cardWidth, cardY, cardWidth - 2, cardHeight - 2, 3, 3);
			bufferGraphics.setColor(barColor);
			bufferGraphics.fillRect(handStartX + 1 + cardWidth + 1, cardY + 1, cardWidth - 4, cardHeight - 4);
		} else {
			bufferGraphics.setColor(cardBorderColor);
			bufferGraphics.fillRect(handStartX + 1 + cardWidth, cardY, cardWidth - 1, cardHeight - 1);
		}
	}
	cardX = handStartX + 1;
	// Each slot keeps a fixed x position even when it is empty, because cardX advances on every
	// pass.
	for (int i = 0; i < 5; i++) {
		bufferGraphics.setColor(labelColor);
		if (dealerVisible[i]) {
			cardY = topRowY;
			cardImage = getSuitImage(dealerSuits, i);
			if (!blackAndWhite) {
				bufferGraphics.fillRoundRect(cardX, cardY, cardWidth - 2, cardHeight - 2, 3, 3);
				if (cardImage != null && largeCards) {
					bufferGraphics.drawImage(cardImage, cardX + (cardWidth >> 1) - 7 - 1, cardY 
+ 1, Graphics.TOP | Graphics.LEFT);
				}
				bufferGraphics.setColor(cardBorderColor);
				bufferGraphics.drawString(rankNames[dealerRanks[i]], cardX + (cardWidth >> 1) - 1, topTextY, Graphics.TOP | Graphics.HCENTER);
			} else {
				if (cardImage != null && largeCards) {
					bufferGraphics.drawImage(cardImage, cardX + (cardWidth >> 1) - 7 - 1, cardY + 1, Graphics.TOP | Graphics.LEFT);
				}	
				bufferGraphics.drawRect(cardX, cardY, cardWidth - 2, cardHeight - 2);
				bufferGraphics.setColor(cardBorderColor);
				bufferGraphics.drawString(rankNames[dealerRanks[i]], cardX + (cardWidth >> 1) - 1, topTextY + 2, Graphics.TOP | Graphics.HCENTER);
			}
		}
		cardX += cardWidth;
	}
	if(showDivider) {
		bufferGraphics.setColor(labelColor);
		bufferGraphics.drawLine(0, bottomRowY - 1, width, bottomRowY - 1);
	}
	bufferGraphics.setColor(moneyColor);
	// Outside the continue phase the bet is shown as already taken out of the bank. The phase was
	// set earlier in the same frame, so settled rounds show the real balance.
	if (phase == phaseContinue) {
		bufferGraphics.drawString("$" + money, 0, bottomRowY, Graphics.TOP | Graphics.LEFT);
	} else {
		bufferGraphics.drawString("$" + (money - bet), 0, bottomRowY, Graphics.TOP | Graphics.LEFT);
	}
	//рисуем общую сумму очков ИГРОКА
	bufferGraphics.setColor(labelColor);
	bufferGraphics.drawString("Vy", width >> 1, bottomRowY, Graphics.TOP | Graphics.HCENTER);
	if (phase >= phasePlayer) {
		bufferGraphics.drawString(playerTotalText, width, bottomRowY, Graphics.TOP | Graphics.RIGHT);
	}
	cardX = handStartX + 1;
	for (int i = 0; i < 5; i++) {
		bufferGraphics.setColor(labelColor);
		if (playerVisible[i]) {
				// Player cards start one line below the row's label line, which holds the money,
				// "Vy" and the total.
				cardY = bottomRowY + lineHeight;
				int bottomY = bottomTextY + lineHeight;
				cardImage = getSuitImage(playerSuits, i);
				if(!blackAndWhite) {
					bufferGraphics.fillRoundRect(cardX, cardY, cardWidth - 2, cardHeight - 2, 3, 3);
					if (cardImage != null && largeCards) {
							bufferGraphics.drawImage(cardImage, cardX + (cardWidth >> 1) - 7 - 1, cardY + 1, Graphics.TOP | Graphics.LEFT);
					}
					bufferGraphics.setColor(cardBorderColor);
					bufferGraphics.drawString(rankNames[playerRanks[i]], cardX + (cardWidth >> 1) - 1, bottomY, Graphics.TOP | Graphics.HCENTER);
				} else {
					if (cardImage != null && largeCards) {
							bufferGraphics.drawImage(cardImage, cardX + (cardWidth >> 1) - 7 - 1, cardY + 1, Graphics.TOP | Graphics.LEFT);
					}	
					bufferGraphics.drawRect(cardX, cardY, cardWidth - 2, cardHeight - 2);
					bufferGraphics.setColor(cardBorderColor);
					bufferGraphics.drawString(rankNames[playerRanks[i]], cardX + (cardWidth >> 1) - 1, bottomY + 2, Graphics.TOP | Graphics.HCENTER);
				}
				
               
        }
		cardX += cardWidth;
	}
}

/**
 * Makes the canvas current and runs the loop on a thread. An alive thread is reused, so a resume
 * before the paused loop exits just clears the flag again.
 */
void startGameThread() {
    try {
		display.setCurrent(this);
		// A thread object is created when there is none or the last one has ended (after a
		// pause). If valid is false, stopRequested is set and run returns without drawing anything.
		if (thread == null || !thread.isAlive()) {
				thread = new Thread(this);
		}
		if(valid) {
			stopRequested = false;
		} else {
			stopRequested = true;
		}
		// A thread can only be started once, so a thread that is still alive is not started again.
		if (!thread.isAlive()) {
				thread.start();
		}
	} catch (Exception e) {
    }
}

/**
 * Changes the bet only during betting: up stops at money and down stops at 1. For example, with
 * money 5 the bet ranges from 1 to 5.
 */
public void keyPressed(int keyCode) {
	int gameAction = getGameAction(keyCode);
	if(gameAction == Canvas.DOWN) {
		if(phase == phaseBet && bet > 1) {
		bet = bet - 1;
		}
	} else if(gameAction == Canvas.UP) {
		if(phase == phaseBet && bet < money) {
		bet = bet + 1;
		}
	}
}

protected void paint (Graphics g) {
	if (buffer != null) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}

/**
 * Renders, shows and sleeps frameDelay ms until stopRequested is set; each pass is one frame.
 */
public void run() {
	while (!stopRequested) {
			Runtime rt = Runtime.getRuntime();
			// A garbage collection is requested when free heap drops below 5000 bytes.
			if (rt.freeMemory() < 5000)
					rt.gc();
			renderFrame();
			repaint();
			// Waits for paint to finish before sleeping, so each frame reaches the screen before
			// the next is drawn.
			serviceRepaints();
			try { Thread.sleep(frameDelay); } catch (InterruptedException ie) {} 
	}
}
}
