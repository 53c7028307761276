package com.siemens.mp.game;

/**
 * A stand-in for the Siemens phone's vibrator: it only keeps whether it is running.
 */
public class Vibrator {
	public static boolean on;

	public static void startVibrator() {
		on = true;
	}

	public static void stopVibrator() {
		on = false;
	}
}
