/*
 * Drives the menu through MenuScreen.keyPressed on a Phone that runs the midlet: start-up, new
 * game, continue with and without a game in play, exit, and the line shown after a failed mission.
 * Menu keys go straight to menuScreen, while game keys go through Phone.keys to the game view.
 */
import com.siemens.mp.game.Light;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuScreenTest {
	@Test
	public void theGameStartsOnTheMenuWithTheLightOn() {
		// Cleared first, so the check below shows that starting the midlet turned the light on.
		Light.on = false;
		Phone phone = new Phone();
		phone.assertShown(phone.game.menuScreen);
		assertTrue(Light.on);
		assertEquals(176, phone.game.screenWidth);
		assertEquals(220, phone.game.screenHeight);
	}

	@Test
	public void newGameShowsMissionOneAndSavesIt() throws Exception {
		Phone phone = new Phone();
		// selected starts at 0, so 53 takes new game.
		phone.game.menuScreen.keyPressed(53);
		phone.assertShown(phone.game.gameScreen);
		assertEquals(4, phone.game.gameScreen.state);
		assertEquals(0, phone.game.levelIndex);
		assertEquals(0, Phone.saved());
	}

	@Test
	public void continueGoesBackToTheGameInPlay() {
		Phone phone = new Phone();
		GameView view = phone.mission(2);
		phone.tick(5);
		// Key -1 leaves the game for the menu and sets paused.
		phone.keys(-1);
		phone.assertShown(phone.game.menuScreen);
		assertTrue(phone.game.paused);
		// 56 moves the choice from new game to continue.
		phone.game.menuScreen.keyPressed(56);
		phone.game.menuScreen.keyPressed(53);
		phone.assertShown(view);
		// Continue shows the same view again rather than a new one.
		assertSame(view, phone.game.gameScreen);
		assertEquals(2, phone.game.levelIndex);
		assertFalse(phone.game.paused);
	}

	@Test
	public void continueWithNoGameStartsTheSavedMission() throws Exception {
		Phone phone = new Phone();
		RecordStore store = RecordStore.openRecordStore("tankT34", true);
		// Phone.saved reads this record back as one int, here 3, which is levelIndex 3, mission 4.
		byte[] mission4 = { 0, 0, 0, 3 };
		store.addRecord(mission4, 0, 4);
		store.closeRecordStore();
		// -60 and -26 are keyPressed's other codes for down and select, so continue is taken.
		phone.game.menuScreen.keyPressed(-60);
		phone.game.menuScreen.keyPressed(-26);
		phone.assertShown(phone.game.gameScreen);
		assertEquals(3, phone.game.levelIndex);
		assertEquals(4, phone.game.gameScreen.state);
	}

	@Test
	public void exitEndsTheMidlet() {
		Phone phone = new Phone();
		// Up wraps from item 0 to exit: (0 + 3 - 1) % 3 = 2.
		phone.game.menuScreen.keyPressed(50);
		phone.game.menuScreen.keyPressed(53);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}

	/** Mission 1 fails when a hangar is destroyed: mode 5, and a key brings the menu back. */
	@Test
	public void aFailedMissionShowsItsLineUntilAKey() {
		Phone phone = new Phone();
		phone.mission(0);
		for (int i = 0; i < 12; i++) {
			phone.keys(54);
		}
		phone.until(() -> phone.game.player.posY == 60, 500);
		// 48 drops a bomb, and the mission's end is awaited below.
		phone.keys(48);
		phone.playToEnd();
		MenuScreen menu = phone.game.menuScreen;
		phone.assertShown(menu);
		assertEquals(5, menu.mode);
		// With no game in play, continue would now start the saved mission.
		assertNull(phone.game.gameScreen);
		// 35 is no menu key, yet in mode 5 any key sets mode 0.
		menu.keyPressed(35);
		assertEquals(0, menu.mode);
	}
}
