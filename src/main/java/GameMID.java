import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

//setup the midlet and show the screens.

public class GameMID extends MIDlet {
	
private Display display;
private SplashCanvas canvas = new SplashCanvas(this);
private GameCanvas splash;

public GameMID() {
	display = Display.getDisplay(this);
	display.setCurrent(canvas);	
	// The constructor replaces the static image array with 17 slots, so it has to run before the
	// Game below or anything else calls ImageCache.loadImage.
	new ImageCache(17);
	
	splash = new GameCanvas(this);
}

public final void startApp() throws MIDletStateChangeException {
	// Only a paused game is resumed; startApp with no Game yet does nothing.
	if(splash != null && splash.paused) {
		splash.paused = false;
	}
}
public final void pauseApp(){
	
}

public final void destroyApp(boolean unconditional) throws MIDletStateChangeException{

	
}

public final void showSplash() {
	canvas = null;
	display.setCurrent(splash);
}

}
