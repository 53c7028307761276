/*
 * Marks a point with a grey 2×2 rectangle outline (drawRect covers width+1 by height+1 pixels),
 * keeps its creation time and restores the previous drawing colour afterwards.
 */
import javax.microedition.lcdui.Graphics;

public class ColoredDot extends Sprite 
{
	public int color;
	public long birthTime;

	public ColoredDot(int x, int y) 
	{
		super(x, y);
		this.color = 0x5F5F5F;
		this.birthTime = System.currentTimeMillis();
	}

	public void draw(Graphics g) 
	{
		try
		{
			int oldColor = g.getColor();
			g.setColor(this.color);
			g.drawRect(posX, posY, 1, 1);
			g.setColor(oldColor);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
}
