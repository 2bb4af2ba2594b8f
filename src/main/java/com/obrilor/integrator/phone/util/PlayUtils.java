/*
 * Holds a single public string constant, PLAYER_MEDIA_INFO, for shared use.
 */
package com.obrilor.integrator.phone.util;

public class PlayUtils {

	public static final String PLAYER_MEDIA_INFO = "play_media_info";
}
