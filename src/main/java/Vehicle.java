/*
 * Base for image-strip sprites with eight headings numbered 1–8 clockwise from up, in screen
 * coordinates where moving up lowers posY. applyCommand turns, sets or ends the heading and keeps
 * frame in step, so draw shows the matching strip cell; moveInDirection then moves along a
 * heading. Heading 40 marks a destroyed vehicle, after which applyCommand does nothing, and
 * subclasses use timer and offsetX/offsetY for the explosion.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Vehicle extends Sprite
{

    public Image image;
    /**
     * Index of the strip cell drawn; each cell is hitGapX wide.
     */
    public int frame;
    public int health;
    private final byte maxDirections = 8;
    public byte direction;
    public byte lastDirection;
    public boolean showHealthBar;
    public boolean moving;
    public static Random random;
    /**
     * Null until allocateOffsets is called.
     */
    public byte offsetX[];
    public byte offsetY[];
    public int timer;

    /**
     * setHitGap after the delegated call replaces the image-derived size with the given one.
     */
    public Vehicle(String imagePath, int x, int y, int hitGapX, int hitGapY)
    {
        this(imagePath, x, y);
        setHitGap(hitGapX, hitGapY);
        applyCommand((byte) 1);
    }

    public Vehicle(Image image, int x, int y, int hitGapX, int hitGapY)
    {
        super(x, y);
        direction = -1;
        lastDirection = -1;
        showHealthBar = true;
        moving = true;
        timer = 0;
        setHitGap(hitGapX, hitGapY);
        // This is a virtual call, so a subclass override runs before the subclass constructor
        // body; in Vehicle itself it sets heading 1 and frame 0.
        applyCommand((byte) 1);
        if (image != null)
        {
            this.image = image;
        }
    }

    /**
     * Does not call applyCommand, so direction stays -1 until set.
     */
    public Vehicle(String imagePath, int x, int y)
    {
        super(x, y);
        direction = -1;
        lastDirection = -1;
        showHealthBar = true;
        moving = true;
        timer = 0;

        if (imagePath == null)
            return;
        try
        {
            image = Image.createImage(imagePath);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (image != null)
        {
            setHitGap(image.getWidth(), image.getHeight());
        }
    }

    public void allocateOffsets(byte capacity)
    {
        offsetX = new byte[capacity];
        offsetY = new byte[capacity];
    }

    public void setHealth(int health)
    {
        this.health = health;
    }

    public void setFrame(int frame)
    {
        this.frame = frame;
    }

    public void applyCommand(byte directionCommand)
    {
        if (direction == 40)
        {
            return;
        }
        switch (directionCommand)
        {
            case 10:
                // Turning wraps around: heading 1 with command 10 becomes 8, and frame 0 becomes
                // 7.
                direction = (byte) (direction > 1 ? direction - 1 : 8);
                frame = (byte) (frame > 0 ? frame - 1 : 7);
                break;

            case 20:
                direction = (byte) (direction < 8 ? direction + 1 : 1);
                frame = (byte) (frame < 7 ? frame + 1 : 0);
                break;

            case 40:
                direction = directionCommand;
                break;

            default:
                // Values outside 1–8 leave the heading unchanged but still resync frame to
                // direction - 1.
                if (directionCommand <= 8 && directionCommand > 0)
                    direction = directionCommand;
                frame = (byte) (direction - 1);
                break;
        }
    }

    public void moveForward(byte step)
    {
        moveInDirection(step, (byte) direction);
    }

    public void moveInDirection(byte step, byte dir)
    {
        // Any other heading, such as -1 or 40, leaves the position unchanged.
        switch (dir)
        {
            case 1:
                posY -= step;
                break;

            case 2:
                posY -= step;
                posX += step;
                break;

            case 3:
                posX += step;
                break;

            case 4:
                posY += step;
                posX += step;
                break;

            case 5:
                posY += step;
                break;

            case 6:
                posY += step;
                posX -= step;
                break;

            case 7:
                posX -= step;
                break;

            case 8:
                posY -= step;
                posX -= step;
                break;
        }
    }

    public void draw(Graphics g)
    {
        if (image != null)
        {
            int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
            g.setClip(posX, posY, hitGapX, hitGapY);
            // Shifting left by frame cells brings that cell under the clip; e.g. frame 2 with
            // hitGapX 36 shifts 72 px.
            g.translate(-(frame * hitGapX), 0);
            g.drawImage(image, posX, posY, 20);
            // The translation and the clip are undone so later drawing is unaffected.
            g.translate(frame * hitGapX, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    static
    {
        random = new Random();
    }
}
