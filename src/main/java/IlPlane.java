/*
 * The player's plane: applyCommand moves it by 3 * lastDirection pixels in four directions while
 * dragging the camera, and fire and dropBomb add rate-limited missiles. update climbs the plane
 * off the top of the screen before handing control to the player tank. Command 40 vibrates and,
 * once health is gone, starts a short explosion after which the game returns to screen 1.
 */
import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class IlPlane extends Vehicle {
	private boolean bombOnLeft = true;
	private long lastFireTime;
	public long dropTimer;
	private static Image shadowImage;

	static {
		try {
			shadowImage = Image.createImage("/img/il_ten.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IlPlane(int x, int y) {
		super("/img/il.png", x, y, 38, 31);
		applyCommand((byte)1);
		setHealth(30);
		setFrame(0);
		// lastDirection 2 gives 6-pixel steps and 2-pixel camera pans.
		lastDirection = 2;
		moving = true;
	}

	public void fire() {
		// At most one shot per 2 s, launched from the plane's top centre.
		if (System.currentTimeMillis() - lastFireTime > 2000L) {
			try {
				// A running shot sound is stopped before start is called again.
				if (game.shotPlayer.getState() == Player.STARTED) {
					game.shotPlayer.stop();
				}
				game.shotPlayer.start();
			} catch (Exception e) {
			}
			game.gameScreen.missiles.addElement(new Missile(posX + (hitGapX >> 1) - 1, posY, direction + 10, 11));
			lastFireTime = System.currentTimeMillis();
		}
	}

	public void dropBomb() {
		if (dropTimer >= 6000L) {
			// Bombs alternate between x offsets 9 and 28 once dropTimer reaches 6000.
			int offset = bombOnLeft ? 9 : 28;
			game.gameScreen.missiles.addElement(new Missile(posX + offset, posY - 1, direction + 20, 0));
			bombOnLeft = !bombOnLeft;
			dropTimer = 0L;
		}
	}

	public void applyCommand(byte command) {
		switch (command) {
		case 1:
			if (direction != command) {
				super.applyCommand(command);
			}
			if (posY > map.cameraY + lastDirection * 3) {
				posY -= lastDirection * 3;
			}
			break;
		case 3:
			if (posX < map.mapWidth - hitGapX - lastDirection * 3) {
				posX += lastDirection * 3;
				if (map.cameraX < map.mapWidth - lastDirection) {
					map.cameraX += lastDirection;
				}
				// Near the right edge of the view the camera pans by a further 2 * lastDirection.
				// With a step of 6 the camera then moves 6 in total, so the plane stays visible.
				if (map.viewRight < map.mapWidth && posX > map.viewRight - hitGapX - lastDirection * 2) {
					map.cameraX += lastDirection * 2;
				}
			}
			break;
		case 5:
			// Moving down needs cameraY above 1 and keeps the plane inside the view.
			if (map.cameraY > 1 && posY < map.viewBottom - hitGapY - lastDirection * 3) {
				posY += lastDirection * 3;
			}
			break;
		case 7:
			if (posX > lastDirection * 3) {
				posX -= lastDirection * 3;
				if (map.cameraX > lastDirection) {
					map.cameraX -= lastDirection;
				}
				if (map.cameraX > lastDirection * 2 && posX < map.cameraX) {
					map.cameraX -= lastDirection * 2;
				}
			}
			break;
		case 40:
			try {
				Vibrator.startVibrator();
				Thread.sleep(50L);
				Vibrator.stopVibrator();
			} catch (Exception e) {
			}
			// Health is not reduced here; this branch only reacts once health is already zero or
			// less.
			if (health <= 0) {
				timer = -1;
				allocateOffsets((byte)3);
				direction = command;
			}
			break;
		}
	}

	/**
	 * Each update drifts the plane and camera up one pixel. At posY <= 1 the plane keeps rising
	 * until posY + hitGapY + 5 <= 0, and then the tank phase starts.
	 */
	public void update() {
		if (direction != 40) {
			if (moving && posY + hitGapY + 5 > 0) {
				if (posY > 1) {
					if (map.cameraY > 0) {
						map.cameraY--;
					}
					if (posY - map.cameraY >= lastDirection) {
						posY--;
					}
				}
				if (posY <= 1 && posY + hitGapY + 5 > 0) {
					posY--;
				}
			} else {
				// the plane has left the top of the screen
				moving = false;
				game.playerTank.begin();
				game.gameScreen.state = 3;
				if (game.levelIndex == 1) {
					game.gameScreen.finishTime = System.currentTimeMillis();
				}
			}
		} else {
			timer++;
			// Ticks 0, 3 and 6 reshuffle the three points and return, and the ninth tick, timer 8,
			// switches to screen 1.
			if (timer % 3 == 0) {
				for (int i = 0; i < 3; i++) {
					offsetX[i] = (byte)Math.abs(random.nextInt() % hitGapX);
					offsetY[i] = (byte)Math.abs(random.nextInt() % hitGapY);
				}
				return;
			}
			if (timer >= 8) {
				game.switchScreen(1);
			}
		}
	}

	public void draw(Graphics graphics) {
		if (direction != 40) {
			graphics.drawImage(shadowImage, posX + 14, posY - 14, 20);
			graphics.drawImage(image, posX, posY, 20);
		} else {
			for (int i = 0; i < 3; i++) {
				GameView.drawIcon(graphics, posX, posY, offsetX[i], offsetY[i], timer);
			}
		}
	}
}
