import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

//setup the midlet and show the screens.

public class GameMID extends MIDlet {
	
private Display display;
private SplashCanvas splash = new SplashCanvas(this);
private GameCanvas game;

public GameMID() {
	display = Display.getDisplay(this);
	display.setCurrent(splash);	
	// The constructor replaces the static image array with 17 slots, so it has to run before the
	// game below or anything else calls ImageCache.loadImage.
	new ImageCache(17);
	
	game = new GameCanvas(this);
}

public final void startApp() throws MIDletStateChangeException {
	// Only a paused game is resumed; startApp with no game yet does nothing.
	if(game != null && game.paused) {
		game.paused = false;
	}
}
public final void pauseApp(){
	
}

public final void destroyApp(boolean unconditional) throws MIDletStateChangeException{

	
}

public final void showGame() {
	splash = null;
	display.setCurrent(game);
}

}
