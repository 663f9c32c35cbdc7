/*
 * Stand-in for the QR sign-in service that QRUtil talks to, which can't be had here. It hands out
 * a scene and the address that the phone scans; it gives a token only for a scene that a test's
 * own call confirmed.
 */
package com.lanvelor.tv.stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SignInStandIn {
	private static final String ADDRESS = "lanvelor-login:scene/";
	private static long lastScene;
	private static final Map<Long, String> tokens = new HashMap<Long, String>();

	private SignInStandIn() {
	}

	public static synchronized long newScene() {
		return ++lastScene;
	}

	/** The address that the scene's QR code holds. */
	public static String address(long scene) {
		return ADDRESS + scene;
	}

	/** The token of a confirmed scene, or null while nobody has confirmed it. */
	public static synchronized String token(long scene) {
		return tokens.get(scene);
	}

	/** For tests only: a user scanned the QR code holding this address and logged in. */
	public static synchronized void confirm(String address) {
		if (address.startsWith(ADDRESS)) {
			tokens.put(Long.parseLong(address.substring(ADDRESS.length())), UUID.randomUUID().toString());
		}
	}
}
