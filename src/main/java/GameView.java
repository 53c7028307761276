/*
 * Runs the in-mission screen of the game: a thread loop ticks every 80 ms, calling updateGame in
 * states 2 and 3 and then repainting, while paint draws the world and HUD or, in state 4, the
 * mission briefing. Key events pick the mission, start it through initLevel, pause into state 4
 * and resume, and steer either the player (state 2) or the playerTank (state 3). updateGame moves
 * the objects held in the shared GameManager lists and in this class's missiles and explosions
 * lists. It settles collisions by advancing the scratch objects aimTank and playerProbe with
 * update, and ends each tick with checkCondition, which can switch screens. Played time for level
 * 1 is kept across pauses in startTime and pausedTime.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameView extends GameCanvas implements Runnable {
	public GameManager manager;
	public Thread thread;
	public GameMap gameMap;
	/**
	 * Missiles in flight; updateGame removes them on expiry or on a hit, and initLevel recreates
	 * this list and explosions empty.
	 */
	public ObjectList missiles;
	public ObjectList explosions;
	/**
	 * State 2 drives player and state 3 drives playerTank. State 4 shows the mission text and also
	 * serves as the pause screen.
	 */
	public byte state = 4;
	/**
	 * State saved by the pause key so that a key in state 4 returns to it; -1 means none was
	 * saved, and resuming then goes to state 3.
	 */
	public byte previousState = -1;
	/**
	 * Length of the level 1 mission in ms, used both by checkCondition and by the countdown drawn
	 * in paint.
	 */
	private static long missionTime = 300000;
	/**
	 * startTime marks the start of the current unpaused run, and pausedTime sums the played ms of
	 * earlier runs.
	 */
	public long startTime, pausedTime;
	public long finishTime;
	/**
	 * Mission index 0 to 4 chosen by the star code in state 4; -1 leaves manager.levelIndex as it
	 * is when initLevel runs.
	 */
	private int pendingLevel = -1;
	/**
	 * True after '*' (key code 42) in state 4, while a digit choice may still follow.
	 */
	private boolean codeStarted = false;
	/**
	 * Scratch tanks: aimTank takes a tank's position and direction and is advanced with update to
	 * test where that tank would be, and targetTank holds the tank being handled in updateGame's
	 * loops.
	 */
	public EnemyTank aimTank, targetTank;
	/**
	 * Scratch copy of the playerTank, positioned and advanced the same way for the player's
	 * collision tests.
	 */
	public Level playerProbe;
	/**
	 * Loop bound shared by the updateGame loops; each loop reassigns it before use.
	 */
	public int count;
	public long currentTime;
	/**
	 * Strip of 12-pixel frames used by drawIcon, loaded once when the class loads; if loading
	 * throws, the trace is printed and the field stays null.
	 */
	public static Image explosionImage;
	static {
		try {
			explosionImage = Image.createImage("/img/vzriv.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * keyPressed passes this command to onCommand for key code -1 to open the menu.
	 */
	private Command menuCommand = new Command("MENU", Command.SCREEN, 1);
	/**
	 * Set when an enemy tank on level 1 passes below the map in state 3; checkCondition then
	 * switches to screen 1.
	 */
	public boolean playerCrashed = false;
	public GameView(GameManager gM) {
		// GameCanvas(false) keeps key events delivered, so keyPressed and keyRepeated receive
		// them.
		super(false);
		setFullScreenMode(true);
		manager = gM;
	}
	/**
	 * Rebuilds per-mission state for manager.levelIndex: new object lists, a reset playerTank, a
	 * new map from GameMap.create and fresh scratch objects. startTime is set after the try block,
	 * so the timer starts even if building fails part way.
	 */
	public void initLevel() {
		try {
			codeStarted = false;
			// Only indexes 0 to 4 override the level, matching the five briefings in
			// drawMissionText; -1 keeps the current one.
			if (pendingLevel >= 0 && pendingLevel <= 4) {
				manager.levelIndex = pendingLevel;
			}
			explosions = new ObjectList();
			missiles = new ObjectList();
			manager.playerTank = new Level();
			manager.playerTank.moving = false;
			manager.playerTank.reset();
			manager.enemies = new ObjectList();
			manager.enemyTanks = new ObjectList();
			// The map must exist before the playerTank is placed, since the start position is
			// offset by the map's camera.
			this.gameMap = GameMap.create();
			if (manager.levelIndex != 0) {
				manager.playerTank.setPosition(gameMap.cameraX + Level.startX, gameMap.cameraY + Level.startY);
			} else {
				// Level 0 starts the playerTank 84 pixels higher.
				manager.playerTank.setPosition(gameMap.cameraX + Level.startX, gameMap.cameraY + Level.startY - 84);
			}
			if (manager.levelIndex == 4) {
				// Here capturedTank is created only on level 4.
				manager.capturedTank = new Level(false);
			}
			// The scratch objects are created new, so no position or direction carries over from
			// an earlier mission.
			aimTank = new EnemyTank();
			targetTank = new EnemyTank();
			playerProbe = new Level(true);
			playerProbe.moving = true;
			repaint();
			serviceRepaints();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startTime = System.currentTimeMillis();
	}
	public static void drawIcon(Graphics g, int x, int y, int offsetX, int offsetY, int animStage) {
		try {
			// The image is a strip of 12-pixel frames and animStage % 3 picks one. For example,
			// stage 4 shifts the strip 12 pixels left. The clip is set before the shift, so it
			// stays on the cell, and the caller's clip is put back after.
			int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
			g.setClip(x + offsetX, y + offsetY, 12, 12);
			g.translate(-(animStage % 3) * 12, 0);
			g.drawImage(explosionImage, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
			g.translate((animStage % 3) * 12, 0);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void drawMissionText(Graphics g) {
		g.setClip(0, 0, manager.screenWidth, manager.screenHeight);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, manager.screenWidth, manager.screenHeight);
		String[] lines = new String[7];
		lines[0] = "миссия " + (manager.levelIndex + 1);
		lines[1] = "";
		switch (manager.levelIndex) {
		default:
			break;
		case 0:
			lines[2] = "прорвитесь к";
			lines[3] = "аэродрому";
			lines[4] = "уничтожьте все ";
			lines[5] = "самолеты не задев";
			lines[6] = "ангары";
			break;
		case 1:
			lines[2] = "защитите";
			lines[3] = "отбитый аэродром";
			lines[4] = "до прибытия";
			lines[5] = "подкрепления";
			lines[6] = "осталось 5 минут";
			break;
		case 2:
			lines[2] = "прорвитесь к";
			lines[3] = "штабу";
			lines[4] = "он за";
			lines[5] = "железнодорожным";
			lines[6] = "перездом";
			break;
		case 3:
			lines[2] = "прекратите";
			lines[3] = "доставку";
			lines[4] = "вражеских войск";
			lines[5] = "по железной";
			lines[6] = "дороге";
			break;
		case 4:
			lines[2] = "немцы захватили";
			lines[3] = "секретную";
			lines[4] = "разработку - ";
			lines[5] = "танк ис";
			lines[6] = "отбейте его";
		}
		for (int h = 0; h < lines.length; h++) {
			if (lines[h] != null) {
				// The subtraction binds before the shift, so x is half the space left beside the
				// text; with a 176-pixel screen, 9 characters and charSize 5, x = (176 - 54) >> 1
				// = 61. Rows are 10 pixels apart from y = 49.
				this.manager.drawText(g, lines[h], this.manager.screenWidth - lines[h].length() * (GameManager.charSize + 1) >> 1, 49 + h
						* 10, 1);
			}
		}
	}
	/**
	 * Returning to the screen unpauses and starts a new timed run; pausedTime keeps what earlier
	 * runs added.
	 */
	public void showNotify() {
		super.showNotify();
		manager.paused = false;
		startTime = System.currentTimeMillis();
		repaint();
		serviceRepaints();
	}
	public void hideNotify() {
		super.hideNotify();
		manager.paused = true;
		// State 4 (the mission text or the pause screen) has no run to add.
		if (state != 4) {
			pausedTime += System.currentTimeMillis() - startTime;
		}
	}
	/**
	 * Flips showHealthBar on every enemy and enemy tank; key 1 calls it in the tank state.
	 */
	public void toggleObjects() {
		int count = manager.enemies.size();
		for (int h = 0; h < count; h++) {
			Enemy e = (Enemy) manager.enemies.getElement(h);
			e.showHealthBar = !e.showHealthBar;
		}
		count = manager.enemyTanks.size();
		for (int h = 0; h < count; h++) {
			EnemyTank o = (EnemyTank) manager.enemyTanks.getElement(h);
			o.showHealthBar = !o.showHealthBar;
		}
	}
	/**
	 * Stops enemy tank e, or a tank it meets, when stepping ahead would keep them overlapping. A
	 * copy of the position and direction goes into aimTank and is advanced with update, and a tank
	 * is stopped only if that advanced copy still touches the other object. It only ever clears
	 * moving, which updateGame set back to true earlier in the tick. aimTank is positioned even
	 * when the method returns early for a null list or level 1.
	 */
	public void resolveHits(EnemyTank e) {
		aimTank.setPosition(e.posX, e.posY);
		aimTank.direction = e.direction;
		if (manager.enemyTanks == null || manager.levelIndex == 1) {
			return;
		}
		int size = manager.enemyTanks.size();
		for (int h = 0; h < size; h++) {
			EnemyTank o = (EnemyTank) manager.enemyTanks.getElement(h);
			// Each pair is handled once, from the tank earlier in the list; tanks at the same x
			// are skipped.
			if (manager.enemyTanks.indexOf(o) <= manager.enemyTanks.indexOf(e) || o.posX == e.posX) {
				continue;
			}
			if (e.collides(o, 0) && !e.equals(o)) {
				aimTank.setPosition(e.posX, e.posY);
				aimTank.direction = e.direction;
				aimTank.update();
				if (aimTank.collides(o, 0) && manager.enemyTanks.contains(e)) {
					e.moving = false;
				}
				// The other tank is stepped too, and it stops if its advanced copy would run into
				// e.
				aimTank.setPosition(o.posX, o.posY);
				aimTank.direction = o.direction;
				aimTank.update();
				if (e.collides(aimTank, 0)) {
					o.moving = false;
				}
			}
		}
		// Against enemies and bushes only e is stopped, never the other object.
		size = manager.enemies.size();
		for (int h = 0; h < size; h++) {
			Enemy o = (Enemy) manager.enemies.getElement(h);
			if (o.collides(e, 0)) {
				aimTank.setPosition(e.posX, e.posY);
				aimTank.direction = e.direction;
				aimTank.update();
				if (o.collides(aimTank, 0)) {
					e.moving = false;
				}
			}
		}
		if (manager.bushes != null) {
			for (int h = manager.bushes.length - 1; h >= 0; h--) {
				if (e.collides(manager.bushes[h], 0)) {
					aimTank.direction = e.direction;
					aimTank.setPosition(e.posX, e.posY);
					aimTank.update();
					if (aimTank.collides(manager.bushes[h], 0)) {
						e.moving = false;
					}
				}
			}
		}
	}
	// Picks one of eight directions from the player to the object, using the slope in 4.12 fixed point.
	public byte directionTo(Sprite o) {
		int direction = -1;
		// Both points are box centres: position plus half of hitGapX and hitGapY.
		int dX = manager.playerTank.posX + (manager.playerTank.hitGapX >> 1);
		int dY = manager.playerTank.posY + (manager.playerTank.hitGapY >> 1);
		int oX = o.posX + (o.hitGapX >> 1);
		int oY = o.posY + (o.hitGapY >> 1);
		int X = oX - dX;
		int Y = oY - dY;
		if (X != 0) {
			int k = (Y << 12) / X;
			if (Math.abs(k) <= 1696) {
				if (X > 0) {
					direction = 7;
				} else {
					direction = 3;
				}
			} else if (Math.abs(k) > 1696 && k <= 9888 && k > 0) {
				if (X > 0) {
					direction = 8;
				} else {
					direction = 4;
				}
			} else if (Math.abs(k) > 1696 && k >= -9888 && k < 0) {
				if (X > 0) {
					direction = 6;
				} else {
					direction = 2;
				}
			} else if (k > 9888) {
				if (X > 0) {
					direction = 1;
				} else {
					direction = 5;
				}
			} else {
				if (X < 0) {
					direction = 1;
				} else {
					direction = 5;
				}
			}
		} else {
			if (Y > 0) {
				direction = 1;
			} else {
				direction = 5;
			}
		}
		return (byte) direction;
	}
	/**
	 * Moves the camera toward a point ahead of vehicle _v: its centre minus the row of
	 * Level.directionOffsets for its direction, so the direction must be at least 1 and within
	 * that table. For example, _dX = -7 with lastDirection 3 lowers cameraX by 3.
	 */
	public void moveCamera(Vehicle _v) {
		int _dX = _v.posX + (_v.hitGapX >> 1) - gameMap.cameraX;
		int _dY = _v.posY + (_v.hitGapY >> 1) - gameMap.cameraY;
		_dX -= Level.directionOffsets[_v.direction - 1][0];
		_dY -= Level.directionOffsets[_v.direction - 1][1];
		// The camera moves one lastDirection step toward the target on each axis. It stays still
		// for offsets under 2 pixels, or at the map's edge that the step would pass.
		if (Math.abs(_dX) >= 2 && (gameMap.cameraX > 0 && _dX < 0 || gameMap.cameraX < GameMap.mapWidth - gameMap.screenWidth && _dX > 0)) {
			gameMap.cameraX += (_dX / Math.abs(_dX)) * _v.lastDirection;
		}
		if (Math.abs(_dY) >= 2 && (gameMap.cameraY > 0 && _dY < 0 || gameMap.cameraY < GameMap.mapHeight - gameMap.screenHeight && _dY > 0)) {
			gameMap.cameraY += (_dY / Math.abs(_dY)) * _v.lastDirection;
		}
	}
	/**
	 * Advances one tick in a fixed order: player or playerTank with its collisions, enemies,
	 * trains, enemy tanks, explosions, missiles, level 1 spawning or train recall, then the win
	 * check. synchronized keeps two callers from running a tick at once. A stage inside its own
	 * try block that throws prints a trace, and the stages after it still run.
	 */
	public synchronized void updateGame() {
		// viewRight and viewBottom bound the visible map area for the culling tests below and in
		// paint.
		gameMap.viewRight = gameMap.cameraX + manager.screenWidth;
		gameMap.viewBottom = gameMap.cameraY + manager.screenHeight;
		try {
			// The collision checks below and in resolveHits only ever clear moving, so it has to be
			// set back to true before them on every tick.
			count = manager.enemyTanks.size();
			for (int h = 0; h < count; h++) {
				EnemyTank o = (EnemyTank) manager.enemyTanks.getElement(h);
				o.moving = true;
			}
			try {
				if (manager.player != null && this.state == 2) {
					manager.player.update();
					gameMap.refresh();
					// dropTimer climbs 100 per tick to a cap of 6000, and drawAmmoTicks shows
					// dropTimer / 100, so at most 60 ticks.
					if (manager.player.dropTimer < 6000) {
						manager.player.dropTimer += 100;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// On level 4 the capturedTank is updated only once its direction is 40.
				if (manager.levelIndex == 4 && manager.capturedTank != null && manager.capturedTank.direction == 40) {
					manager.capturedTank.update();
				}
				if (manager.playerTank != null && this.state == 3) {
					playerProbe.setPosition(manager.playerTank.posX, manager.playerTank.posY);
					playerProbe.direction = manager.playerTank.direction;
					count = manager.enemyTanks.size();
					for (int h = count - 1; h >= 0; h--) {
						targetTank = (EnemyTank) manager.enemyTanks.getElement(h);
						// Tanks with active 1 and tanks wholly off screen are left out of the
						// player's collision test.
						if (targetTank.active == 1) {
							continue;
						}
						if (targetTank.posX > gameMap.viewRight || targetTank.posX + targetTank.hitGapX < gameMap.cameraX
								|| targetTank.posY + targetTank.hitGapY < gameMap.cameraY || targetTank.posY > gameMap.viewBottom) {
							continue;
						}
						this.playerProbe.setPosition(manager.playerTank.posX, manager.playerTank.posY);
						this.playerProbe.direction = manager.playerTank.direction;
						this.aimTank.setPosition(targetTank.posX, targetTank.posY);
						this.aimTank.direction = targetTank.direction;
						// Each side is stopped only if its stepped copy still overlaps the other,
						// tested with margin -1.
						if (manager.playerTank.collides(targetTank, 0)) {
							aimTank.update();
							if (manager.playerTank.collides(aimTank, -1)) {
								targetTank.moving = false;
							}
							this.playerProbe.update();
							if (targetTank.collides(this.playerProbe, -1)) {
								manager.playerTank.moving = false;
							}
						}
					}
					for (int h = manager.enemies.size() - 1; h >= 0; h--) {
						Enemy e = (Enemy) manager.enemies.getElement(h);
						// Enemies up to 10 pixels left of or above the view still count.
						if (e.posX > gameMap.viewRight || e.posX + e.hitGapX < gameMap.cameraX - 10 || e.posY + e.hitGapY < gameMap.cameraY - 10
								|| e.posY > gameMap.viewBottom) {
							continue;
						}
						if (e.collides(manager.playerTank, 1)) {
							this.playerProbe.setPosition(manager.playerTank.posX, manager.playerTank.posY);
							this.playerProbe.direction = manager.playerTank.direction;
							playerProbe.update();
							if (e.collides(this.playerProbe, 2)) {
								// An enemy of kind 1 is removed on contact instead of blocking,
								// and its slot in GameMap.mapObjects receives its position and the
								// value 2.
								if (e.kind == 1) {
									GameMap.mapObjects[e.slotIndex + 2] = 2;
									GameMap.mapObjects[e.slotIndex] = e.posX;
									GameMap.mapObjects[e.slotIndex + 1] = e.posY;
									manager.enemies.removeElement(e);
									continue;
								} else {
									manager.playerTank.moving = false;
								}
							}
						}
						// A kind 1 enemy still in play turns toward the player, one command per
						// tick, only when the player lies in directions 4 to 6.
						if (e.kind == 1 && e.direction != 40) {
							byte dir = directionTo(e);
							if (dir > 3 && dir < 7 && dir != e.direction) {
								if (dir < e.direction) {
									e.applyCommand((byte) 10);
								} else {
									e.applyCommand((byte) 20);
								}
							}
						}
					}
					if (manager.bushes != null) {
						for (int h = manager.bushes.length - 1; h >= 0; h--) {
							// Bushes are culled as 33 by 25 boxes with the same 10-pixel margin.
							if (manager.bushes[h].posX > gameMap.viewRight || manager.bushes[h].posX + 33 < gameMap.cameraX - 10
									|| manager.bushes[h].posY + 25 < gameMap.cameraY - 10 || manager.bushes[h].posY > gameMap.viewBottom) {
								continue;
							}
							if (manager.playerTank.collides(manager.bushes[h], 0)) {
								playerProbe.setPosition(manager.playerTank.posX, manager.playerTank.posY);
								playerProbe.direction = manager.playerTank.direction;
								playerProbe.update();
								if (playerProbe.collides(manager.bushes[h], -1)) {
									manager.playerTank.moving = false;
								}
							}
						}
					}
					playerProbe.setPosition(manager.playerTank.posX, manager.playerTank.posY);
					playerProbe.direction = manager.playerTank.direction;
					if (manager.trains != null && manager.trains[0] != null) {
						playerProbe.setPosition(manager.playerTank.posX, manager.playerTank.posY);
						playerProbe.direction = manager.playerTank.direction;
						if (manager.playerTank.collides(manager.trains[0], 0)) {
							if (manager.trains[0].direction != 40) {
								// A playerTank whose x + 22 is at or left of trains[0] loses all
								// health, rather than only being blocked.
								if (manager.playerTank.posX + 22 <= manager.trains[0].posX) {
									manager.playerTank.health = 0;
									manager.playerTank.applyCommand((byte) 40);
								} else {
									this.playerProbe.update();
									if (this.playerProbe.collides(manager.trains[0], -1)) {
										manager.playerTank.moving = false;
									}
								}
							}
						}
					}
					// playerTank.update runs only after every test above had its chance to clear
					// moving.
					manager.playerTank.update();
					gameMap.refresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("2425235 ");
			}
			try {
				if (manager.enemies != null) {
					count = manager.enemies.size();
					for (int h = count - 1; h >= 0; h--) {
						Enemy e = (Enemy) manager.enemies.getElement(h);
						// A null element returns from updateGame, which skips trains, missiles,
						// explosions, spawning and the win check for this tick.
						if (e == null) {
							return;
						}
						e.update();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("255555555 ");
			}
			if (manager.trains != null && manager.trains[0] != null) {
				manager.trains[0].update();
			}
			if (manager.trains != null && manager.trains[1] != null) {
				manager.trains[1].update();
			}
			if (manager.enemyTanks != null) {
				int size = manager.enemyTanks.size();
				for (int h = 0; h < size; h++) {
					try {
						targetTank = (EnemyTank) manager.enemyTanks.getElement(h);
						if (targetTank != null) {
							// A tank with active other than 0 becomes 2 when on screen in state 3,
							// and 3 when within 20 of the playerTank. On level 1 it is forced to 0.
							if (targetTank.active != 0) {
								if (targetTank.posX < gameMap.viewRight && targetTank.posX + aimTank.hitGapX > gameMap.cameraX
										&& targetTank.posY < gameMap.viewBottom && targetTank.posY + aimTank.hitGapY > gameMap.cameraY
										&& this.state == 3) {
									targetTank.active = 2;
								}
								if (manager.playerTank.collides(targetTank, 20) && manager.levelIndex != 1) {
									targetTank.active = 3;
								}
								if (manager.levelIndex == 1 && this.state == 3) {
									targetTank.active = 0;
								}
							}
							// Tanks with active 0 or 2 go through resolveHits, except on level 4.
							if (targetTank.active % 2 == 0 && manager.levelIndex != 4) {
								resolveHits(targetTank);
							}
							// On level 4 only a tank whose direction is 40 is updated, while fire
							// is called for every tank on every level.
							if (manager.levelIndex != 4 || manager.levelIndex == 4 && targetTank.direction == 40) {
								targetTank.update();
							}
							targetTank.fire();
							if (manager.levelIndex == 1 && this.state == 3 && targetTank.posY > GameMap.mapHeight) {
								playerCrashed = true;
							}
							if (targetTank.posX < gameMap.viewRight && targetTank.posX + aimTank.hitGapX > gameMap.cameraX
									&& targetTank.posY < gameMap.viewBottom && targetTank.posY + aimTank.hitGapY > gameMap.cameraY
									&& targetTank.direction != 40 && targetTank.active != 1) {
								byte dir = directionTo(targetTank);
								// The turret gets one command per tick toward dir, and the command
								// flips when the gap is over 4: turret 1 and dir 3 send 20, but
								// turret 1 and dir 8, a gap of 7, send 10.
								if (dir - targetTank.turret.direction != 0) {
									if (Math.abs(dir - targetTank.turret.direction) <= 4) {
										if (dir > targetTank.turret.direction) {
											targetTank.turret.applyCommand((byte) 20);
										} else {
											targetTank.turret.applyCommand((byte) 10);
										}
									} else {
										if (dir < targetTank.turret.direction) {
											targetTank.turret.applyCommand((byte) 20);
										} else {
											targetTank.turret.applyCommand((byte) 10);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			try {
				currentTime = System.currentTimeMillis();
				if (explosions != null) {
					count = explosions.size();
					// Iterating from the end keeps the indexes still to visit valid when the
					// current element is removed.
					for (int h = count - 1; h >= 0; h--) {
						ColoredDot o = (ColoredDot) explosions.getElement(h);
						// An explosion turns grey at ages 700 to 1000 ms and is dropped at 2000
						// ms, or earlier once its point leaves the view.
						if (currentTime - o.birthTime >= 700 && currentTime - o.birthTime <= 1000) {
							o.color = 0x8c8c8c;
						}
						if (currentTime - o.birthTime >= 2000) {
							explosions.removeElement(o);
						} else if (o.posX <= gameMap.viewRight && o.posX >= gameMap.cameraX && o.posY >= gameMap.cameraY
								&& o.posY <= gameMap.viewBottom) {
						} else {
							explosions.removeElement(o);
						}
					}
				}
			} catch (Exception e) {
				System.out.println("22 11 ");
				e.printStackTrace();
			}
			try {
				if (missiles != null && !missiles.isEmpty()) {
					count = missiles.size();
					// The label lets a hit inside the target loops move straight to the next
					// missile, so a missile hits at most one tank or enemy per tick.
					missileLoop: for (int h = count - 1; h >= 0; h--) {
						Missile m = (Missile) missiles.getElement(h);
						if (m.isExpired()) {
							missiles.removeElement(m);
						} else if (m.collides(manager.trains[0], 0) && m.kind > 10 && m.kind < 20) {
							manager.trains[0].applyCommand((byte) 40);
							missiles.removeElement(m);
						} else {
							// Kinds below 10 damage the playerTank if they touch it, otherwise the
							// player, by the missile's own health value.
							if (m.kind < 10) {
								if (m.collides(manager.playerTank, 0) && manager.playerTank.direction != 40) {
									manager.playerTank.health -= m.health;
									manager.playerTank.applyCommand((byte) 40);
									missiles.removeElement(m);
									continue;
								} else if (m.collides(manager.player, 0) && manager.player.direction != 40) {
									manager.player.health -= m.health;
									manager.player.applyCommand((byte) 40);
									missiles.removeElement(m);
									continue;
								}
							}
							// Kinds above 10 strike capturedTank, enemy tanks and enemies; kind 20
							// matches neither hit test, and kind 10 falls in neither group. A kind
							// above 20 hits only while its direction is not 40, setting the
							// target's health to 0 and sending itself command 40 instead of being
							// removed; with direction 40 it sets detonated within margin 8 of a
							// target.
							if (m.kind > 10) {
								if (m.collides(manager.capturedTank, 0)) {
									missiles.removeElement(m);
									manager.capturedTank.applyCommand((byte) 40);
									continue;
								}
								int size = manager.enemyTanks.size();
								for (int h1 = 0; h1 < size; h1++) {
									targetTank = (EnemyTank) manager.enemyTanks.getElement(h1);
									if (m.collides(targetTank, 0) && (m.kind < 20 || m.kind > 20 && m.direction != 40)) {
										if (m.kind > 20) {
											targetTank.health = 0;
											m.applyCommand((byte) 40);
										} else {
											missiles.removeElement(m);
										}
										targetTank.applyCommand((byte) 40);
										continue missileLoop;
									}
									else if (m.collides(targetTank, 8) && m.kind > 20 && m.direction == 40) {
										m.detonated = true;
									}
								}
								int size1 = manager.enemies.size();
								for (int h1 = 0; h1 < size1; h1++) {
									Enemy o = (Enemy) manager.enemies.getElement(h1);
									if (m.collides(o, 0) && (m.kind < 20 || m.kind > 20 && m.direction != 40)) {
										if (m.kind > 20) {
											o.health = 0;
											m.applyCommand((byte) 40);
										} else {
											missiles.removeElement(m);
										}
										o.applyCommand((byte) 40);
										continue missileLoop;
									} else if (m.collides(o, 8) && m.kind > 20 && m.direction == 40) {
										m.detonated = true;
									}
								}
							}
							// Airfields and bushes can also set detonated for such a missile, but
							// take no damage here.
							if (m.kind > 20 && m.direction == 40) {
								if (manager.airfields != null) {
									for (int h1 = manager.airfields.length - 1; h1 >= 0; h1--) {
										if (m.collides(manager.airfields[h1], 8)) {
											m.detonated = true;
										}
									}
								}
								if (manager.bushes != null) {
									for (int h1 = manager.bushes.length - 1; h1 >= 0; h1--) {
										if (m.collides(manager.bushes[h1], 8)) {
											m.detonated = true;
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				System.out.println("33 ");
				e.printStackTrace();
			}
			// Level 1 adds an enemy tank while fewer than 3 exist, only when the low 12 bits of
			// currentTime are under 5, a 5 ms window in each 4096 ms that an 80 ms tick may or may
			// not land in. currentTime was read in the explosions stage.
			if (manager.levelIndex == 1 && manager.enemyTanks.size() < 3 && (currentTime & 0x0000000000000fffL) < 5) {
				// x alternates between 100 and 50 with the parity of the tank count, and y = -36
				// places the tank above the map.
				int x = manager.enemyTanks.size() % 2 == 0 ? 100 : 50;
				// Spawned tanks take triples x, y, 7 in GameMap.mapObjects from mapDataLength on;
				// the cursor goes back to the start once past mapDataLength + 98, so 33 triples
				// are reused, the last filling offsets 96 to 98.
				if (Train.objectCursor > GameMap.mapDataLength + 98) {
					Train.objectCursor = GameMap.mapDataLength;
				}
				EnemyTank o = new EnemyTank(x, -36, Train.objectCursor);
				GameMap.mapObjects[Train.objectCursor] = x;
				GameMap.mapObjects[Train.objectCursor + 1] = -36;
				GameMap.mapObjects[Train.objectCursor + 2] = 7;
				Train.objectCursor += 3;
				o.active = 0;
				manager.enemyTanks.addElement(o);
			} else if (manager.levelIndex == 0 && manager.trains != null && manager.trains[1] != null && manager.trains[1].posX < -400) {
				manager.trains[1].applyCommand((byte) 15);
			} else if (manager.levelIndex == 3 && manager.trains != null && manager.trains[0] != null && manager.trains[0].posX < -400) {
				manager.trains[0].applyCommand((byte) 15);
			}
			if (this.checkCondition(manager.levelIndex)) {
				this.manager.switchScreen(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("33 333333");
		}
	}
	/**
	 * Returns true when the level's goal is met: level 0 when Enemy.planeCount is 0 and playerTank
	 * has health, level 2 when playerTank's y is under 25, level 4 when no enemy tanks remain in
	 * state 3. Level 3 and values outside 0 to 4 return false, and on level 1 a crash switches to
	 * screen 1 and returns false.
	 */
	public boolean checkCondition(int level) {
		boolean ready = false;
		switch (level) {
		default:
			break;
		case 4:
			ready = manager.playerTank != null && this.state == 3 && manager.enemyTanks != null && manager.enemyTanks.isEmpty();
			break;
		case 0:
			ready = Enemy.planeCount == 0;
			ready = ready && manager.playerTank != null && manager.playerTank.health > 0;
			break;
		case 1:
			if (playerCrashed) {
				manager.switchScreen(1);
				return false;
			}
			// Played time is pausedTime plus the current run since startTime. hideNotify in states 2
			// and 3 and the pause key add each run to pausedTime, and showNotify and resume reset
			// startTime.
			// Level 1 is won after 300000 ms, which is 5 minutes.
			ready = manager.playerTank != null && this.state == 3 && pausedTime + (System.currentTimeMillis() - startTime) > missionTime;
			break;
		case 2:
			ready = manager.playerTank != null && manager.playerTank.posY < 25;
			break;
		}
		return ready;
	}
	/**
	 * Runs until thread is set to another value; while unpaused it ticks states 2 and 3 and
	 * repaints, and it sleeps 80 ms on every pass, paused or not.
	 */
	public void run() {
		while (Thread.currentThread() == thread) {
			if (!manager.paused) {
				switch (state) {
				default:
					break;
				case 3:
				case 2:
					try {
						updateGame();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				repaint();
				serviceRepaints();
			}
			try {
				thread.sleep(80);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Draws layers back to front: map, trains, explosions, enemy tanks, enemies, missiles,
	 * capturedTank, playerTank, player, then the HUD. Enemy tanks and enemies wholly above or
	 * below the view are skipped.
	 */
	public void paint(Graphics g) {
		try {
			switch (state) {
			case 2:
			case 3:
				if (!manager.paused && manager.playerTank != null && manager.player != null) {
					g.setClip(0, 0, GameMap.mapWidth, GameMap.mapHeight);
					gameMap.draw(g);
					g.setClip(0, 0, GameMap.mapWidth, GameMap.mapHeight);
					if (manager.trains != null) {
						if (manager.trains[0] != null) {
							manager.trains[0].draw(g);
						}
						if (manager.trains[1] != null) {
							manager.trains[1].draw(g);
						}
					}
					g.setClip(0, 0, GameMap.mapWidth, GameMap.mapHeight);
					int count = explosions.size();
					for (int h = count - 1; h >= 0; h--) {
						ColoredDot o = (ColoredDot) explosions.getElement(h);
						o.draw(g);
					}
					g.setClip(gameMap.cameraX, gameMap.cameraY, GameMap.mapWidth, GameMap.mapHeight);
					count = manager.enemyTanks.size();
					for (int h = count - 1; h >= 0; h--) {
						EnemyTank o = (EnemyTank) manager.enemyTanks.getElement(h);
						if (o.posY > gameMap.viewBottom || o.posY + o.hitGapY < gameMap.cameraY) {
							continue;
						}
						o.draw(g);
					}
					g.setClip(0, 0, GameMap.mapWidth, GameMap.mapHeight);
					count = manager.enemies.size();
					for (int h = count - 1; h >= 0; h--) {
						Enemy o = (Enemy) manager.enemies.getElement(h);
						if (o.posY > gameMap.viewBottom || o.posY + o.hitGapY < gameMap.cameraY) {
							continue;
						}
						o.draw(g);
					}
					g.setClip(0, 0, GameMap.mapWidth, GameMap.mapHeight);
					count = missiles.size();
					for (int h = count - 1; h >= 0; h--) {
						Missile o = (Missile) missiles.getElement(h);
						o.draw(g);
					}
					if (manager.levelIndex == 4 && manager.capturedTank != null) {
						g.setClip(gameMap.cameraX, gameMap.cameraY, GameMap.mapWidth, GameMap.mapHeight);
						manager.capturedTank.draw(g);
					}
					g.setClip(0, 0, GameMap.mapWidth, GameMap.mapHeight);
					if (manager.playerTank != null) {
						manager.playerTank.draw(g);
					}
					g.setClip(0, 0, GameMap.mapWidth, GameMap.mapHeight);
					if (manager.player != null) {
						manager.player.draw(g);
					}
					g.setClip(0, 0, GameMap.mapWidth, GameMap.mapHeight);
					// The HUD is drawn after translating by the camera position.
					g.translate(gameMap.cameraX, gameMap.cameraY);
					g.setClip(0, 0, manager.screenWidth, manager.screenHeight);
					if (manager.levelIndex == 1 && this.state == 3) {
						long t;
						// Remaining ms as minutes and zero-padded seconds: t = 125000 shows "2 :
						// 05".
						t = missionTime - pausedTime - (System.currentTimeMillis() - startTime);
						StringBuffer sb = new StringBuffer();
						sb.append(t / 60000);
						sb.append(" : ");
						if ((t % 60000) / 1000 < 10) {
							sb.append("0");
						}
						sb.append((t % 60000) / 1000);
						g.setColor(0xff);
						g.drawString(sb.toString(), 2, 2, Graphics.LEFT | Graphics.TOP);
					}
					g.setClip(0, 0, manager.screenWidth, manager.screenHeight);
					if (manager.playerTank != null && state == 3 || manager.player != null && state == 2) {
						int health = state == 2 ? manager.player.health : manager.playerTank.health;
						g.setColor(0xff, 0x00, 0x00);
						// A red bar 90 pixels long and two lines thick, with green over it at 3
						// pixels per health point, so health 30 fills it and health 10 covers 30
						// pixels.
						g.drawLine(2, 2, 2 + 30 * 3, 2);
						g.drawLine(2, 3, 2 + 30 * 3, 3);
						g.setColor(0x00, 0xff, 0x00);
						g.drawLine(2, 2, 2 + health * 3, 2);
						g.drawLine(2, 3, 2 + health * 3, 3);
					}
					if (this.state == 2) {
						drawAmmoTicks(g);
					}
				} else {
					// Drawing states 2 and 3 without a playerTank or player pauses the game.
					manager.paused = true;
				}
				break;
			case 4:
				drawMissionText(g);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Draws c = dropTimer / 100 one-pixel vertical lines along the bottom, in pairs 3 pixels
	 * apart: c = 5 gives lines at x 2, 3, 5, 6 and 8. Colour starts pure red and shifts 816 per
	 * line from red to green in 8.8 fixed point, about 3 levels, so the 60th line is about red 66,
	 * green 188.
	 */
	public void drawAmmoTicks(Graphics _g) {
		int c = (int) (manager.player.dropTimer / 100);
		int r = 0xff00;
		int g = 0x0000;
		for (int h = 0; h < c + 1 >> 1; h++) {
			_g.setColor(r >> 8, g >> 8, 0x00);
			_g.drawLine(2 + h * 3, manager.screenHeight - 5, 2 + h * 3, manager.screenHeight - 2);
			r -= 816;
			g += 816;
			if (h + 1 << 1 <= c) {
				_g.setColor(r >> 8, g >> 8, 0x00);
				_g.drawLine(3 + h * 3, manager.screenHeight - 5, 3 + h * 3, manager.screenHeight - 2);
				r -= 816;
				g += 816;
			}
		}
	}
	/**
	 * Pauses and shows manager.menuScreen; other commands are ignored.
	 */
	public void onCommand(Command c, Displayable d) {
		if (c == this.menuCommand) {
			this.manager.paused = true;
			this.manager.display.setCurrent(manager.menuScreen);
			return;
		}
	}
	/**
	 * A held key repeats the same action as a press.
	 */
	public void keyRepeated(int keyCode) {
		this.keyPressed(keyCode);
	}
	/**
	 * Key code -1 opens the menu and -4 pauses, both only outside state 4; pausing records the
	 * state in previousState and adds the current run to pausedTime. Other keys go to the plane
	 * handler in state 2, the tank handler in state 3 or the mission start in state 4.
	 */
	public void keyPressed(int keyCode) {
		if (keyCode == -1 && state != 4) {
			this.onCommand(this.menuCommand, this);
			return;
		}
		if (keyCode == -4 && state != 4) {
			previousState = state;
			this.state = 4;
			manager.paused = true;
			pausedTime += System.currentTimeMillis() - startTime;
			this.repaint();
			this.serviceRepaints();
			return;
		}
		switch (state) {
		default:
			break;
		case 2:
			if (this.manager.player != null) {
				handlePlaneKey(keyCode);
			}
			break;
		case 3:
			if (manager.playerTank != null) {
				handleTankKey(keyCode);
			}
			break;
		case 4:
			// Once a level has created playerTank or player, every key here resumes, so the mission
			// code works only before the first start.
			if (manager.playerTank != null || manager.player != null) {
				manager.paused = false;
				startTime = System.currentTimeMillis();
				this.state = this.previousState != -1 ? this.previousState : 3;
				return;
			}
			// '*' followed by '1'..'5' selects the mission to start
			if (keyCode == 42 && !codeStarted) {
				codeStarted = true;
				return;
			}
			// For example '*', '3', '*' starts levelIndex 2, since a second '*' keeps the choice,
			// while '*', '3', '0' clears it first and starts the current levelIndex. A first key
			// other than '*' starts at once.
			if (codeStarted) {
				if (keyCode >= 49 && keyCode <= 53) {
					pendingLevel = keyCode - 49;
					return;
				}
				if (keyCode != 42) {
					pendingLevel = -1;
					codeStarted = false;
				}
			}
			initLevel();
			manager.paused = false;
			// A started mission begins in state 2.
			this.state = 2;
		}
	}
	/**
	 * Moves the player with digits 2, 4, 6 and 8, each sharing a case with one of the codes -59 to
	 * -62; 5 or -26 fires, except on level 3 while the camera's y is under 20, and 0 drops a bomb.
	 */
	public void handlePlaneKey(int keyCode) {
		switch (keyCode) {
		default:
			break;
		case -62:
		case 54:
			manager.player.applyCommand((byte) 3);
			break;
		case -61:
		case 52:
			manager.player.applyCommand((byte) 7);
			break;
		case -60:
		case 56:
			manager.player.applyCommand((byte) 5);
			break;
		case -59:
		case 50:
			manager.player.applyCommand((byte) 1);
			break;
		case -26:
		case 53:
			if (manager.levelIndex != 3 || GameMap.cameraY >= 20) {
				manager.player.fire();
			}
			break;
		case 48:
			manager.player.dropBomb();
			break;
		}
	}
	public void handleTankKey(int keyCode) {
		// As Vehicle.applyCommand does, a destroyed tank (direction 40) ignores every key.
		if (manager.playerTank.direction == 40) {
			return;
		}
		switch (keyCode) {
		default:
			break;
		case -62:
		case 54:
			manager.playerTank.applyCommand((byte) 20);
			break;
		case -61:
		case 52:
			manager.playerTank.applyCommand((byte) 10);
			break;
		// Keys 8 and 2 set moving and reversing, and flip direction by 4 depending on whether
		// direction - frame is 1: key 8 flips when it is, key 2 when it is not. A flip turns
		// direction 2 into 6 and 7 into 3.
		case -60:
		case 56:
			manager.playerTank.moving = true;
			if (manager.playerTank.direction - manager.playerTank.frame == 1) {
				if (manager.playerTank.direction <= 4) {
					manager.playerTank.direction += 4;
				} else {
					manager.playerTank.direction -= 4;
				}
			}
			manager.playerTank.reversing = true;
			break;
		case -59:
		case 50:
			manager.playerTank.moving = true;
			if (manager.playerTank.direction - manager.playerTank.frame != 1) {
				if (manager.playerTank.direction <= 4) {
					manager.playerTank.direction += 4;
				} else {
					manager.playerTank.direction -= 4;
				}
			}
			manager.playerTank.reversing = false;
			break;
		// Key 3 stops the tank, 7 and 9 turn the turret, 1 toggles health bars, and 5 or -26
		// fires.
		case 51:
			manager.playerTank.moving = false;
			break;
		case 55:
			manager.playerTank.turret.applyCommand((byte) 10);
			break;
		case 57:
			manager.playerTank.turret.applyCommand((byte) 20);
			break;
		case 49:
			toggleObjects();
			break;
		case 53:
		case -26:
			manager.playerTank.fire();
		}
	}
}
