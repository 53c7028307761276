import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each map loads and its mission ends as the game judges it.
 */
public class MissionsTest {
	private final Phone phone = new Phone();

	/** Drops a bomb when the plane is at posY, once the gauge is full. */
	private void bombAt(int posY) {
		phone.until(() -> phone.game.player.posY == posY, 500);
		assertTrue(phone.game.player.dropTimer >= 6000);
		phone.keys(48);
	}

	private void assertWon(int next) throws Exception {
		phone.playToEnd();
		assertEquals(next, Phone.saved());
		assertNotNull(phone.game.gameScreen);
		assertEquals(4, phone.game.gameScreen.state);
	}

	@Test
	public void mission1IsWonWhenEveryPlaneOnTheAirfieldIsDestroyed() throws Exception {
		phone.mission(0);
		assertEquals(2, Enemy.planeCount);
		bombAt(155);
		bombAt(75);
		assertWon(1);
		assertEquals(1, phone.game.levelIndex);
	}

	@Test
	public void mission2IsWonAfterFiveMinutes() throws Exception {
		phone.mission(1);
		assertEquals(3, Enemy.planeCount);
		phone.flyOut();
		phone.tick(10);
		assertEquals(phone.view, phone.game.gameScreen);
		phone.view.pausedTime += 300000;
		assertWon(2);
	}

	/** Five minutes on the mission text, then the pause screen with the game hidden, are not played. */
	@Test
	public void mission2sClockRunsOnlyInPlay() {
		GameView view = phone.newGame();
		view.startTime -= 300000;
		phone.hideAndShow();
		phone.keys(42, 50, 42);
		phone.flyOut();
		view.startTime -= 200000;
		phone.keys(-4);
		phone.hideAndShow();
		phone.keys(53);
		phone.tick(1);
		assertSame(view, phone.game.gameScreen);
	}

	@Test
	public void mission2FailsWhenATankReachesTheBottom() {
		phone.mission(1);
		phone.flyOut();
		phone.playToEnd();
		assertEquals(5, phone.game.menuScreen.mode);
	}

	@Test
	public void mission3IsWonPastTheRails() throws Exception {
		phone.mission(2);
		phone.flyOut();
		phone.keys(50);
		assertWon(3);
	}

	/** The plane's missile hits the train while it waits near x 32. */
	@Test
	public void mission4IsWonWhenTheTrainIsDestroyed() throws Exception {
		phone.mission(3);
		phone.until(() -> GameMap.cameraY == 40, 300);
		assertEquals(31, phone.game.trains[0].posX);
		phone.keys(53);
		assertWon(4);
	}

	@Test
	public void mission5IsWonWhenEveryTankIsDestroyed() throws Exception {
		phone.mission(4);
		assertEquals(0, phone.game.enemies.size());
		assertEquals(3, phone.game.enemyTanks.size());
		bombAt(320);
		bombAt(220);
		bombAt(120);
		phone.flyOut();
		assertWon(5);
		assertEquals(0, phone.game.levelIndex);
	}
}
