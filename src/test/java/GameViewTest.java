import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class GameViewTest {
	/** Of two tanks driving at the T-34, the one behind does not drive through the one ahead. */
	@Test
	public void enemyTanksDoNotDriveThroughEachOther() {
		Phone phone = new Phone();
		phone.mission(0);
		phone.flyOut();
		EnemyTank behind = (EnemyTank) phone.game.enemyTanks.elementAt(0);
		EnemyTank ahead = (EnemyTank) phone.game.enemyTanks.elementAt(1);
		for (int i = 0; i < 250; i++) {
			phone.tick(1);
			assertFalse(behind.collides(ahead, -15));
		}
	}
}
