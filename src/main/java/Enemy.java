/*
 * Enemies of four kinds share this class, with kind 1 to 4 indexing the static tables as kind - 1.
 * While alive, update fires through tryShoot. applyCommand(40) takes damage and, at zero health,
 * starts a timed explosion that update advances and draw renders. When the explosion ends, the
 * enemy leaves a wreck record in map.mapObjects and drops out of game.enemies, or kinds 3 and 4
 * may end the level.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class Enemy extends Vehicle {
	private static final byte[] widths = { 12, 30, 33, 57 };
	private static final byte[] heights = { 14, 30, 25, 62 };
	private int initialHealth;
	private static final byte[] frameCounts = { 2, 3, 4, 5 };
	public static Image vortexImage;
	public static Image[] images = new Image[4];
	private long lastShotTime;
	private static int[][] shotOffsets = new int[3][];
	private static String[] imagePaths = new String[4];
	public static int planeCount = 0;

	static {
		try {
			shotOffsets[0] = new int[] { 8, 10 };
			shotOffsets[1] = new int[] { 5, 10 };
			shotOffsets[2] = new int[] { 2, 10 };
			imagePaths[1] = "/img/dot.png";
			imagePaths[0] = "/img/peh.png";
			imagePaths[2] = "/img/messer.png";
			imagePaths[3] = "/img/angar.png";
			images[0] = Image.createImage(imagePaths[0]);
			images[1] = Image.createImage(imagePaths[1]);
			images[2] = Image.createImage(imagePaths[2]);
			images[3] = Image.createImage(imagePaths[3]);
			vortexImage = Image.createImage("/img/voronka.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Enemy(int x, int y, int kind, int slot) {
		super(images[kind - 1], x, y, widths[kind - 1], heights[kind - 1]);
		slotIndex = slot;
		this.kind = kind;
		applyCommand((byte)5);
		setFrame(this.kind == 1 ? 1 : 2);
		// Each command 40 hit costs 10, so kind 1 falls to one hit and the other kinds to three.
		setHealth(this.kind == 1 ? 10 : 30);
		initialHealth = health;
		switch (this.kind) {
		case 1:
			setBox(1, 0, 9, 8);
			break;
		case 2:
			setBox(6, 6, 20, 16);
			break;
		case 3:
			setBox(1, 7, 28, 17);
			break;
		case 4:
			setBox(6, 9, 34, 49);
			break;
		default:
			break;
		}
	}

	public void applyCommand(byte command) {
		if (direction != 40 && command == 40) {
			health -= 10;
			if (health <= 0) {
				direction = command;
				timer = -1;
				allocateOffsets(frameCounts[kind - 1]);
				if (game.gameScreen.state != 2) {
					try {
						if (game.crashPlayer.getState() == Player.STARTED) {
							game.crashPlayer.stop();
						}
						game.crashPlayer.start();
					} catch (Exception e) {
					}
				}
			}
		} else {
			super.applyCommand(command);
		}
	}

	public void tryShoot() {
		// Kind 1 reloads after 4 s and the others after 6 s, and an enemy fires only while its
		// rectangle overlaps the visible view.
		if (System.currentTimeMillis() - lastShotTime > (kind == 1 ? 4000L : 6000L) && posX < map.viewRight && posX + hitGapX > map.cameraX && posY < map.viewBottom && posY + hitGapY > map.cameraY) {
			if (kind == 1) {
				// shotOffsets is indexed by direction - 4, so a kind 1 enemy must face direction
				// 4, 5 or 6 here.
				game.gameScreen.missiles.addElement(new Missile(posX + shotOffsets[direction - 4][0], posY + shotOffsets[direction - 4][1], direction, 1));
			} else if (kind == 2) {
				game.gameScreen.missiles.addElement(new Missile(posX + 13, posY + 21, direction, 3));
			}
			lastShotTime = System.currentTimeMillis();
		}
	}

	public void update() {
		if (direction == 40) {
			timer++;
			// timer starts at -1, so the first tick reshuffles. Every third tick puts the
			// explosion points in the middle half of the sprite: hitGapX 30 gives x offsets 7 to
			// 21.
			if (timer % 3 == 0) {
				for (int i = 0; i < frameCounts[kind - 1]; i++) {
					offsetX[i] = (byte)((hitGapX >> 2) + Math.abs(random.nextInt() % (hitGapX >> 1)));
					offsetY[i] = (byte)((hitGapY >> 2) + Math.abs(random.nextInt() % (hitGapY >> 1)));
				}
				return;
			}
			// The end value is 3 * frames - 1, which is 5 for kind 1 and 14 for kind 4. It is
			// never a multiple of 3, so the early return above cannot skip it.
			if (timer >= frameCounts[kind - 1] * 3 - 1) {
				if (kind == 4) {
					game.switchScreen(1);
					return;
				}
				if (kind == 3) {
					planeCount--;
					if (game.levelIndex == 1 && planeCount < 3) {
						game.switchScreen(1);
						return;
					}
				}
				if (kind == 1) {
					// The wreck record at slotIndex is x, then y, then type 2 for kind 1 and 1
					// otherwise.
					map.mapObjects[slotIndex + 2] = 2;
				} else {
					map.mapObjects[slotIndex + 2] = 1;
				}
				map.mapObjects[slotIndex + 1] = posY;
				map.mapObjects[slotIndex] = posX;
				game.enemies.removeElement(this);
			}
		} else {
			tryShoot();
		}
	}

	public void draw(Graphics graphics) {
		if (direction != 40) {
			if (kind != 1) {
				graphics.setClip(posX, posY, hitGapX, hitGapY);
				graphics.drawImage(image, posX, posY, 20);
			} else {
				// super.draw sees direction minus 4, and direction is restored at once so shooting
				// and commands keep the real value.
				direction -= 4;
				super.draw(graphics);
				direction += 4;
			}
			if (showHealthBar && kind != 4) {
				graphics.setClip(posX, posY - 1, 30, 2);
				graphics.setColor(255, 0, 0);
				graphics.drawLine(posX, posY, posX + initialHealth, posY);
				graphics.drawLine(posX, posY - 1, posX + initialHealth, posY - 1);
				graphics.setColor(0, 255, 0);
				graphics.drawLine(posX, posY, posX + health, posY);
				graphics.drawLine(posX, posY - 1, posX + health, posY - 1);
			}
		} else {
			graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
			for (int i = 0; i < frameCounts[kind - 1]; i++) {
				GameView.drawIcon(graphics, posX, posY, offsetX[i], offsetY[i], timer + i);
			}
		}
	}
}
