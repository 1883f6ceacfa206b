package com.ixvito.petid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * Holds the signed-in user's id, the pet type codes and the analytics trackers, and sets up the
 * image loader the profile screens use.
 */
public class MyApplication extends Application {

	/**
	 * Type codes in type-number order: the index is the number sent to the server.
	 */
	public static final String[] PETTYPE = { "RB", "DG", "KT", "TH", "RO", "BR", "SM" };

	private static final String PREFERENCES = "petid";
	private static final String KEY_USER_ID = "userid";

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, new Tracker());
		}
		return mTrackers.get(trackerId);
	}

	/**
	 * Signed in means a user id is saved.
	 */
	public static boolean isLoggedin(Context context) {
		return getUserId(context) != null;
	}

	public static String getUserId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(
				KEY_USER_ID, null);
	}

	public static void saveUserId(Context context, String userId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_USER_ID, userId);
		editor.commit();
	}
}
