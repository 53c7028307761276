/*
 * Checks how each kind of Missile moves and expires inside a running mission: the plane's missile
 * and bomb, the T-34's missile and the enemies' shells. Each test starts a mission, ticks
 * GameView.updateGame through Phone, and reads the view's missiles vector.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The plane's missiles and bombs, the T-34's missiles and the enemies' shells.
 */
public class MissileTest {
	private final Phone phone = new Phone();

	private Missile last() {
		// The newest shot, since shots are added at the end with addElement.
		return (Missile) phone.view.missiles.lastElement();
	}

	private void untilGone(Missile missile, int max) {
		phone.until(() -> !phone.view.missiles.contains(missile), max);
	}

	@Test
	public void thePlaneFiresOnceIn2sAndItsMissileLeavesTheView() {
		phone.mission(0);
		IlPlane plane = phone.game.player;
		// Two presses at once give one missile, because a second shot must wait 2 s.
		phone.keys(53, 53);
		assertEquals(1, phone.view.missiles.size());
		Missile missile = last();
		// Kind 11 is the player's missile, heading 11 % 10 = 1, up the map.
		assertEquals(11, missile.kind);
		assertEquals(plane.posX + 18, missile.posX);
		int y = missile.posY;
		phone.tick(1);
		// isExpired steps it 6 pixels a tick, and heading 1 lowers posY.
		assertEquals(y - 6, missile.posY);
		untilGone(missile, 50);
		// It expired by passing the camera's top edge.
		assertTrue(missile.posY < GameMap.cameraY);
	}

	/** A plane on the airfield takes three missiles, 2 s apart. */
	@Test
	public void anEnemyTakesAsManyHitsAsTheCodeCounts() {
		phone.mission(0);
		Enemy messer = (Enemy) phone.game.enemies.elementAt(4);
		assertEquals(3, messer.kind);
		phone.until(() -> phone.game.player.posY == 250, 300);
		// Health goes 20, 10, 0, so each hit takes 10; the real-time sleep of 2050 ms outlasts the
		// 2 s wait, so the next press fires.
		for (int health = 20; health >= 0; health -= 10) {
			phone.keys(53);
			int left = health;
			phone.until(() -> messer.health == left, 30);
			Phone.sleep(2050);
		}
		assertEquals(40, messer.direction);
	}

	/** The bomb falls where it is dropped, then bursts; a missile fired before it still shows. */
	@Test
	public void aBombFallsWhereItIsDroppedThenBursts() {
		phone.mission(0);
		IlPlane plane = phone.game.player;
		// With the gauge not yet full, 48 adds nothing; after 60 ticks it drops a bomb and
		// dropTimer returns to 0.
		phone.keys(48);
		assertTrue(phone.view.missiles.isEmpty());
		phone.tick(60);
		phone.keys(53, 48);
		Missile missile = (Missile) phone.view.missiles.firstElement();
		Missile bomb = last();
		assertEquals(21, bomb.kind);
		assertEquals(0, plane.dropTimer);
		int x = plane.posX + 9, y = plane.posY - 1;
		// Timer reaches 3 after three ticks, so the bomb stays put; on the fourth, timer 4 sets
		// heading 40 and the burst.
		phone.tick(3);
		assertEquals(x, bomb.posX);
		assertEquals(y, bomb.posY);
		assertNotEquals(40, bomb.direction);
		phone.tick(1);
		assertEquals(40, bomb.direction);
		Image screen = Image.createImage(176, 220);
		phone.view.paint(screen.getGraphics());
		int[] pixel = new int[1];
		// The missile is drawn as a 2x2 black square, so its pixel reads opaque black.
		screen.getRGB(pixel, 0, 1, missile.posX - GameMap.cameraX, missile.posY - GameMap.cameraY, 1, 1);
		assertEquals(0xff000000, pixel[0]);
		// The bomb expires at timer 10, six ticks after timer 4.
		untilGone(bomb, 6);
	}

	/** Each tank fires down as it comes into view, and each shell takes 3 off the plane. */
	@Test
	public void enemyShellsTakeTheirDamageOffThePlane() {
		phone.mission(4);
		phone.until(() -> GameMap.cameraY == 0, 300);
		int health = phone.game.player.health;
		assertTrue(health < 30);
		// Each shell passes 3 as its health, the damage it does, so the loss is a multiple of 3.
		assertEquals(0, (30 - health) % 3);
	}

	@Test
	public void theTanksMissileFliesFromTheTurretAndHits() {
		phone.mission(4);
		phone.flyOut();
		Level tank = phone.game.playerTank;
		phone.keys(53);
		Missile missile = last();
		assertEquals(11, missile.kind);
		// The muzzle offset for heading 1 puts the missile 17 right of the tank's corner and 4
		// above it.
		assertEquals(tank.posX + 17, missile.posX);
		assertEquals(tank.posY - 4, missile.posY);
		EnemyTank enemy = (EnemyTank) phone.game.enemyTanks.elementAt(0);
		phone.until(() -> enemy.health == 20, 40);
		assertFalse(phone.view.missiles.contains(missile));
	}
}
