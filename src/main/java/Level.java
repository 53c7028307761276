import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Despite its name, a tank: the player's T-34 (GameManager.playerTank), the captured IS of
 * mission 5 (GameManager.capturedTank), or the imageless probe (GameView.playerProbe) that tests
 * the T-34's next step. The hull, its turret, the explosion and the health bar are EnemyTank's.
 */
public class Level extends EnemyTank {
	/**
	 * Where the player's tank starts on the screen; initLevel adds the camera.
	 */
	public static int startX, startY;
	/**
	 * For headings 1 to 8, the screen point where moveCamera keeps the tank's centre: a quarter of
	 * the screen behind the middle, so the tank sees ahead.
	 */
	public static int[][] directionOffsets = new int[8][];
	private static Image hullImage;
	private static Image turretImage;
	public boolean reversing;
	private long lastShotTime;

	static {
		GameManager game = TankT34Midlet.getInstance().game;
		startX = (game.screenWidth - 36) >> 1;
		startY = game.screenHeight - 46;
		byte[] backX = { 0, -1, -1, -1, 0, 1, 1, 1 };
		byte[] backY = { 1, 1, 0, -1, -1, -1, 0, 1 };
		for (int i = 0; i < 8; i++) {
			directionOffsets[i] = new int[] { (game.screenWidth >> 1) + backX[i] * (game.screenWidth >> 2),
					(game.screenHeight >> 1) + backY[i] * (game.screenHeight >> 2) };
		}
		try {
			hullImage = Image.createImage("/img/baza.png");
			turretImage = Image.createImage("/img/bash.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Level() {
		this(false);
	}

	/**
	 * True makes the probe, with the hit gap and box of new EnemyTank(); false a tank at (startX,
	 * startY) on the map. Either steps 2 pixels a tick.
	 */
	public Level(boolean probe) {
		super();
		lastDirection = 2;
		if (!probe) {
			image = hullImage;
			turret = new Turret(turretImage, startX, startY, (byte) 1, 1);
			setPosition(startX, startY);
		}
	}

	/**
	 * Full health, heading 1 with the turret, standing.
	 */
	public void reset() {
		setHealth(30);
		applyCommand((byte) 1);
		moving = false;
	}

	/**
	 * The camera comes at once to where moveCamera would take it for this tank.
	 */
	public void begin() {
		GameMap.cameraX = Math.max(0, Math.min(posX + (hitGapX >> 1) - directionOffsets[direction - 1][0], GameMap.mapWidth - GameMap.screenWidth));
		GameMap.cameraY = Math.max(0, Math.min(posY + (hitGapY >> 1) - directionOffsets[direction - 1][1], GameMap.mapHeight - GameMap.screenHeight));
	}

	/**
	 * GameView has already taken a hit's damage off health, so command 40 destroys the tank only
	 * once health is gone.
	 */
	public void applyCommand(byte directionCommand) {
		if (directionCommand != 40 || health <= 0) {
			super.applyCommand(directionCommand);
		}
	}

	/**
	 * The probe takes the tank's next step along its heading. A destroyed tank plays its explosion
	 * and then shows the menu; a moving one steps inside the map, and the camera follows.
	 */
	public void update() {
		if (turret == null) {
			moveForward(lastDirection);
		} else if (direction == 40) {
			if (playExplosion()) {
				game.switchScreen(3);
			}
		} else {
			if (moving) {
				moveForward(lastDirection);
				setPosition(Math.max(0, Math.min(posX, GameMap.mapWidth - hitGapX)), Math.max(0, Math.min(posY, GameMap.mapHeight - hitGapY)));
			}
			game.gameScreen.moveCamera(this);
		}
	}

	/**
	 * Once in 2 s, with the shot sound, a missile leaves the turret's muzzle along its heading.
	 */
	public void fire() {
		if (System.currentTimeMillis() - lastShotTime > 2000L) {
			try {
				if (game.shotPlayer.getState() == Player.STARTED) {
					game.shotPlayer.stop();
				}
				game.shotPlayer.start();
			} catch (Exception e) {
			}
			game.gameScreen.missiles.addElement(new Missile(turret.posX + turretOffsets[turret.direction - 1][0],
					turret.posY + turretOffsets[turret.direction - 1][1], turret.direction + 10, 11));
			lastShotTime = System.currentTimeMillis();
		}
	}
}
