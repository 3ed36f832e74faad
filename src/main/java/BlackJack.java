/*
 * Runs the game as a MIDlet whose soft-key commands on one GameCanvas act as a state machine:
 * start, bet, deal, hit or stand, continue, and quit round. Each handler calls into the canvas and
 * then reads the phase the canvas left behind to choose which commands to show. The canvas's
 * render thread also moves the phase on, so continue only acts once that thread has turned a
 * settled round into the continue or game-over phase.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Drives the game by swapping soft commands on the single GameCanvas as its phase changes, using
 * the phase names that GameCanvas holds.
 */
public class BlackJack extends MIDlet implements CommandListener {
    /**
     * Obtained for this MIDlet in the constructor and cleared in destroyApp.
     */
    Display display;
    GameCanvas game;

    private Command exitCommand;
    private Command startCommand;
    private Command continueCommand;
    private Command dealCommand;     //раздать карты
    private Command quitRoundCommand;//выйти из раунда
    private Command hitCommand;      //еще
    private Command standCommand;    //хватит
    /**
     * Help is attached in startApp rather than the constructor, so it appears once the canvas has
     * been made current.
     */
    private Command helpCommand  = new Command("Spravka", Command.HELP, 1);
    private Alert helpAlert =  new Alert("Spravka");

public BlackJack() {
    // FOREVER keeps the rules on screen until the user dismisses them.
    helpAlert.setTimeout(Alert.FOREVER);
    helpAlert.setString( "Cel' igry: Vam nuzhno nabrat' maksimal'no blizkoe k 21 kolichestvo ochkov. Maksimal'naya vyigrashnaya kombinaciya eto Tuz+10 - BlackJack. V BlackJack vse kartinki = 10, Tuz = 11 ili 1 - zavisit ot situacii: 2+tuz = 3 ili 13, no tuz+2+10=13, vse chto bol'she 21 - perebor. Chtoby povysit' stavku - nazhmite strelku vverkh." );
    exitCommand     = new Command("Vykhod", Command.EXIT, 1);
    startCommand    = new Command("Nachat'", Command.SCREEN, 0);
    continueCommand = new Command("Prodolzhit'", Command.SCREEN, 0);
    dealCommand     = new Command("Razdat'", Command.SCREEN, 0);
    hitCommand      = new Command("Esche", Command.SCREEN, 0);
    standCommand    = new Command("Hvatit", Command.SCREEN, 0);
    quitRoundCommand= new Command("Vykhod", Command.SCREEN, 0);

    display = Display.getDisplay(this);
		// The canvas keeps the Display so it can make itself current when its thread starts.
		game = new GameCanvas(display);

    // Before the first round only start and exit are offered.
    game.addCommand(startCommand);
    game.addCommand(exitCommand);
    game.setCommandListener(this);
}

public void commandAction (Command c, Displayable s) {
		if (c==helpCommand) {
			Display.getDisplay(this).setCurrent(helpAlert);
		}
		// Start does nothing while locked is true. initBank resets money and bet, so every start
		// begins a fresh bank, unlike continue, which keeps the money.
		if (c==startCommand && game.locked==false) {
        game.removeCommand(exitCommand);
        game.removeCommand(startCommand);
        game.addCommand(dealCommand);
        game.addCommand(quitRoundCommand);
        game.initBank();
        game.startRound();
        game.phase=game.phaseBet;
        game.setCommandListener(this);
    } else if (c==dealCommand) {
        // Deal is removed first so it cannot be pressed twice for the same round.
        game.removeCommand(quitRoundCommand);
        game.removeCommand(dealCommand);
        game.dealInitialCards();
        // A two-card 21 settles the round at once, so continue and quit round show instead.
        if(game.phase==game.phasePlayer){
            game.addCommand(hitCommand);
            game.addCommand(standCommand);
        } else {
            game.addCommand(continueCommand);
            game.addCommand(quitRoundCommand);
        }
        game.setCommandListener(this);
    } else if (c==hitCommand) {
        game.hit();
        // A hit ends the player's turn on a bust, or on 21 or a fifth card, where evaluatePlayer
        // moves straight to the dealer phase. Only then are hit and stand swapped out.
        if(game.phase!=game.phasePlayer){
            game.removeCommand(standCommand);
            game.removeCommand(hitCommand);
            game.addCommand(continueCommand);
            game.addCommand(quitRoundCommand);
        }
        game.setCommandListener(this);
    } else if (c==standCommand) {
        // stand always sets the dealer phase, so this branch always swaps the commands. The
        // dealer's cards are then drawn by the render thread.
        game.stand();
        if(game.phase!=game.phasePlayer){
            game.removeCommand(standCommand);
            game.removeCommand(hitCommand);
            game.addCommand(continueCommand);
            game.addCommand(quitRoundCommand);
        }
        game.setCommandListener(this);
    } else if (c==continueCommand && game.phase==game.phaseGameOver) {
        game.removeCommand(continueCommand);
        game.removeCommand(quitRoundCommand);
        game.addCommand(startCommand);
        game.addCommand(exitCommand);
        game.phase=game.phaseStart;
        game.setCommandListener(this);
    } else if (c==continueCommand && game.phase==game.phaseContinue) {
        game.removeCommand(quitRoundCommand);
        game.removeCommand(continueCommand);
        game.addCommand(dealCommand);
        game.addCommand(quitRoundCommand);
        game.startRound();
        game.phase=game.phaseBet;
        game.setCommandListener(this);
    } else if (c==quitRoundCommand) {
        game.removeCommand(quitRoundCommand);
        // In the bet phase the deal command is on screen; after a settled round, continue is.
        if(game.phase==game.phaseBet){
            game.removeCommand(dealCommand);
        } else {
            game.removeCommand(continueCommand);
        }
        game.addCommand(startCommand);
        game.addCommand(exitCommand);
        game.phase=game.phaseStart;
        game.setCommandListener(this);
    } else if (c==exitCommand) {
        // destroyApp sets the stop flag, so the render loop ends after its current frame.
        destroyApp(false);
        notifyDestroyed();
    }
}
/**
 * Clearing the current screen and stopping the loop is the only cleanup done.
 */
public void destroyApp(boolean unconditional) {
  display.setCurrent(null);
  game.stopGame();
}
public void pauseApp()   {
  // The loop ends here; startApp starts it again with a new thread if the old one has finished.
  game.pauseGame();
}
public void startApp() throws MIDletStateChangeException  {
  // Makes the canvas current and starts or resumes the render loop.
  game.startGameThread();
  game.addCommand(helpCommand);
}
}
