import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Direction doubles as state here: 1 to 8 is a heading, and 40 marks a destroyed tank that only
 * plays its explosion and ignores further commands.
 */
public class EnemyTank extends Vehicle
{

	public int active;
	private static byte maxHealth = 30;
	public static Image baseImage;
	public static Image towerImage;
	public Turret turret;
	// 5 сек
	private long lastShotTime;

	/**
	 * Indexed by turret direction minus one, so turret.direction must be 1 to 8 whenever fire
	 * runs. Each pair is added to the turret position to place the missile.
	 */
	static byte turretOffsets[][] = new byte[8][];
	private static byte gunOffsets[][] = new byte[4][];

	static 
	{
		turretOffsets[0] = new byte[] { 17, -4 };
		turretOffsets[1] = new byte[] { 34, 1 };
		turretOffsets[2] = new byte[] { 36, 17 };
		turretOffsets[3] = new byte[] { 30, 29 };
		turretOffsets[4] = new byte[] { 17, 34 };
		turretOffsets[5] = new byte[] { 0, 30 };
		turretOffsets[6] = new byte[] { -3, 18 };
		turretOffsets[7] = new byte[] { -2, 0 };
		
		// Rows 0 and 1 give x and y of the first dot, rows 2 and 3 of the second, each indexed by
		// direction minus one. Direction 3 gives dots at (posX+7, posY+11) and (posX+7, posY+24).
		gunOffsets[0] = new byte[] { 11, 5, 7, 15, 11, 22, 29, 21 };
		gunOffsets[1] = new byte[] { 29, 21, 11, 5, 7, 5, 11, 31 };
		gunOffsets[2] = new byte[] { 24, 15, 7, 6, 24, 31, 29, 31 };
		gunOffsets[3] = new byte[] { 29, 30, 24, 14, 7, 15, 24, 22 };

		// A failed load is swallowed and leaves the image null.
		try
		{
			baseImage = Image.createImage("/img/baza_vr.png");
			towerImage = Image.createImage("/img/bash_vr.png");
		} 
		catch (Exception ex)
		{
		}
	}

	/**
	 * Imageless probe used by update to test a heading; it keeps the same 36x36 hit gap and box as
	 * a real tank.
	 */
	public EnemyTank()
	{
		super((Image) null, 0, 0, 36, 36);
		setBox(5, 5, 30, 30);		
	}
	
	public EnemyTank(int x, int y, int slotIndex)
	{
		super(baseImage, x, y, 36, 36);
		this.slotIndex = slotIndex;
		// Only an even active lets update drive and steer; with 1 the tank stays put and can still
		// fire.
		active = 1;
		turret = new Turret(towerImage, x, y, (byte) 5, 2);
		setHealth(maxHealth);
		setBox(5, 5, 30, 30);
	}

	/**
	 * The turret follows the hull so both stay aligned.
	 */
	public void setPosition(int x, int y)
	{
		super.setPosition(x, y);

		if (turret != null)
			turret.setPosition(x, y);
	}

	public void applyCommand(byte directionCommand)
	{
		if (direction == 40)
			return;

		// Command 40 is a hit worth 10 health, so a full 30 takes three hits. Only the hit that
		// reaches zero switches to the destroyed state.
		if (directionCommand == 40)
		{
			health -= 10;
			if (health <= 0)
			{
				health = 0;
				// Starting at -1 makes the first update reach 0, a multiple of 3, which fills the
				// three offsets allocated next.
				timer = -1;
				allocateOffsets((byte) 3);
				direction = directionCommand;
				// играем звук взрыва
				if (game.gameScreen.state != 2)
				{					
					try
					{
						// A sound still playing is stopped first so start replays it from a
						// stopped state.
						if (game.crashPlayer.getState() == Player.STARTED)
							game.crashPlayer.stop();
							
						game.crashPlayer.start();
					} catch (Exception ex)
					{
					}
				}
			}
		}
		else
		{
			super.applyCommand(directionCommand);
			
			if (turret != null)
				turret.applyCommand(directionCommand);
		}
	}

	public void fire()
	{
		// Fires only if 5 s have passed, the hit box overlaps the camera view, the tank is not
		// destroyed and it is still in game.enemyTanks.
		if ((System.currentTimeMillis() - lastShotTime) > 5000L && // разрешаем стрелять один раз в 5сек
				posX < GameMap.viewRight && posX + hitGapX > GameMap.cameraX // и только тогда когда экран виден на камере
				&& posY < GameMap.viewBottom
				&& posY + hitGapY > GameMap.cameraY
				&& direction != 40 // и когда не взорван 
				&& game.enemyTanks.contains(this)) // только когда его взяли в оборот
		{
			game.gameScreen.missiles.addElement(new Missile(turret.posX
					+ turretOffsets[turret.direction - 1][0], 
					turret.posY + turretOffsets[turret.direction - 1][1],
					turret.direction, 3));
			// The 5 s gap counts from this shot.
			lastShotTime = System.currentTimeMillis();
		}
	}

	public void update()
	{
		byte directionCommand;
		EnemyTank activePreview;
		
		// Tanks outside game.enemyTanks just drift one step along their heading.
		if (!game.enemyTanks.contains(this))
		{
			super.moveForward((byte) 1);
			return;
		}
	
		if (active % 2 == 0 && moving && direction != 40)
		{
			
			if (posY < 1
					|| posX > GameMap.mapWidth - 1 - hitGapX
					|| posY > GameMap.mapHeight - 1 - hitGapY || posX < 1)
			{
				// On level 1, reaching the bottom edge switches the screen instead of clamping.
				if (game.levelIndex == 1 && posY > GameMap.mapHeight - 1 - hitGapY)
				{
					game.switchScreen(1);					
					return;
				}
				
				posY = (posY < 1 ? 1 : ((posY > GameMap.mapHeight - 1 - hitGapY) ? GameMap.mapHeight - 1 - hitGapY : posY));
				posX = (posX < 1 ? 1 : ((posX > GameMap.mapWidth - 1 - hitGapX) ? GameMap.mapWidth - 1 - hitGapX : posX));
				setPosition(posX, posY);
				// The millisecond clock modulo 8 is 0 to 7, so the new heading is 1 to 8.
				directionCommand = (byte) (Math.abs(System.currentTimeMillis() % 8) + 1);

				applyCommand(directionCommand);
			} 
			else
			{
				super.moveForward((byte) 1);

				if (turret != null)
					turret.moveInDirection((byte) 1, (byte) direction);

				// Dots are added only when the whole box lies inside the view.
				if (posX >= GameMap.cameraX
						&& posY >= GameMap.cameraY
						&& posX + hitGapX <= GameMap.viewRight
						&& posY + hitGapY <= GameMap.viewBottom)
				{
					game.gameScreen.explosions.addElement(new ColoredDot(
							posX + gunOffsets[0][direction - 1], posY
									+ gunOffsets[1][direction - 1]));
					game.gameScreen.explosions.addElement(new ColoredDot(
							posX + gunOffsets[2][direction - 1], posY
									+ gunOffsets[3][direction - 1]));
				}
			}

			// The probe stays at the current position with the wanted heading. If resolveHits or
			// the playerTank check clears its moving flag, this tank keeps its heading this tick.
			activePreview = new EnemyTank();
			directionCommand = game.gameScreen.directionTo(this);
			// A tank with active 0 is forced to heading 5 until it is activated.
			if (game.levelIndex == 1 || active == 0)
				directionCommand = (byte) 5;

			activePreview.setPosition(posX, posY);			
			activePreview.applyCommand(directionCommand);
			game.gameScreen.resolveHits(activePreview);
			
			if (activePreview.collides(game.playerTank, 0))
				activePreview.moving = false;
			
			if (activePreview.moving
					&& directionCommand - direction != 0)
			{
				// Turn one step the short way round the 8 headings. From 8 wanting 1 the
				// difference is 7, so command 20 wraps 8 to 1.
				if (Math.abs(directionCommand - direction) <= 4)
				{
					if (directionCommand > direction)
						applyCommand((byte) 20);
					else
						applyCommand((byte) 10);
				}
				else
				{
					if (directionCommand < direction)
						applyCommand((byte) 20);
					else
						applyCommand((byte) 10);
				}
			}
		}
		else if (active % 2 == 0 && !moving && direction != 40)
		{
			applyCommand((byte) 10);
		}
		else if (direction == 40)
		{
			// At timer 8 the tank's own map triple gets code 1 and its final position, which
			// GameMap.draw renders as tile 5, and the tank leaves game.enemyTanks.
			if (playExplosion())
			{
				GameMap.mapObjects[(slotIndex + 2)] = 1;
				GameMap.mapObjects[(slotIndex)] = posX;
				GameMap.mapObjects[(slotIndex + 1)] = posY;
				game.enemyTanks.removeElement(this);
			}
		}
	}

	/**
	 * Every third tick reshuffles the explosion offsets. True once the explosion has played, from
	 * timer 8 on.
	 */
	public boolean playExplosion()
	{
		timer++;
		if (timer % 3 == 0)
		{
			byte i;
			for (i = 0; i < 3; i++)
			{
				offsetX[i] = (byte) Math.abs((random.nextInt() % hitGapX));
				offsetY[i] = (byte) Math.abs((random.nextInt() % hitGapY));
			}
			return false;
		}
		return timer >= 8;
	}

	public void draw(Graphics g)
	{
		// The clip is reset to the full screen first.
		g.setClip(0, 0, game.screenWidth, game.screenHeight);

		if (direction != 40)
		{
			super.draw(g);
			turret.draw(g);
			if (showHealthBar)
			{
				// The bar is two rows at posY-1 and posY, 30 px wide, with green one pixel per
				// health point.
				g.setClip(posX, posY - 1, maxHealth, 2);
				g.setColor(255, 0, 0);
				g.drawLine(posX, posY, posX + maxHealth, posY);
				g.drawLine(posX, posY - 1, posX + maxHealth, posY - 1);
				g.setColor(0, 255, 0);
				g.drawLine(posX, posY, posX + health, posY);
				g.drawLine(posX, posY - 1, posX + health, posY - 1);
			}
		}
		else
		{
			for (int i = 0; i < 3; i++)
				GameView.drawIcon(g, posX, posY, offsetX[i], offsetY[i], timer);
		}
	}
}
