/*
 * Uncaught-exception handler that saves whichever default handler exists when it is constructed.
 * uncaughtException passes each throwable to traceStack and then hands it to that saved handler,
 * so the usual crash handling still runs afterwards. The private helpers read a stack frame and
 * format it as "tag:Class.method:line" or "method:line".
 */
package com.mf.kit;

import android.os.Handler;
import android.os.HandlerThread;

public class ExceptionUtil implements Thread.UncaughtExceptionHandler {  
	
	 private static final String FORMAT_METHOD_NAME = "%s:%d";
	 private static final String TAG_FORMAT_METHOD = "%s:%s.%s:%d";
	  
	private Thread.UncaughtExceptionHandler defaultHandler;  
    Handler handlerException;
    HandlerThread localHandlerThread;
    
   public  ExceptionUtil()
   { 
	  // The handler captured here is the one that uncaughtException later forwards to.
	  defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }  
   public void listenException()
   {
   }
   
   /**
    * The exception is passed to traceStack, then to the default handler saved at construction.
    */
   public void uncaughtException(Thread thread, Throwable ex) 
   {  
	    ExceptionUtil.traceStack("ExceptionUtil", ex);
	    // With no saved handler, the exception goes no further than traceStack.
	    if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
        return;   
  }
  
	private static StackTraceElement getCurrentStackTraceElement() {
		// The fixed index 4 depends on how deep the calling chain is; adding or removing a wrapper
		// method changes which frame comes back.
		return Thread.currentThread().getStackTrace()[4];
	}

	private static String getMethodTag(StackTraceElement trace, String tag) {
		return String.format(TAG_FORMAT_METHOD, tag, trace.getClassName(), trace.getMethodName(), trace.getLineNumber());
	}

	private static String getMethodName(StackTraceElement trace) {
		return String.format(FORMAT_METHOD_NAME, trace.getMethodName(), trace.getLineNumber());
	}

	public static void traceStack(String tag, Throwable e) {
	}
	
	public static void traceStack(String tag, int priority, Throwable e) {
	}

}
