import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * Starts TankT34Midlet in MicroEmulator as the phone does, and plays it: keys go to the screen
 * in front, and the game's update runs one tick at a time in place of its thread.
 */
class Phone {
	final TankT34Midlet midlet;
	final GameManager game;
	GameView view;

	Phone() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "TankT34Midlet" });
		midlet = TankT34Midlet.getInstance();
		game = midlet.game;
	}

	/** New game from the menu: the mission text of mission 1. */
	GameView newGame() {
		game.menuScreen.keyPressed(53);
		view = game.gameScreen;
		view.thread = null;
		assertShown(view);
		return view;
	}

	/** New game, then the mission code '*', digit, '*' starts mission index. */
	GameView mission(int index) {
		newGame();
		keys(42, 49 + index, 42);
		assertEquals(2, view.state);
		return view;
	}

	void keys(int... codes) {
		for (int code : codes) {
			view.keyPressed(code);
		}
	}

	void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			view.updateGame();
		}
	}

	/** Ticks until the condition holds; fails after max ticks. */
	void until(BooleanSupplier condition, int max) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == max) {
				fail("not reached in " + max + " ticks");
			}
			view.updateGame();
		}
	}

	/** The plane flies up the map until the tank phase begins. */
	void flyOut() {
		until(() -> view.state == 3, 700);
	}

	/** Ticks until a tick leaves the vehicle where it was. */
	void untilStopped(Vehicle vehicle) {
		int[] last = { -1, -1 };
		until(() -> {
			boolean stopped = last[0] == vehicle.posX && last[1] == vehicle.posY;
			last[0] = vehicle.posX;
			last[1] = vehicle.posY;
			return stopped;
		}, 400);
	}

	/** Ticks until the mission has ended and the game moved on to another screen. */
	void playToEnd() {
		until(() -> game.gameScreen != view, 900);
	}

	/** The phone shows another screen in front of the game, then the game again. */
	void hideAndShow() {
		midlet.getDisplay().setCurrent(game.menuScreen);
		assertShown(game.menuScreen);
		midlet.getDisplay().setCurrent(view);
		assertShown(view);
	}

	/** Waits for the phone's display, which changes screens in turn, to show the screen. */
	void assertShown(Displayable screen) {
		for (int i = 0; i < 100 && midlet.getDisplay().getCurrent() != screen; i++) {
			sleep(20);
		}
		assertSame(screen, midlet.getDisplay().getCurrent());
	}

	static int saved() throws Exception {
		RecordStore store = RecordStore.openRecordStore("tankT34", false);
		int level = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
		store.closeRecordStore();
		return level;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
