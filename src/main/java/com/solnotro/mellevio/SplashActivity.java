/*
 * Shows the splash layout and starts AlarmSetterService. After about two seconds of unpaused time
 * it closes itself and opens MainActivity. A timer thread counts in 100 ms steps and skips
 * counting while paused, so time in the background does not shorten the wait.
 */
package com.solnotro.mellevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {
	/**
	 * volatile so the timer thread sees the writes from onPause and onResume.
	 */
	private volatile boolean paused = false;
	private long ms = 0;
	private long splashTime = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		Intent serviceIntent = new Intent(this, AlarmSetterService.class);
		startService(serviceIntent);

		Thread timer = new Thread() {
			@Override
			public void run() {

				try {
					while (ms < splashTime) {
						// Twenty unpaused ticks of 100 ms reach splashTime of 2000.
						if (!paused)
							ms += 100;
						sleep(100);

					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// In finally, so MainActivity also opens if the sleep is interrupted.
					finish();
					Intent i = new Intent(getApplicationContext(),
							MainActivity.class);
					startActivity(i);
				}
			}
		};
		timer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

}
