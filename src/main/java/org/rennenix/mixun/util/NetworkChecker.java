/*
 * Connectivity checks. One blocking HTTP probe counts the internet as reachable only on a 204
 * reply. Three ConnectivityManager queries report any connected network, an active Wi-Fi network
 * or an active mobile network. The probe makes a real request, while the queries report only the
 * device's link state.
 */
package org.rennenix.mixun.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.rennenix.mixun.api.http.ServerAddress;

public class NetworkChecker {
	protected static final String TAG = NetworkChecker.class.getSimpleName();
	
	public static boolean isInternetReachable() {
		HttpURLConnection urlConnection = null;
		boolean result = false;
		long start = System.currentTimeMillis();
		try {
			URL url = new URL(ServerAddress.of("http://check.example/generate_204"));
			urlConnection = (HttpURLConnection) url.openConnection();
			// Redirects are not followed, so a network that answers with a redirect returns a code
			// other than 204 and counts as unreachable. Caches are off, so a stored reply can't
			// stand in for the network.
			urlConnection.setInstanceFollowRedirects(false);
			// Connect and read each time out after 3 s, so a dead network can cost about 6 s.
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			urlConnection.setUseCaches(false);
			urlConnection.getInputStream();
			int code = urlConnection.getResponseCode();
			if (code == 204) {
				result = true;
			} else {
				result = false;
			}
		} catch (IOException e) {
			Logger.d(TAG, "io exception for 204");
			result = false;
		} finally {
			// On every path the connection is released and the elapsed time is logged.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			long end = System.currentTimeMillis();
	        Logger.v(TAG, "check network time = " + (end - start) + "ms");
		}
		return result;
	}
	
	public static boolean isAnyNetworkConnected(Context context) {
		boolean isNetworkAvailable = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				int size = info.length;
				for (int i = 0; i < size; i++) {
					// Returns true as soon as any network, active or not, reports CONNECTED; a
					// null service or a null array gives false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						isNetworkAvailable = true;
						break;
					}
				}
			}
		}
		return isNetworkAvailable;
	}
	
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Checks only the active network's type, so a connected Wi-Fi link that isn't the active
		// network reports false.
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		} else {
			return false;
		}
	}
}
