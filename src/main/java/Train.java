/*
 * A locomotive with three wagons that drives left along its row. A kind 1 train halts near x 31,
 * drops an EnemyTank at (114, 35) after 4 s, appends that tank's triple to the spare area of
 * GameMap.mapObjects and activates the tank after 32 s; other kinds keep moving. Once destroyed it
 * plays an explosion and, when its health is gone, switches the game to screen 2.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Train extends Vehicle
{

	public static Image[] trainImages;
	public long lastSpawnTime;
	public EnemyTank spawnedTank;
	private int timer;
	public int rowY;
	/**
	 * Next free index in the spare part of GameMap.mapObjects.
	 */
	public static int objectCursor = 0;

	static
	{
		trainImages = new Image[2];
		try
		{
			trainImages[0] = Image.createImage("/img/vagon.png");
			trainImages[1] = Image.createImage("/img/parovoz.png");

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public Train(int kind, int y)
	{
		// Vehicle's constructor calls applyCommand(1), which this class ignores, so the heading is
		// first set to 7 (left) below.
		super((Image)null, 352, y, 81, 19);
		this.timer = 0;

		rowY = y;
		this.kind = kind;
		this.direction = 7;
	}

	public void applyCommand(byte directionCommand)
	{
		if (directionCommand == 40 && direction != 40)
		{
			timer = -1;
			direction = directionCommand;
			allocateOffsets((byte) 3);
		}
		else if (directionCommand == 15 && direction != 40)
		{
			setPosition(352, rowY);
		}
	}

	public void update()
	{
		long now;

		if (direction == 40)
		{
			this.timer++;
			if (this.timer % 3 == 0)
			{
				byte b;
				for (b = 0; b < 3; b++)
				{
					offsetX[b] = (byte) Math.abs((random.nextInt() % hitGapX));
					offsetY[b] = (byte) Math.abs((random.nextInt() % hitGapY));
				}
			}
			else if (this.timer >= 17)
			{
				if (this.health <= 0)
				{
					game.switchScreen(2);
					direction = 0;
				}
			}
		}
		else
		{
			now = System.currentTimeMillis();
			// Moving 4 px per tick from 352 reaches exactly 32 after 80 ticks, so the posX == 32
			// check is hit.
			if (kind == 1 && posX <= 32)
			{
				if (posX == 32)
				{
					lastSpawnTime = now;
					posX--;
				}

				// появляется красоточка танк
				if (posX == 31 && now - lastSpawnTime > 4000L)
				{
					spawnedTank = new EnemyTank(114, 35, objectCursor);

					{
						// 33 triples fit before the cursor wraps at mapDataLength + 99.
						if (objectCursor > GameMap.mapDataLength + 98)
						{
							objectCursor = GameMap.mapDataLength;
						}

						GameMap.mapObjects[objectCursor] = 114;
						GameMap.mapObjects[objectCursor + 1] = 35;
						GameMap.mapObjects[objectCursor + 2] = 7;						
						objectCursor += 3;
					}
					// A spawned tank heads down until the train sets active to 1 after 32 s. It
					// joins enemyTanks only while fewer than 10 are present.
					spawnedTank.active = 0;
					if (game.enemyTanks.size() < 10)
					{
						game.enemyTanks.addElement(spawnedTank);

					}
					posX -= 3;
				}
				

				
				if (now - lastSpawnTime > 8000L)
				{
					posX -= 4;
				}

				// через 32 секунды танк становится активным
				if (now - lastSpawnTime > 32000L)
				{
					spawnedTank.active = 1;
					lastSpawnTime = now;
				}
			}
			else
			{
				posX -= 4;
			}
		}
	}

	public void draw(Graphics g)
	{
		g.setClip(posX, posY, hitGapX + 120, hitGapY + 2);
		g.drawImage(trainImages[1], posX, posY, 0x14);
		
		for (int i = 0; i < 3; i++)
			g.drawImage(trainImages[0], posX + hitGapX + 2 + i * 40, posY + 1, 0x14);
		
		// Draws the tank carried on the train from the part of both tank strips 216 px in.
		if (posX >= 31 && kind == 1)
		{
			g.setClip(posX + 84, posY - 10, 36, 36);
			g.translate(-216, 0);
			g.drawImage(EnemyTank.baseImage, posX + 84, posY - 10, 0x14);
			g.drawImage(EnemyTank.towerImage, posX + 84, posY - 10, 0x14);
			g.translate(216, 0);
		}
		if (direction == 40)
			for (int i = 0; i < 3; i++)
				GameView.drawIcon(g, posX, posY, offsetX[i], offsetY[i], timer);
	}
}
