/*
 * Keeps the menu options that FrgMenu binds to its rows, each with a view id, a label and a slug,
 * and checks whether the device has a connected active network.
 */
package com.fenratia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.List;

public class Constant {

	public static final List<OptionsMenu> options = Arrays.asList(
			new OptionsMenu(R.id.linearOptionApps, "Aplicaciones", "aplicaciones"),
			new OptionsMenu(R.id.linearOptionGames, "Juegos", "juegos"));

	public static boolean isConnectingToInternet(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, the same as a network that exists
		// but is not connected.
		return info != null && info.isConnected();
	}
}
