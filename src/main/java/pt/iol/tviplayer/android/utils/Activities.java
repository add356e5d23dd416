/*
 * Keeps a process-wide list of open activities and a polling timer that can pop the newest one.
 * Login and register screens never enter the list. addActivity trims and appends, and
 * removeTopActivity finishes the last entry. The timer task calls removeTopActivity only after
 * setTimeoutFired(true), and only while Utils.isNetworkAvailable reports a connection. It resets
 * the flag first, so each firing removes a single activity. All state is static and shared between
 * every caller.
 */
package pt.iol.tviplayer.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pt.iol.tviplayer.android.LoginActivity;
import pt.iol.tviplayer.android.RegisterActivity;

public abstract class Activities {

	public static List activityStack = new ArrayList<Activity>();
	public static boolean timeoutFired = false;
	public static Timer timer = null;

	public static boolean getTimeoutFired() {
		return timeoutFired;
	}

	public static boolean setTimeoutFired(final boolean value) {
		timeoutFired = value;
		return timeoutFired;
	}

	public static void addActivity(final Activity activity) {
		if (activity instanceof LoginActivity
				|| activity instanceof RegisterActivity) {
			return;
		}
		// When an entry at index i of 1 or more has the same local class name, the entries at
		// indexes i down to 2 are removed and finished; indexes 0 and 1 are kept. Example:
		// [A,B,C,D] plus a new C matches at i=2, removes C, and after the append gives [A,B,D,C].
		// A match at i=1 removes nothing.
		if (!activityStack.isEmpty() && activityStack.size() > 1) {
			for (int i = 1; i < activityStack.size(); i++) {
				Activity activityaux = (Activity) activityStack.get(i);
				if (activityaux.getLocalClassName().equals(
						activity.getLocalClassName())) {
					for (int j = i; j > 1; j--) {
						Activity a = (Activity) activityStack.remove(j);
						Log.i("Activities", " 1----- REMOVE ACTIVITY : "
								+ a.getLocalClassName());
						a.finish();
					}
					break;
				}
			}
		}

		activityStack.add(activity);
		Log.w("Activities", " 2----- LIST SIZE: " + activityStack.size());
		if (activity != null) {
			Log.w("Activities", " 3----- ADD ACTIVITY : "
					+ activity.getLocalClassName());
		} else {
			Log.w("Activities", " 4----- ACTIVITY IS NULL ");
		}
	}

	public static void clearActivities() {
		activityStack.clear();
		Log.i("Activities", " 7----- CLEAR ALL ----- ");
	}

	public static void cancelTimer() {
		// Nulling the field lets a later startTimer create a fresh Timer, since a cancelled Timer
		// cannot be scheduled again.
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
			Log.w("Activities", " 11--- TIMER TASK --- DESTRUIDO --- ");
		}
	}

	public static void removeTopActivity() {
		// On an empty list nothing is finished and only the size is logged.
		if (!activityStack.isEmpty()) {
			Activity a = (Activity) activityStack
					.remove(activityStack.size() - 1);
			Log.i("Activities", " 5----- REMOVE ACTIVITY : "
					+ a.getLocalClassName());
			a.finish();
		}
		Log.w("Activities", " 6----- LIST SIZE: " + activityStack.size());
	}

	public static void startTimer(final Context context) {
		// Only one timer runs at a time; repeated calls are ignored until cancelTimer.
		if (timer != null) {
			Log.w("Activities", " 8--- TIMER TASK --- TIMER JA EXISTE --- ");
			return;
		}

		TimerTask timetask = new TimerTask() {
			@Override
			public void run() {
				if (!Activities.getTimeoutFired()) {
					return;
				}
				if (!Utils.isNetworkAvailable(context)) {
					return;
				}
				Activities.setTimeoutFired(false);
				Activities.removeTopActivity();
			}
		};

		timer = new Timer();
		// The first check runs after one second and then every second on the Timer's own thread.
		timer.schedule(timetask, 1 * 1000L, 1 * 1000L);
	}
}
