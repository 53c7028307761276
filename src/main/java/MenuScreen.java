import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen menu: new game, continue and exit. Mode 5 (the mission failed) and mode 6 (the
 * tank was destroyed) show one line until a key brings the menu back.
 */
public class MenuScreen extends Canvas {
	/**
	 * The font strip that GameManager.drawText cuts its glyphs from.
	 */
	public static Image fontImage;
	public byte mode = 0;
	private GameManager game;
	private int selected = 0;
	private static String[] items = { "новая игра", "продолжить", "выход" };

	static {
		try {
			fontImage = Image.createImage("/img/font.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MenuScreen(GameManager game) {
		this.game = game;
		setFullScreenMode(true);
	}

	public void setMode(byte mode) {
		this.mode = mode;
		repaint();
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (mode == 5) {
			drawCentred(g, "миссия провалена", getHeight() >> 1);
		} else if (mode == 6) {
			drawCentred(g, "танк уничтожен", getHeight() >> 1);
		} else {
			for (int i = 0; i < items.length; i++) {
				int y = (getHeight() >> 1) - 20 + i * 20;
				if (i == selected) {
					g.setColor(0, 128, 0);
					g.fillRect(0, y - 3, getWidth(), 12);
				}
				drawCentred(g, items[i], y);
			}
		}
	}

	private void drawCentred(Graphics g, String text, int y) {
		game.drawText(g, text, getWidth() - text.length() * (GameManager.charSize + 1) >> 1, y, 1);
	}

	/**
	 * 2 and 8 move the choice, 5 takes it; on the end screens any key shows the menu.
	 */
	public void keyPressed(int keyCode) {
		if (mode == 5 || mode == 6) {
			setMode((byte) 0);
			return;
		}
		switch (keyCode) {
		case -59:
		case 50:
			selected = (selected + items.length - 1) % items.length;
			break;
		case -60:
		case 56:
			selected = (selected + 1) % items.length;
			break;
		case -26:
		case 53:
			choose();
			return;
		}
		repaint();
	}

	private void choose() {
		switch (selected) {
		case 0:
			game.startGame(false);
			break;
		case 1:
			// Back to the game in play, as TankT34Midlet.startApp does; with none, the saved mission.
			if (game.gameScreen != null) {
				game.display.setCurrent(game.gameScreen);
			} else {
				game.startGame(true);
			}
			break;
		case 2:
			game.midlet.destroyApp(true);
			game.midlet.notifyDestroyed();
			break;
		}
	}
}
