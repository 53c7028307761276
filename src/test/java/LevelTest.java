import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The player's T-34 in the tank phase, driven by GameView's keys, and the IS of mission 5.
 */
public class LevelTest {
	private final Phone phone = new Phone();

	private Level tank() {
		return phone.game.playerTank;
	}

	private void assertInView(Vehicle v) {
		assertTrue(v.posX >= GameMap.cameraX && v.posX + 36 <= GameMap.cameraX + 176);
		assertTrue(v.posY >= GameMap.cameraY && v.posY + 36 <= GameMap.cameraY + 220);
	}

	/** 8 backs the stopped tank away, 6 pixels in three ticks. */
	private void assertBacksAway(int stepX, int stepY) {
		int x = tank().posX, y = tank().posY;
		phone.keys(56);
		phone.tick(3);
		assertEquals(x + stepX, tank().posX);
		assertEquals(y + stepY, tank().posY);
	}

	@Test
	public void theTankPhaseBeginsOnTheTank() {
		phone.mission(2);
		phone.until(() -> GameMap.cameraY == 0, 600);
		phone.flyOut();
		assertTrue(phone.game.player.posY < 0);
		assertInView(tank());
		assertEquals(30, tank().health);
	}

	@Test
	public void theKeysDriveTurnAndFire() {
		phone.mission(0);
		phone.flyOut();
		Level tank = tank();
		int y = tank.posY;
		phone.keys(50);
		phone.tick(1);
		assertEquals(y - 2, tank.posY);
		phone.keys(56);
		phone.tick(2);
		assertEquals(y + 2, tank.posY);
		phone.keys(51);
		phone.tick(1);
		assertEquals(y + 2, tank.posY);
		phone.keys(50, 51, 54);
		assertEquals(2, tank.direction);
		assertEquals(2, tank.turret.direction);
		phone.keys(57, 57);
		assertEquals(2, tank.direction);
		assertEquals(4, tank.turret.direction);
		phone.keys(55, 52);
		assertEquals(1, tank.direction);
		assertEquals(2, tank.turret.direction);
		phone.keys(53, 53);
		assertEquals(1, phone.view.missiles.size());
		assertEquals(12, ((Missile) phone.view.missiles.elementAt(0)).kind);
		EnemyTank enemy = (EnemyTank) phone.game.enemyTanks.elementAt(0);
		phone.keys(49);
		assertFalse(enemy.showHealthBar);
		phone.keys(49);
		assertTrue(enemy.showHealthBar);
	}

	/** The probe takes the tank's heading, so a tank that meets a bush from the side backs away. */
	@Test
	public void theTankStopsAtABushAndBacksAway() {
		phone.mission(2);
		phone.flyOut();
		Level tank = tank();
		Sprite bush = phone.game.bushes[0];
		phone.keys(52, 52, 50);
		phone.untilStopped(tank);
		assertEquals(7, tank.direction);
		assertTrue(tank.posX > bush.posX + 20);
		assertBacksAway(6, 0);
	}

	@Test
	public void theTankStopsAtAnEnemyTankAndBacksAway() {
		phone.mission(4);
		phone.flyOut();
		Level tank = tank();
		EnemyTank enemy = (EnemyTank) phone.game.enemyTanks.elementAt(0);
		phone.keys(50);
		phone.untilStopped(tank);
		assertTrue(tank.posY > enemy.posY + 20);
		assertBacksAway(0, 6);
	}

	/**
	 * Driving right the tank stops at the edge of the map and the camera follows it; driving up
	 * it takes an infantryman's shell, crushes him, and stops at a pillbox.
	 */
	@Test
	public void theTankStaysInTheMapTakesShellsAndStopsAtAPillbox() {
		phone.mission(2);
		phone.flyOut();
		Level tank = tank();
		phone.keys(54, 54, 50);
		phone.untilStopped(tank);
		assertEquals(GameMap.mapWidth - 36, tank.posX);
		assertInView(tank);
		Enemy pillbox = (Enemy) phone.game.enemies.elementAt(3);
		assertEquals(2, pillbox.kind);
		assertEquals(5, phone.game.enemies.size());
		phone.keys(52, 52);
		phone.untilStopped(tank);
		assertEquals(4, phone.game.enemies.size());
		assertTrue(tank.posY > pillbox.posY + 10);
		assertTrue(tank.health < 30);
		assertBacksAway(0, 6);
	}

	@Test
	public void theTankStopsAtTheTrain() {
		phone.mission(3);
		phone.flyOut();
		Level tank = tank();
		phone.keys(50);
		phone.untilStopped(tank);
		Train train = phone.game.trains[0];
		assertTrue(tank.posY > train.posY);
		assertEquals(30, tank.health);
		assertBacksAway(0, 6);
	}

	/** Holding 2 while the tank explodes changes nothing: the explosion plays out and mode 6 shows. */
	@Test
	public void theTankExplodesUnderTheTrain() {
		phone.mission(3);
		phone.flyOut();
		Level tank = tank();
		phone.keys(52, 52, 50);
		phone.untilStopped(tank);
		assertEquals(0, tank.posX);
		phone.keys(54, 54);
		phone.until(() -> tank.direction == 40, 300);
		assertEquals(0, tank.health);
		phone.until(() -> {
			phone.keys(50);
			return phone.game.gameScreen != phone.view;
		}, 20);
		phone.assertShown(phone.game.menuScreen);
		assertEquals(6, phone.game.menuScreen.mode);
	}

	/** The IS has no health: the first missile destroys it, and that ends the mission. */
	@Test
	public void theISIsDestroyedByTheFirstHit() {
		phone.mission(4);
		Level is = phone.game.capturedTank;
		assertEquals(Level.startX, is.posX);
		assertEquals(Level.startY, is.posY);
		phone.keys(52, 52, 52);
		phone.until(() -> GameMap.cameraY == 100, 300);
		phone.keys(53);
		phone.until(() -> is.direction == 40, 50);
		phone.playToEnd();
		assertEquals(6, phone.game.menuScreen.mode);
	}
}
