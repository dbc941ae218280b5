/*
 * Static logging front end over LogEx: setDebugMode turns a boolean into a numeric level and
 * derives one flag per severity from it, and each v, d and e overload checks its flag, turns a
 * null message into an empty string and forwards to LogEx under the given tag or the shared TAG.
 * The static block turns debug mode on when the class loads, so everything logs until
 * setDebugMode(false) is called.
 */
package com.youku.player.util;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class Logger {
	public static String TAG = "PLAYER";
	
    public static boolean DEBUG;
	
	public static int LOGLEVEL;
	
	public static boolean VERBOSE;
	public static boolean INFO;
	public static boolean WARN;
	public static boolean ERROR;

	static {
		setDebugMode(true);
	}

	  public static boolean getDebugMode() {
		    return getLogLevelCode() == 1 ? true : false;
		  }
		  
	  public static void setDebugMode(boolean debug){
		  // Debug gives level 5, which makes all five flags true; otherwise level 1 leaves only
		  // ERROR true, so the v and d methods go silent while e still logs.
		  Logger.LOGLEVEL = debug ? 5 : 1;
		  VERBOSE =  LOGLEVEL > 4;
		  DEBUG = LOGLEVEL > 3;
		  INFO =  LOGLEVEL > 2;
		  WARN =  LOGLEVEL > 1;
		  ERROR =  LOGLEVEL > 0;
	  }

		  private static int getLogLevelCode() {
		    int logLevelCode = 0;
		    return logLevelCode;
		  }

	public static void v(final String tag, String log) {
	
		// Verbose output checks DEBUG rather than VERBOSE; at the two levels setDebugMode can
		// produce, the two flags are always equal.
		if (Logger.DEBUG) {
			// Null becomes an empty string before it reaches LogEx; every overload below repeats
			// this step.
			if (null == log) {
				log = "";
			}
			LogEx.i(tag, log);
		}
	}
	
	public static void v(final String tag, String log, Throwable tr) {
		if (Logger.DEBUG) {
			if (null == log) {
				log = "";
			}
			LogEx.v(tag, log);
		}
	}
	
	public static void v(String log) {
		
		if (Logger.DEBUG) {
			if (null == log) {
				log = "";
			}
			LogEx.v(TAG, log);
		}
	}

	public static void v(String log, Throwable tr) {
		
		if (Logger.DEBUG) {
			if (null == log) {
				log = "";
			}
			LogEx.v(TAG, log);
		}
	}

	public static void d(final String tag, String log) {
	
		if (Logger.DEBUG) {
			if (null == log) {
				log = "";
			}
			LogEx.d(tag, log);
		}
	}
	
	public static void d(final String tag, String log, Throwable tr) {
		if (Logger.DEBUG) {
			if (null == log) {
				log = "";
			}
			LogEx.d(tag, log);
		}
	}

	public static void d(String log) {
		
		if (Logger.DEBUG) {
			if (null == log) {
				log = "";
			}
			LogEx.d(TAG, log);
		}
	}

	public static void d(String log, Throwable tr) {
		
		if (Logger.DEBUG) {
			if (null == log) {
				log = "";
			}
			LogEx.d(TAG, log);
		}
	}

	public static void e(final String tag, String log) {
	
		if (Logger.ERROR) {
			if (null == log) {
				log = "";
			}
			LogEx.e(tag, log);
		}
	}
	
	public static void e(final String tag, String log, Throwable tr) {
		if (Logger.ERROR) {
			if (null == log) {
				log = "";
			}
			LogEx.e(tag, log);
		}
	}

	public static void e(String log) {
		
		if (Logger.ERROR) {
			if (null == log) {
				log = "";
			}
			LogEx.e(TAG, log);
		}
	}

	public static void e(String log, Throwable tr) {
		
		if (Logger.ERROR) {
			if (null == log) {
				log = "";
			}
			LogEx.e(TAG, log);
		}
	}
	
	/**
	 * Splits msg into pieces of at most 4000 characters and logs each one through d; a trimmed
	 * 9000-character message gives pieces 0–4000, 4000–8000 and 8000–9000, each trimmed again. msg
	 * must not be null, since trim is called on it.
	 */
	public static void d_long(String tag, String msg) {
        if (Logger.DEBUG) {
            int index = 0;
            int maxLength = 4000;
            String subMsg;
            msg = msg.trim();
            while (index < msg.length()) {
                subMsg = msg.length() <= index + maxLength ? msg.substring(index) : msg.substring(index, index + maxLength);
                index += maxLength;
                Logger.d(tag, subMsg.trim());
            }
        }
    }
}
