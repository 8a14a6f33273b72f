/*
 * Schedules repeating ticks on an Android Handler, either counting up in whole seconds or counting
 * down from a given number of milliseconds. Stop, pause and restart all act on the single pending
 * task.
 */
package com.mibelia.TheFarm.Customs;

import android.os.Handler;

public class BCTimer {
	
	private static final int defaultAccuracy = 1000 ;
	private final int accuracy ;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the timer, so every
	 * callback runs on that thread.
	 */
	private final Handler handler = new Handler() ;
	private long elapsed = 0 ;
	
	private Runnable runnable ;

	public BCTimer() {
		accuracy = defaultAccuracy ;
	}
	public BCTimer(int accuracyInMls) {
		accuracy = accuracyInMls ;
	}
	
	/** Start a count-up timer that ticks every accuracy milliseconds
	 * @param callback 
	 */
	public void startChrono(final BCChronoInterface callback) {
		
		// elapsed is raised before the delay, so with accuracy 250 the ticks report 0, 0, 0 and 1
		// as 250, 500, 750 and 1000 ms pass.
		elapsed += accuracy ;
		runnable = new Runnable() {
			
			@Override
			public void run() {
				updateTimer(callback) ;
				
			}
		} ;
		handler.postDelayed(runnable, accuracy) ;
	}
	synchronized void updateTimer(final BCChronoInterface callback) {
		
		callback.tickChrono((int)elapsed / 1000)  ;
		startChrono(callback) ;
	}
	
	/** Start a countdown timer of the given milliseconds
	 * @param newMillis
	 * @param callback 
	 */

	public void startChrono(final long newMillis, final BCChronoInterface callback) {
		if(newMillis > 0) {
			final long m = newMillis - accuracy ;
			elapsed += accuracy ;
			runnable = new Runnable() {
				
				@Override
				public void run() {
					updateTimer(m, callback) ;
				}
			} ;
			handler.postDelayed(runnable, accuracy) ;
		} else {
			callback.endChrono(); 
		}
	}
	synchronized void updateTimer(final long newMillis, final BCChronoInterface callback) {
		// Reschedules before ticking: from 3000 with accuracy 1000 the ticks are 2 and then 1, and
		// at zero endChrono runs before the final tick of 0.
		startChrono(newMillis, callback);
		callback.tickChrono((int) newMillis / 1000) ;
	}
	
	public synchronized void stopChrono() {
		handler.removeCallbacks(runnable) ;
		elapsed = 0 ;
	}

	public synchronized void pauseChrono() {
		handler.removeCallbacks(runnable) ;
	}

	/**
	 * Runs the stored task at once instead of after the remaining delay.
	 */
	public synchronized void restartChrono() {
		handler.post(runnable) ; 
	}
	public interface BCChronoInterface {
		/** return the time in seconds*/ 
		public void tickChrono(int time) ;
		public void endChrono() ;
	}
}
