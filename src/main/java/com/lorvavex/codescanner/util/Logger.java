/*
 * Routes debug, info, warn and error messages to Android's log under one tag, with class-level
 * filtering of callers and an error file that is only appended to. Each public method formats its
 * message; log then checks isFiltered, prints the text, and for errors also calls
 * logExceptionToFile. Messages that begin with "#:" get the calling class and method in place of
 * that marker. Caller lookups read a fixed stack depth, so they hold only when reached through the
 * public methods.
 */
package com.lorvavex.codescanner.util;

import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Logger {
  private static final String TAG = "CodeScanner";
  /**
   * When this list is non-empty, only callers whose class is listed are logged, and excludeClasses
   * is ignored.
   */
  private static final List<Class> includeClasses = new ArrayList<>();
  private static final List<Class> excludeClasses = new ArrayList<>();

  public static void include(@NonNull Class... classes) {
    for (Class clazz : classes) {
      if (!includeClasses.contains(clazz))
        includeClasses.add(clazz);
    }
  }

  public static void exclude(@NonNull Class... classes) {
    for (Class clazz : classes) {
      if (!excludeClasses.contains(clazz))
        excludeClasses.add(clazz);
    }
  }

  public static boolean isFiltered() {
    if (includeClasses.size() > 0 || excludeClasses.size() > 0) {
      // Frame 3 is the code that called Logger: frame 0 is isFiltered, 1 is log and 2 is the
      // public method. Everything after the first "$" is dropped, so inner and anonymous classes
      // match their outer class; for example, NetworkHelper$1 matches NetworkHelper.
      String className = new Throwable().getStackTrace()[3].getClassName();
      if (className.contains("$"))
        className = className.substring(0, className.indexOf("$"));

      if (includeClasses.size() > 0) {
        for (Class clazz: includeClasses) {
          if (clazz.getName().equals(className))
            return false;
        }
        return true;
      }
      else {
        for (Class clazz: excludeClasses) {
          if (clazz.getName().equals(className))
            return true;
        }
      }
    }

    return false;
  }

  public static void debug(@NonNull String msg, Object... args) {
    log(Log.DEBUG, format(msg, args), null);
  }

  public static void info(@NonNull String msg, Object... args) {
    log(Log.INFO, format(msg, args), null);
  }

  public static void warn(@NonNull String msg, Object... args) {
    log(Log.WARN, format(msg, args), null);
  }

  public static void error(@NonNull Throwable err) {
    // The message is the throwable's toString with a caller prefix; log then appends the full
    // stack trace.
    log(Log.ERROR, format("#: %s", err), err);
  }

  public static void error(@NonNull String msg, Object... args) {
    log(Log.ERROR, format(msg, args), null);
  }

  /**
   * Writes text to Android's log unless the caller is filtered. Errors also go to the log file.
   */
  private static void log(int priority, String text, Throwable err) {
    if (isFiltered())
      return;

    Log.println(priority, TAG, err == null ? text : text + "\n" + Log.getStackTraceString(err));
    if (priority == Log.ERROR)
      logExceptionToFile(text, err);
  }

  private static String format(@NonNull String msg, Object... args) {
    try {
      // falls back to the raw template if formatting fails
      String formatted = String.format(msg, args);
      // Example: debug("#: retrying..") called from NetworkHelper's anonymous Runnable becomes
      // "NetworkHelper.run(): retrying..", with the prefix taking the place of the two marker
      // characters.
      if (formatted.startsWith("#:"))
        return getCallerPrefix() + formatted.substring(2);
      return formatted;
    }
    catch (Exception ignored){
      return msg;
    }
  }

  /**
   * Gets a prefix that includes the calling class and method.
   */
  private static String getCallerPrefix() {
    // Frame 3 is the code that called Logger here too: frame 0 is this method, 1 is format and 2
    // is the public method. The package is stripped, and the name is cut at "$".
    StackTraceElement element = new Throwable().getStackTrace()[3];

    String className = element.getClassName();
    className = className.substring(className.lastIndexOf('.') + 1);

    if (className.contains("$"))
      className = className.substring(0, className.indexOf("$"));

    return String.format("%s.%s():", className, element.getMethodName());
  }

  private static void logExceptionToFile (String errMessage, Throwable ex) {
    try {
      String logFile = Environment.getExternalStorageDirectory() + "/singbus_error.txt";
      // The file is opened in append mode under the external storage directory. Each entry is
      // stamped with the current date, and any exception is ignored, so writing the file never
      // throws to the caller.
      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));

      if (errMessage != null)
        out.println(String.format("%s: %s\n", new Date(), errMessage));

      if (ex != null) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);

        out.println(String.format("%s: %s\n", new Date(), writer.toString()));
      }

      out.close();
    }
    catch (Exception ignored){}
  }
}
