/*
 * MIDlet entry point that stores itself as a static instance for sprites to reach. On first start
 * it creates GameManager and hands it the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TankT34Midlet extends MIDlet {
	private Display display;
	private static TankT34Midlet instance;
	public GameManager game;

	public TankT34Midlet() {
		display = Display.getDisplay(this);
		instance = this;
	}

	public static TankT34Midlet getInstance() {
		return instance;
	}

	public Display getDisplay() {
		return display;
	}

	public void destroyApp(boolean unconditional) {
		try {
			this.display.setCurrent(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseApp() {
		if (game != null) {
			game.paused = true;
		}
	}

	public void startApp() {
		if (game == null) {
			game = new GameManager(this);
			game.showMenu();
		} else if (game.menuScreen != null && game.gameScreen != null) {
			display.setCurrent(game.gameScreen);
		} else {
			game.showMenu();
		}
	}
}
