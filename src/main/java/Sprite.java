/**
 * Holds the base position and hit geometry for game objects, with the game manager and map shared
 * as statics. A sprite checks overlap using either its plain hitGap size or, after setBox, an
 * offset box. The box's width and height shift the reference point, and its hitReach gives the
 * extent.
 */
public class Sprite {
	public int posX;
	public int posY;
	public int hitGapX;
	public int hitGapY;
	public int width;
	public int height;
	public int hitReachX;
	public int hitReachY;
	private boolean hasBox;
	public int kind;
	public int slotIndex = -1;
	public static GameManager game;
	public static GameMap map;

	public Sprite() {
		// Every construction requires the midlet instance to exist already.
		game = TankT34Midlet.getInstance().game;
	}

	public Sprite(int x, int y) {
		this();
		setPosition(x, y);
		setHitGap(1, 1);
	}

	public Sprite(int x, int y, int hitGapX, int hitGapY) {
		this();
		setPosition(x, y);
		setHitGap(hitGapX, hitGapY);
	}

	public void setPosition(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
	}

	public void setHitGap(int hitGapX, int hitGapY) {
		// Negative sizes are ignored, keeping the previous values.
		if (hitGapX < 0 || hitGapY < 0) {
			return;
		}
		this.hitGapX = hitGapX;
		this.hitGapY = hitGapY;
	}

	public void setBox(int width, int height, int hitReachX, int hitReachY) {
		this.width = width;
		this.height = height;
		this.hitReachX = hitReachX;
		this.hitReachY = hitReachY;
		hasBox = true;
	}

	public final boolean collides(Sprite other, int gap) {
		boolean hit = false;
		if (other != null) {
			boolean selfHasBox = this.hasBox;
			boolean otherHasBox = other.hasBox;
			// On each axis, the sprite whose reference point is smaller supplies the reach. With a
			// self box at posX 10, width 1 and reach 9 against another sprite at posX 15, the
			// distance is 4, which is a hit when 4 < 9 + gap.
			int reachX = (selfHasBox ? posX + width : posX) < (otherHasBox ? other.posX + other.width : other.posX) ? (selfHasBox ? hitReachX : hitGapX) : (otherHasBox ? other.hitReachX : other.hitGapX);
			boolean overlapX = Math.max(selfHasBox ? posX + width : posX, otherHasBox ? other.posX + other.width : other.posX) - Math.min(selfHasBox ? posX + width : posX, otherHasBox ? other.posX + other.width : other.posX) < reachX + gap;
			if (!overlapX) {
				return overlapX;
			}
			int reachY = (selfHasBox ? posY + height : posY) < (otherHasBox ? other.posY + other.height : other.posY) ? (selfHasBox ? hitReachY : hitGapY) : (otherHasBox ? other.hitReachY : other.hitGapY);
			hit = Math.max(selfHasBox ? posY + height : posY, otherHasBox ? other.posY + other.height : other.posY) - Math.min(selfHasBox ? posY + height : posY, otherHasBox ? other.posY + other.height : other.posY) < reachY + gap;
		}
		return hit;
	}
}
