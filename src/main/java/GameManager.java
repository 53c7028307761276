/*
 * Owns the game's lifetime: it loads the two shared sound players, shows the menu, and starts,
 * advances and tears down levels. startGame and switchScreen both go through reset, which drops
 * every per-level object before a new GameView and its thread are built. The reached level index
 * persists as a single int record in the record store. drawText renders strings from the menu's
 * glyph strip.
 */
import com.siemens.mp.game.Light;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public class GameManager {
	public static byte charSize = 6;
	public Display display;
	public TankT34Midlet midlet;
	public boolean paused = false;
	public int levelIndex = 0;
	public GameView gameScreen;
	public MenuScreen menuScreen;
	public Level playerTank;
	public Level capturedTank;
	public IlPlane player;
	public ObjectList enemies;
	public ObjectList enemyTanks;
	public Train[] trains = new Train[2];
	public Sprite[] bushes;
	public Sprite[] airfields;
	public boolean running = true;
	public int screenHeight;
	public int screenWidth;
	public Player crashPlayer;
	public Player shotPlayer;
	public VolumeControl volume;

	public GameManager(TankT34Midlet midlet) {
		this.midlet = midlet;
		display = midlet.getDisplay();
		loadSounds();
		showMenu();
	}

	public void loadSounds() {
		try {
			crashPlayer = Manager.createPlayer(getClass().getResourceAsStream("/img/crash.wav"), "audio/x-wav");
			crashPlayer.realize();
			crashPlayer.prefetch();
			volume = (VolumeControl)crashPlayer.getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(40);
			}
			shotPlayer = Manager.createPlayer(getClass().getResourceAsStream("/img/shot.wav"), "audio/x-wav");
			shotPlayer.realize();
			shotPlayer.prefetch();
			volume = (VolumeControl)shotPlayer.getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(40);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Screens 1 and 3 return to the menu in modes 5 and 6. Screen 2 advances levelIndex, saves it
	 * and restarts with resume, which reads the saved value back.
	 */
	public synchronized void switchScreen(int screen) {
		paused = true;
		reset();
		switch (screen) {
		case 1:
			menuScreen.setMode((byte)5);
			menuScreen.mode = 5;
			display.setCurrent(menuScreen);
			break;
		case 2:
			levelIndex++;
			saveScore();
			startGame(true);
			break;
		case 3:
			menuScreen.setMode((byte)6);
			menuScreen.mode = 6;
			display.setCurrent(menuScreen);
			break;
		}
	}

	public void reset() {
		paused = true;
		playerTank = null;
		capturedTank = null;
		player = null;
		if (enemies != null) {
			enemies.removeAllElements();
			enemies = null;
		}
		if (enemyTanks != null) {
			enemyTanks.removeAllElements();
			enemyTanks = null;
		}
		if (airfields != null) {
			airfields = null;
		}
		if (bushes != null) {
			bushes = null;
		}
		if (trains != null && trains[0] != null) {
			trains[0] = null;
		}
		if (trains != null && trains[1] != null) {
			trains[1] = null;
		}
		// Drops the game thread reference and empties missiles and explosions before the view
		// itself is released.
		if (gameScreen != null) {
			gameScreen.thread = null;
			gameScreen.missiles.removeAllElements();
			gameScreen.explosions.removeAllElements();
		}
		gameScreen = null;
		System.gc();
	}

	public void startGame(boolean resume) {
		if (resume) {
			loadScore();
		} else {
			levelIndex = 0;
			saveScore();
		}
		// An index of 5 wraps back to 0.
		if (levelIndex == 5) {
			levelIndex = 0;
		}
		reset();
		gameScreen = new GameView(this);
		gameScreen.state = 4;
		// The thread is created and paused is cleared before start, so the loop begins unpaused
		// with state 4.
		gameScreen.thread = new Thread(gameScreen);
		paused = false;
		gameScreen.thread.start();
		display.setCurrent(gameScreen);
	}

	private boolean saveScore() {
		try {
			// The store holds one record, id 1, with levelIndex as a 4-byte int. The first save
			// adds it and later saves overwrite it.
			RecordStore store = RecordStore.openRecordStore("tankT34", true);
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				new DataOutputStream(stream).writeInt(levelIndex);
				byte[] bytes = stream.toByteArray();
				if (store.getNumRecords() == 0) {
					store.addRecord(bytes, 0, bytes.length);
				} else {
					store.setRecord(1, bytes, 0, bytes.length);
				}
			} catch (IOException e) {
				return false;
			}
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean loadScore() {
		try {
			// With create set to false, a missing store throws and the method returns false,
			// leaving levelIndex unchanged, so a first resume starts from its current value.
			RecordStore store = RecordStore.openRecordStore("tankT34", false);
			byte[] record = store.getRecord(1);
			try {
				levelIndex = new DataInputStream(new ByteArrayInputStream(record)).readInt();
			} catch (IOException e) {
				return false;
			}
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void showMenu() {
		try {
			menuScreen = new MenuScreen(this);
			screenWidth = menuScreen.getWidth();
			screenHeight = menuScreen.getHeight();
			display.setCurrent(menuScreen);
			Light.setLightOn();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Characters advance charSize + letterSpacing pixels, which is 7 per character for spacing 1.
	 */
	public void drawText(Graphics graphics, String text, int startX, int startY, int letterSpacing) {
		for (int i = 0; i < text.length(); i++) {
			byte frame;
			char ch = text.charAt(i);
			if (ch == '!') {
				frame = 41;
			} else if (ch == ' ') {
				frame = 43;
			} else if (ch == '-') {
				frame = 42;
			} else if (ch >= '0' && ch <= '9') {
				// Digits use glyphs 31 to 40, so '5' gives 36.
				frame = (byte)(31 + ch - 48);
			} else {
				// Cyrillic letters start at U+0430; glyphs after index 26 are shifted by one
				frame = (byte)(ch - 1072);
				if (frame > 26) {
					frame--;
				}
			}
			graphics.setClip(startX + i * (charSize + letterSpacing), startY, charSize, charSize);
			// The clip exposes one charSize cell, and shifting the origin left by frame * charSize
			// brings the wanted glyph of the strip into that cell: frame 36 with size 6 shifts by
			// 216. The shift and clip are undone for each character.
			graphics.translate(-frame * charSize, 0);
			graphics.drawImage(MenuScreen.fontImage, startX + i * (charSize + letterSpacing), startY, 20);
			graphics.translate(frame * charSize, 0);
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
	}
}
