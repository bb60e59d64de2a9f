package ams.gelato.client.pal.implementation;

import ams.gelato.client.ILogger;

import android.util.Log;

// Levels: 0 verbose, 1 info, 2 debug, 3 warn, 4 error, 5 fatal
final class LogcatLogger implements ILogger {

	private String tag;
	private int level;

	public LogcatLogger(final String tag, final int level) {
		this.tag = tag;
		this.level = level;
	}

	@Override
	public void debug(final String msg) {
		if (level <= 2) {
			Log.d(tag, msg);
		}
	}

	@Override
	public void debug(final String msg, final Throwable e) {

		if (level <= 2) {
			Log.d(tag, msg, e);
		}
	}

	@Override
	public void error(final String msg) {

		if (level <= 4) {
			Log.e(tag, msg);
		}
	}

	@Override
	public void error(final String msg, final Throwable e) {

		if (level <= 4) {
			Log.e(tag, msg, e);
		}
	}

	@Override
	public void fatal(final String msg) {

		if (level <= 5) {
			Log.wtf(tag, msg);
		}
	}

	@Override
	public void fatal(final String msg, final Throwable e) {

		if (level <= 5) {
			Log.wtf(tag, msg, e);
		}
	}

	@Override
	public void info(final String msg) {

		if (level <= 1) {
			Log.i(tag, msg);
		}
	}

	@Override
	public void info(final String msg, final Throwable e) {

		if (level <= 1) {
			Log.i(tag, msg, e);
		}
	}

	@Override
	public void verbose(final String msg) {

		if (level <= 0) {
			Log.v(tag, msg);
		}
	}

	@Override
	public void verbose(final String msg, final Throwable e) {

		if (level <= 0) {
			Log.v(tag, msg, e);
		}
	}

	@Override
	public void warn(final String msg) {

		if (level <= 3) {
			Log.w(tag, msg);
		}
	}

	@Override
	public void warn(final String msg, final Throwable e) {
		if (level <= 3) {
			Log.w(tag, msg, e);
		}
	}
}
