/*
 * Sends log messages to Android's Logcat under a fixed tag and drops any message whose severity is
 * below the threshold set at construction. Each severity has a plain variant and a
 * Throwable-taking variant, which differ only in passing the throwable on to Log.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.client.ILogger;

import android.util.Log;

import unnamed.LeveledLogger;

// Levels: 0 verbose, 1 info, 2 debug, 3 warn, 4 error, 5 fatal
final class LogcatLogger implements ILogger {

	private String tag;
	/**
	 * Threshold compared with the LeveledLogger constants: a method logs only when this value is
	 * at or below its constant, so a higher value silences more methods.
	 */
	private int level;

	public LogcatLogger(final String tag, final int level) {
		this.tag = tag;
		this.level = level;
	}

	@Override
	public void debug(final String msg) {
		if (level <= LeveledLogger.DEBUG) {
			Log.d(tag, msg);
		}
	}

	@Override
	public void debug(final String msg, final Throwable e) {

		if (level <= LeveledLogger.DEBUG) {
			Log.d(tag, msg, e);
		}
	}

	@Override
	public void error(final String msg) {

		if (level <= LeveledLogger.ERROR) {
			Log.e(tag, msg);
		}
	}

	@Override
	public void error(final String msg, final Throwable e) {

		if (level <= LeveledLogger.ERROR) {
			Log.e(tag, msg, e);
		}
	}

	@Override
	public void fatal(final String msg) {

		if (level <= LeveledLogger.FATAL) {
			// Fatal messages go through Log.wtf, Logcat's most severe reporting call.
			Log.wtf(tag, msg);
		}
	}

	@Override
	public void fatal(final String msg, final Throwable e) {

		if (level <= LeveledLogger.FATAL) {
			Log.wtf(tag, msg, e);
		}
	}

	@Override
	public void info(final String msg) {

		if (level <= LeveledLogger.INFO) {
			Log.i(tag, msg);
		}
	}

	@Override
	public void info(final String msg, final Throwable e) {

		if (level <= LeveledLogger.INFO) {
			Log.i(tag, msg, e);
		}
	}

	@Override
	public void verbose(final String msg) {

		if (level <= LeveledLogger.VERBOSE) {
			Log.v(tag, msg);
		}
	}

	@Override
	public void verbose(final String msg, final Throwable e) {

		if (level <= LeveledLogger.VERBOSE) {
			Log.v(tag, msg, e);
		}
	}

	@Override
	public void warn(final String msg) {

		if (level <= LeveledLogger.WARN) {
			Log.w(tag, msg);
		}
	}

	@Override
	public void warn(final String msg, final Throwable e) {
		if (level <= LeveledLogger.WARN) {
			Log.w(tag, msg, e);
		}
	}
}
