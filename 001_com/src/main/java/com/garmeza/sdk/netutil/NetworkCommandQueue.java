package com.garmeza.sdk.netutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.ArrayList;

/**
 * Replays the commands queued before the SDK finished initializing. It takes them from the head
 * of the shared list, one about every second and in order, and runs each on the main thread
 * (the sequences they start create AsyncTasks and Handlers). The thread ends once the list is
 * empty or finishQueue has been called.
 */
public class NetworkCommandQueue implements Runnable {

	private static final String TAG = "Garmeza NetworkCommandQueue";

	private final ArrayList<NetworkCommand> commandQueue;
	private volatile boolean finished = false;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public NetworkCommandQueue(ArrayList<NetworkCommand> commandQueue) {
		this.commandQueue = commandQueue;
	}

	/**
	 * The loop sees this at its next pass, at most about a second later.
	 */
	public void finishQueue() {
		finished = true;
	}

	@Override
	public void run() {
		DebugLog("NetworkCommandQueue: starting");
		while (!finished && !Thread.interrupted()) {
			final NetworkCommand command;
			synchronized (commandQueue) {
				if (commandQueue.isEmpty()) {
					break;
				}
				command = commandQueue.remove(0);
			}

			if (command.commandType == NetworkCommand.GARMEZA_COMMAND_TYPE.ACHIEVEMENT_REACHED) {
				DebugLog("NetworkCommandQueue: achievement reached: %s", command.achievementId);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Activity activity = (Activity) GarmezaEngine.getInstance().getActivityContext();
						GarmezaEngine.AchievementReached(activity, command.achievementId, null, command.callback);
					}
				});
			} else {
				Logs.e(TAG, "NetworkCommandQueue: command not handled: " + command.commandType);
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
		DebugLog("NetworkCommandQueue: finished");
	}

	private static void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(format, args));
		}
	}
}
