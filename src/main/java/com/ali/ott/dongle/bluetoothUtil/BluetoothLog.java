package com.ali.ott.dongle.bluetoothUtil;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BluetoothLog {
	public static boolean sIsDebugMode = true;
    private static final String LOG_TAG = "sample-bluetooth";
    public static final String SPACE = " ";
    public static final String DELIMITERS = "--";
    /**
     * Frame of the original caller. On Android [0] is the VM stack call, [1] Thread.getStackTrace,
     * [2] the get* helper, [3] getFinalTag/getFinalMsg, [4] v/d/i/w/e(String) and [5] the caller.
     * Adding or removing a wrapper layer shifts it.
     */
    public static final int STACK_INDEX = 5;

    /**
	 * Logs at verbose level; only when debug mode is on.
	 */
	public static void v(String msg) {
	    if (sIsDebugMode) {
	        Log.v(getFinalTag(), getFinalMsg(msg));
	    } else {
	        return ;
	    }
	}
	
	/**
	 * Logs at debug level; only when debug mode is on.
	 */
	public static void d(String msg) {
	    if (sIsDebugMode) {
	        Log.d(getFinalTag(), getFinalMsg(msg));
	    } else {
	        return ;
	    }
	}

	/**
	 * Logs at info level.
	 */
	public static void i(String msg) {

		Log.i(getFinalTag(), getFinalMsg(msg));

	}

	/**
	 * Logs at warning level.
	 */
	public static void w(String msg) {

		Log.w(getFinalTag(), getFinalMsg(msg));

	}

	/**
	 * Logs at error level.
	 */
	public static void e(String msg) {

		Log.e(getFinalTag(), getFinalMsg(msg));

	}
	
    private static String getFinalTag() {
        return getClassName();
    }
    /**
     * Builds "method L<line>--msg--", e.g. "run L46--start--". A null or empty msg gives only
     * "method L<line>".
     */
    private static String getFinalMsg(String msg){
    	StringBuffer buf = new StringBuffer();
        //method name and line number
        buf.append(getMethodName());
        buf.append(SPACE);
        buf.append(getLineNumber());
        // msg
        if(msg != null && !msg.isEmpty()){
        	buf.append(DELIMITERS);
            buf.append(msg);
            buf.append(DELIMITERS);
        }
        return buf.toString();
    }

    private static String getClassName() {
        final String clsName = Thread.currentThread().getStackTrace()[STACK_INDEX]
                .getClassName();
        return clsName;
    }
    
    private static String getMethodName() {
        final String methodName = Thread.currentThread().getStackTrace()[STACK_INDEX]
                .getMethodName();
        return methodName;
    }
    
    private static String getLineNumber() {
        return new StringBuffer()
            .append("L")
            .append(Thread.currentThread().getStackTrace()[STACK_INDEX]
                .getLineNumber()).toString();
    }

	/**
	 * Handy function to get a loggable stack trace from a Throwable
	 * @param tr An exception to log
	 */
	public static void e(Throwable tr) {
		e(getThrowableString(tr));
	}
	
	/**
	 * Handy function to get a loggable stack trace from a Throwable
	 * @param tr An exception to log
	 */
	public static void w(Throwable tr) {
		w(getThrowableString(tr));
	}
	
	/**
	 * Prints the trace of tr, then of each cause in turn; a null tr yields an empty string.
	 */
	private static String getThrowableString(Throwable tr) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		Throwable cause = tr;
		
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		
		String ans = sw.toString();
		pw.close();
		return ans;
	}	
}
