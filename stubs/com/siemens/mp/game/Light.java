package com.siemens.mp.game;

/**
 * A stand-in for the Siemens phone's back light: it only keeps whether the light is on.
 */
public class Light {
	public static boolean on;

	public static void setLightOn() {
		on = true;
	}
}
