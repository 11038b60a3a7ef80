package com.nortetia.devsupport.tools;

import android.os.Handler;
import android.os.Looper;

import com.nortetia.devsupport.Subscription;
import com.nortetia.devsupport.callbacks.Callback;
import com.nortetia.devsupport.callbacks.Callback1;

public class ToolsThreads {

	/**
	 * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
	 * posts it.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Each call starts a new thread, with no pooling.
	 */
	public static void thread(Runnable runnable) {
		new Thread(runnable).start();
	}

	/**
	 * Execute runnable after defined milliseconds.<br><br>
	 *
	 * @param millis delay
	 * @param r runnable starting in new thread
	 * @return thread subscription
	 * @see Subscription
	 */
	public static Subscription thread(final long millis, final Runnable r) {
		final Subscription subscription = new Subscription();
		thread(() -> {
			// A delay of 0 or less runs r right away on the new thread.
			if (millis > 0) sleep(millis);
			// Unsubscribing during the delay skips r, but once r has started, unsubscribing does
			// not stop it.
			if (subscription.isSubscribed())
				r.run();
		});
		return subscription;
	}

	/**
	 * Execute runnable on constant time period.<br>
	 * This function run threads in endless loop that has no end. To
	 * unsubscribe this thread, use subscription.<br><br>
	 *
	 * @param time in milliseconds
	 * @param r runnable
	 * @return thread subscription
	 * @see #timerThread(long, long, Callback1, Callback)
	 */
	public static Subscription timerThread(final long time, Callback1<Subscription> r) {
		return timerThread(time, 0, r, null);
	}

	/**
	 * Execute runnable on constant time period.<br>
	 * This function run threads in endless loop that has no end. To
	 * unsubscribe this thread, use subscription.<br><br>
	 *
	 * @param actionTime time in milliseconds when r will be executed
	 * @param lifeTime time in milliseconds when timer will be unsubscribed.
	 * if 0 or less, there is no time limit to run this thread.
	 * @param r runnable
	 * @return thread subscription
	 * @see #timerThread(long, long, Callback1, Callback)
	 */
	public static Subscription timerThread(final long actionTime, final long lifeTime, Callback1<Subscription> r) {
		return timerThread(actionTime, lifeTime, r, null);
	}

	/**
	 * Execute runnable on constant time period, and end of timer call onFinish.<br>
	 * This function run threads in endless loop that has no end. To
	 * unsubscribe this thread, use subscription.<br><br>
	 *
	 * @param actionTime time in milliseconds when r will be executed
	 * @param lifeTime time in milliseconds when timer will be unsubscribed.
	 * if 0 or less, there is no time limit to run this thread.
	 * @param r runnable executions in thread
	 * @param onFinish runnable after time expire or unsubscription
	 * @return thread subscription
	 * @see #timerThread(long, long, Callback1, Callback)
	 */
	public static Subscription timerThread(final long actionTime, final long lifeTime,
	                                       Callback1<Subscription> r, Callback onFinish) {
		final Subscription subscription = new Subscription();
		// The deadline is fixed at call time, and 0 means no limit.
		final long lifeEndTime = lifeTime > 0 ? System.currentTimeMillis() + lifeTime : 0;
		thread(() -> {
			// r runs once before the first sleep. With actionTime 1000 and lifeTime 3500, r runs
			// at about 0, 1000, 2000 and 3000, and onFinish runs at about 4000.
			if (r != null)
				r.callback(subscription);
			while (true) {
				sleep(actionTime);
				// Both stop conditions are checked only after a sleep, so stopping can lag by up
				// to actionTime; onFinish runs on this worker thread.
				if (!subscription.isSubscribed() || lifeEndTime != 0 && System.currentTimeMillis() >= lifeEndTime) {
					if (onFinish != null) onFinish.callback();
					break;
				}
				if (r != null) r.callback(subscription);
			}
		});
		return subscription;
	}

	/**
	 * The interruption is swallowed and the interrupt flag is left cleared, so an interrupt never
	 * ends a timer loop; only the subscription or the deadline can.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/*
	 |**********************************************
	 | Handler
	 |**********************************************
	 */

	public static void main(Runnable r) {
		// Always posted, never run inline, even when called from the main thread.
		handler.post(r);
	}

	public static Subscription main(final long millis, final Runnable r) {
		final Subscription subscription = new Subscription();
		// The delay is spent on a background thread; once r is posted, unsubscribing no longer
		// prevents it.
		thread(() -> {
			if (millis > 0) sleep(millis);
			if (subscription.isSubscribed())
				handler.post(r);
		});
		return subscription;
	}

	/**
	 * Execute runnable on constant time period on the main thread.<br><br>
	 *
	 * @param time time in milliseconds
	 * @param callAtStart also call onTick right at the start
	 * @param onTick runnable executions on the main thread
	 * @return thread subscription
	 * @see #timerMain(long, long, boolean, Callback1, Callback)
	 */
	public static Subscription timerMain(final long time, final boolean callAtStart,
	                                               Callback1<Subscription> onTick) {
		return timerMain(time, 0, callAtStart, onTick, null);
	}

	/**
	 * Execute runnable on constant time period.<br>
	 * This function run threads in endless loop that has no end. To
	 * unsubscribe this thread, use subscription.<br><br>
	 *
	 * @param time time in milliseconds
	 * @param onTick runnable executions on the main thread
	 * @return thread subscription
	 * @see #timerMain(long, long, boolean, Callback1, Callback)
	 */
	public static Subscription timerMain(final long time, Callback1<Subscription> onTick) {
		// The first call to onTick happens right at the start.
		return timerMain(time, 0, true, onTick, null);
	}

	/**
	 * Execute runnable on constant time period.<br>
	 * This function run threads in endless loop that has no end. To
	 * unsubscribe this thread, use subscription.<br><br>
	 *
	 * @param actionTime time in milliseconds when r will be executed
	 * @param liveTime time in milliseconds when timer will be unsubscribed.
	 * if 0 or less, there is no time limit to run this thread.
	 * @param onTick runnable executions on the main thread
	 * @return thread subscription
	 * @see #timerMain(long, long, boolean, Callback1, Callback)
	 */
	public static Subscription timerMain(final long actionTime, final long liveTime,
	                                               Callback1<Subscription> onTick) {
		return timerMain(actionTime, liveTime, true, onTick, null);
	}

	/**
	 * Execute runnable on constant time period, and end of timer call onFinish.<br>
	 * This function run threads in endless loop that has no end. To
	 * unsubscribe this thread, use subscription.<br><br>
	 *
	 * @param actionTime time in milliseconds when r will be executed
	 * @param liveTime time in milliseconds when timer will be unsubscribed.
	 * if 0 or less, there is no time limit to run this thread.
	 * @param callAtStart also call onTick right at the start
	 * @param onTick runnable executions on the main thread
	 * @param onFinish runnable on the main thread after time expire or unsubscription
	 * @return thread subscription
	 * @see #timerMain(long, long, boolean, Callback1, Callback)
	 */
	public static Subscription timerMain(final long actionTime, final long liveTime,
	                                               final boolean callAtStart,
	                                               Callback1<Subscription> onTick, Callback onFinish) {
		final Subscription subscription = new Subscription();
		final long lifeEndTime = liveTime > 0 ? System.currentTimeMillis() + liveTime : 0;
		thread(() -> {
			// callAtStart controls only this first call; every later tick calls onTick.
			if (onTick != null && callAtStart)
				main(() -> onTick.callback(subscription));
			while (true) {
				sleep(actionTime);
				if (!subscription.isSubscribed() || lifeEndTime != 0 && System.currentTimeMillis() >= lifeEndTime) {
					// onFinish is posted to the main thread, not run on the worker.
					if (onFinish != null) main(onFinish::callback);
					break;
				}
				// Posts are not awaited, so if onTick takes longer than actionTime, calls queue
				// up on the main thread.
				if (onTick != null) main(() -> onTick.callback(subscription));
			}
		});
		return subscription;
	}
}
