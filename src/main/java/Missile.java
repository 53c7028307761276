import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A shell, missile or bomb. Kind under 10 is an enemy shell, 11 to 19 the player's missile and
 * over 20 a bomb; the heading is kind % 10, and health is the damage a shell does.
 */
public class Missile extends Vehicle {
	public boolean detonated;

	public Missile(int x, int y, int kind, int health) {
		super((Image) null, x, y, 3, 3);
		this.kind = kind;
		setHealth(health);
		applyCommand((byte) (kind % 10));
	}

	/**
	 * The missile's tick. A shell or missile steps 6 pixels along its heading and expires once it
	 * has left the camera's view. A bomb falls for 4 ticks where it was dropped, then bursts until
	 * tick 10, or expires at once when detonated.
	 */
	public boolean isExpired() {
		if (kind < 20) {
			moveForward((byte) 6);
			return posX < GameMap.cameraX || posX > GameMap.viewRight || posY < GameMap.cameraY || posY > GameMap.viewBottom;
		}
		timer++;
		if (timer == 4) {
			applyCommand((byte) 40);
		}
		return detonated || timer >= 10;
	}

	public void draw(Graphics g) {
		if (direction == 40) {
			GameView.drawIcon(g, posX, posY, 0, 0, timer);
		} else {
			g.setColor(0, 0, 0);
			g.fillRect(posX, posY, 2, 2);
		}
	}
}
