/*
 * Process-wide singleton holding, in memory only, when a reminder was last deferred.
 */
package org.rennenix.mixun.ui.update.helper;

/**
 * 记录“以后再说”的时间，间隔过后再次提醒
 */
public class UpdateCheckTimer {

	/** 再次提醒的间隔: 一天 */
	private static final long REMIND_INTERVAL = 24 * 60 * 60 * 1000L;

	private static final UpdateCheckTimer instance = new UpdateCheckTimer();

	private long lastTime = 0L;

	public static UpdateCheckTimer getInstance() {
		return instance;
	}

	public Long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long time) {
		this.lastTime = time;
	}

	/**
	 * True once a day of 86,400,000 ms has passed; with lastTime still 0 it is true at once.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() - lastTime >= REMIND_INTERVAL;
	}
}
