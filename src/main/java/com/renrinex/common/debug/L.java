/*
 * Logging front end over android.util.Log. Every public level method, when ENABLE_DEBUG is set,
 * forwards to log. log takes a stack trace, stores the calling file, method and line in three
 * shared static fields, and prefixes the message with them while FULL_DEBUG is set. It then hands
 * the result to the LevelLogger for that level. Overloads without a tag pass the className field
 * as the tag.
 */
package com.renrinex.common.debug;

import android.support.annotation.NonNull;
import android.util.Log;

public final class L {
	/**
	 * Set to false to disable debug messages (ERROR, WARNING, DEBUG, INFO, VERBOSE).
	 */
	private static final boolean ENABLE_DEBUG = true;

	/**
	 * Show extended debugging information (class name, method name and line).
	 */
	private static final boolean FULL_DEBUG = true;

	private static final boolean SPAM_ENABLED = false;

	/**
	 * The debugger highlights the method name that called the debugging instruction.
	 */
	private static final boolean METHOD_NAME_VISIBLE = true;

	/**
	 * The level of depth for method call hierarchy. The default is 2 so the
	 * debugger tells you exactly what is the trace.
	 */
	private static final int METHODS_CALL_DEPTH_LEVEL = 2;

	/**
	 * Caller details from the most recent log call; every call overwrites all three before
	 * building its message.
	 */
	static String className;
	static String methodName;
	static int lineNumber;

	private L() {
	}

	/**
	 * Spam output is discarded because this logger's body is empty, though log still takes the
	 * stack trace and builds the prefixed message first.
	 */
	private static LevelLogger spamLogger = new LevelLogger() {
		@Override
		public void log(String tag, String message, final Throwable t) {
		}
	};

	private static LevelLogger errorLogger = new LevelLogger() {
		@Override
		public void log(String tag, String message, final Throwable t) {
			Log.e(tag, message, t);
		}
	};

	private static LevelLogger warningLogger = new LevelLogger() {
		@Override
		public void log(String tag, String message, final Throwable t) {
			Log.w(tag, message, t);
		}
	};

	private static LevelLogger debugLogger = new LevelLogger() {
		@Override
		public void log(String tag, String message, final Throwable t) {
			Log.d(tag, message, t);
		}
	};

	private static LevelLogger infoLogger = new LevelLogger() {
		@Override
		public void log(String tag, String message, final Throwable t) {
			Log.i(tag, message, t);
		}
	};

	private static LevelLogger verboseLogger = new LevelLogger() {
		@Override
		public void log(String tag, String message, final Throwable t) {
			Log.v(tag, message, t);
		}
	};

	private static LevelLogger wtfLogger = new LevelLogger() {
		@Override
		public void log(String tag, String message, final Throwable t) {
			// Log.wtf reports a condition that should never happen; depending on system
			// configuration Android may also end the process.
			Log.wtf(tag, message, t);
		}
	};

	public static void e(String message) {
		if (ENABLE_DEBUG) {
			log(className, message, null, errorLogger);
		}
	}

	public static void e(String tag, String message) {
		if (ENABLE_DEBUG) {
			log(tag, message, null, errorLogger);
		}
	}

	public static void e(String message, Throwable t) {
		if (ENABLE_DEBUG) {
			log(className, message, t, errorLogger);
		}
	}

	public static void e(String tag, String message, Throwable t) {
		if (ENABLE_DEBUG) {
			log(tag, message, t, errorLogger);
		}
	}

	public static void w(String message) {
		if (ENABLE_DEBUG) {
			log(className, message, null, warningLogger);
		}
	}

	public static void w(String tag, String message) {
		if (ENABLE_DEBUG) {
			log(tag, message, null, warningLogger);
		}
	}

	public static void w(String tag, String message, Throwable t) {
		if (ENABLE_DEBUG) {
			log(tag, message, t, warningLogger);
		}
	}

	public static void d(String message) {
		if (ENABLE_DEBUG) {
			log(className, message, null, debugLogger);
		}
	}

	public static void d(String tag, String message) {
		if (ENABLE_DEBUG) {
			log(tag, message, null, debugLogger);
		}
	}

	public static void d(String tag, String message, Throwable t) {
		if (ENABLE_DEBUG) {
			log(tag, message, t, debugLogger);
		}
	}

	public static void i(String message) {
		if (ENABLE_DEBUG) {
			log(className, message, null, infoLogger);
		}
	}

	public static void i(String tag, String message) {
		if (ENABLE_DEBUG) {
			log(tag, message, null, infoLogger);
		}
	}

	public static void i(String tag, String message, Throwable t) {
		if (ENABLE_DEBUG) {
			log(tag, message, t, infoLogger);
		}
	}

	public static void v(String message) {
		if (ENABLE_DEBUG) {
			log(className, message, null, verboseLogger);
		}
	}

	public static void v(String tag, String message) {
		if (ENABLE_DEBUG) {
			log(tag, message, null, verboseLogger);
		}
	}

	public static void v(String tag, String message, Throwable t) {
		if (ENABLE_DEBUG) {
			log(tag, message, t, verboseLogger);
		}
	}

	public static void spam(String message) {
		if (ENABLE_DEBUG) {
			log(className, message, null, spamLogger);
		}
	}

	public static void spam(String tag, String message) {
		if (ENABLE_DEBUG) {
			log(tag, message, null, spamLogger);
		}
	}

	public static void spam(String tag, String message, Throwable t) {
		if (ENABLE_DEBUG) {
			log(tag, message, t, spamLogger);
		}
	}

	public static void wtf(String message) {
		if (ENABLE_DEBUG) {
			log(className, message, null, wtfLogger);
		}
	}

	public static void wtf(String tag, String message) {
		if (ENABLE_DEBUG) {
			log(tag, message, null, wtfLogger);
		}
	}

	public static void wtf(String tag, String message, Throwable t) {
		if (ENABLE_DEBUG) {
			log(tag, message, t, wtfLogger);
		}
	}

	private static void log(String tag, String message, final Throwable t, LevelLogger levelLogger) {
		// The trace is taken here so that index 0 is log itself, 1 is the public level method and
		// 2 is the code that called it; any extra wrapper between caller and log shifts that
		// depth.
		getMethodNames(new Throwable().getStackTrace());
		if (FULL_DEBUG) {
			// This rebinds only the local parameter; the caller's string is untouched.
			message = createFullMessage(message);
		}
		// t is null for every overload that takes no Throwable.
		levelLogger.log(tag, message, t);
	}

	@NonNull
	private static String createFullMessage(String message) {
		if (METHOD_NAME_VISIBLE) {
			message = "(" + className + ":" + lineNumber + ")" + " [" + methodName + "] " + message;
		} else {
			message = "(" + className + ":" + lineNumber + ") " + message;
		}
		return message;
	}


	/**
	 * Gets info about the class, line and method that invoked the logger.
	 */
	private static void getMethodNames(StackTraceElement[] sElements) {
		// Index 2 is the caller of the public level method. getFileName can be null and
		// getLineNumber negative when the frame carries no debug info, and those values then
		// appear as they are in the prefix.
		className = sElements[METHODS_CALL_DEPTH_LEVEL].getFileName();
		methodName = sElements[METHODS_CALL_DEPTH_LEVEL].getMethodName();
		lineNumber = sElements[METHODS_CALL_DEPTH_LEVEL].getLineNumber();
	}

	/**
	 * One implementation per level keeps log level-agnostic: the public methods choose the output
	 * by passing the matching instance.
	 */
	private interface LevelLogger {
		void log(String tag, String message, final Throwable t);
	}
}
