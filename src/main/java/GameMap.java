/*
 * Loads the current level's binary map, turns its (x, y, code) records into game objects, and
 * draws the tiled background and the static map objects through a fixed camera. create() must run
 * first: it registers the map with Sprite and publishes the record array in the static mapObjects,
 * which EnemyTank and Train later rewrite in place. The camera fields are static as well; enemy
 * tanks read them to test visibility, and they are set once from the map size during loading.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMap
{

	/**
	 * Read once at class initialisation, so the game manager must already exist when GameMap is
	 * first used.
	 */
	public static int screenWidth = TankT34Midlet.getInstance().game.screenWidth;
	public static int screenHeight = TankT34Midlet.getInstance().game.screenHeight;
	public static int mapHeight;
	public static int mapWidth;
	public GameManager game = TankT34Midlet.getInstance().game;
	public static Image tileImages[];
	public static Image background;
	public static Image railImage;
	public static Image stationImage;
	/**
	 * -1 until a map loads; after that, the record-array length before padding.
	 */
	public static int mapDataLength;
	public static int cameraX;
	public static int cameraY;
	public static int viewRight;
	public static int viewBottom;
	public static int mapObjects[];

	static
	{
		tileImages = new Image[7];
		mapDataLength = -1;

		try
		{
			background = Image.createImage("/img/fon.png");
			tileImages[0] = Image.createImage("/img/aerodr.png");
			tileImages[1] = Image.createImage("/img/okop.png");
			tileImages[2] = Image.createImage("/img/okop1.png");
			tileImages[3] = Image.createImage("/img/okop2.png");
			tileImages[4] = Image.createImage("/img/kust.png");
			tileImages[5] = Image.createImage("/img/voronka_b.png");
			tileImages[6] = Image.createImage("/img/voronka_m.png");
			railImage = Image.createImage("/img/relsi.png");
			stationImage = Image.createImage("/img/vokzal.png");

		} 
		catch (Exception ex)
		{			
			ex.printStackTrace();
		}
	}

	private GameMap()
	{
	}

	public static GameMap create()
	{
		GameMap gameMap = new GameMap();
		Sprite.map = gameMap;
		GameMap.mapObjects = gameMap.loadMap();
		return gameMap;
	}

	/**
	 * Centres the view horizontally and pins it to the bottom of the map; e.g. mapWidth 352 and
	 * screenWidth 176 give cameraX = (352 - 176) >> 1 = 88.
	 */
	public void updateCamera()
	{
		cameraX = (mapWidth - screenWidth) >> 1;
		cameraY = mapHeight - screenHeight;
		viewRight = cameraX + game.screenWidth;
		viewBottom = cameraY + game.screenHeight;
	}

	/**
	 * The stream holds width, height and a record count as shorts, then for each record x and y as
	 * shorts and the code as a byte. Returns null if reading fails.
	 */
	public int[] loadMap()
	{
		try
		{
			StringBuffer imagePathBuffer = new StringBuffer("/img/map");
			imagePathBuffer.append(game.levelIndex);
			imagePathBuffer.append(".bin");
			DataInputStream dis = new DataInputStream(
                    getClass().getResourceAsStream(imagePathBuffer.toString()));
			mapWidth = dis.readShort();
			mapHeight = dis.readShort();
			updateCamera();
			int[] loadedMapObjects = new int[dis.readShort() * 3];

			for (int i = 0; i < loadedMapObjects.length - 2; i += 3)
			{
				loadedMapObjects[i] = dis.readShort();
				loadedMapObjects[i + 1] = dis.readShort();
				loadedMapObjects[i + 2] = dis.readByte();
			}
			dis.close();
			Vector terrainSprites = new Vector();
			Vector targetObjects = new Vector();
			Enemy.planeCount = 0;
			for (int i = 0; i < loadedMapObjects.length - 2; i += 3)
			{
				switch (loadedMapObjects[i + 2])
				{
				case 0:
							terrainSprites.addElement(new Sprite(loadedMapObjects[i],
							loadedMapObjects[i + 1]));
					break;

				// игрок
				case 10:
							game.player = new IlPlane(loadedMapObjects[i], loadedMapObjects[i + 1]);
					break;
				
				case 8:
				case 9:
							// Codes 8 and 9 become Enemy kinds 2 and 3, each given its record
							// index i; code 9 also counts toward planeCount.
							if (loadedMapObjects[i + 2] == 9)
						Enemy.planeCount++;
							game.enemies.addElement(new Enemy(loadedMapObjects[i],
							loadedMapObjects[i + 1],
							loadedMapObjects[i + 2] - 6, i));
					break;

				case 16:					
							game.enemies.addElement(new Enemy(loadedMapObjects[i],
							loadedMapObjects[i + 1], 4, i));
					break;

				case 11:					
							game.enemies.addElement(new Enemy(loadedMapObjects[i],
							loadedMapObjects[i + 1], 1, i));
					break;
				
				case 7:
							// i becomes the tank's slot index; on destruction it rewrites
							// mapObjects[i..i+2] with its final position and code 1.
							game.enemyTanks.addElement(new EnemyTank(loadedMapObjects[i],
							loadedMapObjects[i + 1], i));
					break;	
				
				case 14:					
					// x is ignored: a record at y 100 or more fills the second train slot with
					// kind 2, otherwise the first with kind 1.
					if (loadedMapObjects[i + 1] < 100)
						game.trains[0] = new Train(1, loadedMapObjects[i + 1]);
					else
						game.trains[1] = new Train(2, loadedMapObjects[i + 1]);					
					break;

				// аэродром
				case 17:
							targetObjects.addElement(new Sprite(loadedMapObjects[i],
							loadedMapObjects[i + 1],
							tileImages[0].getWidth(),
							tileImages[0].getHeight()));
					break;

				default:
					break;
				
				}

			}

			game.bushes = new Sprite[terrainSprites.size()];
			terrainSprites.copyInto(game.bushes);
			for (int i = 0; i < game.bushes.length; i++)
			{
				// Bushes and airfields all share this collision box.
				game.bushes[i].setBox(2, 2, 31, 23);
			}

			game.airfields = new Sprite[targetObjects.size()];
			targetObjects.copyInto(game.airfields);
			for (int i = 0; i < game.airfields.length; i++)
			{
				game.airfields[i].setBox(2, 2, 31, 23);
			}

			// Both values mark the first spare slot, where Train appends triples for the tanks it
			// drops.
			Train.objectCursor = loadedMapObjects.length;
			mapDataLength = Train.objectCursor;
			{
				// The 100 extra ints are set to -1, a code draw() skips, so unused spare triples
				// render nothing.
				int[] loadedMapObjects2 = new int[loadedMapObjects.length + 100];
				for (int i = 0; i < loadedMapObjects2.length; i++)
				{
					if (i < loadedMapObjects.length)
						loadedMapObjects2[i] = loadedMapObjects[i];
					else
						loadedMapObjects2[i] = -1;
				}

				return loadedMapObjects2;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public void refresh()
	{
	}

	public void draw(Graphics g)
	{
		Sprite cameraView = new Sprite(cameraX, cameraY, game.screenWidth, game.screenHeight);
		Sprite drawEntity = new Sprite();
		
		// рисуем фон
		g.translate((-(cameraX & 63)), (-(cameraY & 63)));
		for (int i = 0; i < 30; i++)
		{
			g.drawImage(background, (i % 5) << 6, (i / 5) << 6, 20);
		}

		// Added to the first shift, the total translation becomes (-cameraX, -cameraY); e.g.
		// cameraX 88 gives -24, then 24 - 88 = -64, total -88, so map coordinates draw directly.
		g.translate((cameraX & 63) - cameraX, (cameraY & 63) - cameraY);
		
		for (int i = 0; i < mapObjects.length - 2; i += 3)
		{
			int tileIndex = -1;
			
			int x = mapObjects[i];
			int y = mapObjects[i + 1];
			int objectId = mapObjects[i + 2];
			
			switch (objectId)
			{			
			
			// кусты и воронки
			case 0:
			case 1:
			case 2:
				tileIndex = objectId + 4;
				break;
			
			// окопы
			case 3:
			case 4:
			case 5:
				tileIndex = objectId - 2;
				break;
			
			case 6:
				// Code 6 draws the part of the player tank strip and turret strip 180 px in, only
				// when y lies vertically within the view; the clip is then widened back to the
				// whole map.
				if (y >= cameraY && y <= cameraY + game.screenHeight)
				{
					g.setClip(x, y, 30, 30);
					g.translate(-180, 0);
					g.drawImage(game.playerTank.image, x, y, 0x14);
					g.translate(180, 0);
					
					g.setClip(x, y, 36, 36);
					g.translate(-180, 0);
					g.drawImage(game.playerTank.turret.image, x, y - 3, 0x14);
					g.translate(180, 0);					
					
					g.setClip(0, 0, mapWidth, mapHeight);
				}
				break;
				
			// поезд
			case 12:
				g.drawImage(Train.trainImages[0], x, y, 0x14);
				break;
				
			// железнодорожное пути
			case 13:
				// Rails span the full map width in 32-px steps; mapWidth 352 gives j from 11 down
				// to 0, twelve pieces covering 0–383.
				if (y + railImage.getHeight() >= cameraY && y <= viewBottom)
				{
					g.setClip(0, 0, mapWidth, mapHeight);
					for (int j = (mapWidth >> 5); j >= 0; j--)
					{
						g.drawImage(railImage, j << 5, y, 0x14);
					}
				}
				break;			
				
			// вокзал
			case 15:
				g.setClip(0, 0, mapWidth, mapHeight);
				g.drawImage(stationImage, x, y, 0x14);
				break;
				
			// аэродром
			case 17:
				tileIndex = 0;
				break;
			default:
				tileIndex = -1;
				break;
			}
			
			try
			{

				if (tileIndex != -1 && tileIndex < tileImages.length)
				{
					drawEntity.posX = x;
					drawEntity.posY = y;
					drawEntity.hitGapX = (tileImages[tileIndex] != null ? tileImages[tileIndex].getWidth() : 1);
					drawEntity.hitGapY = (tileImages[tileIndex] != null ? tileImages[tileIndex].getHeight() : 1);
					
					// Tiles are drawn only when collides reports overlap with the camera
					// rectangle; a missing image counts as 1×1.
					if (cameraView.collides(drawEntity, -1))
						g.drawImage(tileImages[tileIndex], x, y, 0x14);
				}
			}			
			catch (Exception ex) 
			{
				ex.printStackTrace();
				System.out.println("dont find " +tileIndex);
			}

		}

	}
}
