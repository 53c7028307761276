import javax.microedition.lcdui.Image;

/**
 * The gun tower of a tank: a strip of 8 headings in 36x36 cells, as the hull's. Vehicle turns,
 * moves and draws it.
 */
public class Turret extends Vehicle {
	/**
	 * The turret is made facing the given heading. Nothing reads kind.
	 */
	public Turret(Image image, int x, int y, byte direction, int kind) {
		super(image, x, y, 36, 36);
		this.kind = kind;
		applyCommand(direction);
	}
}
