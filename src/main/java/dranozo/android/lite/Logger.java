package dranozo.android.lite;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * A simple logging aid.
 */
public final class Logger {
  private final String mTag;

  public Logger(String tag) {
    this.mTag = tag;
  }


  /**
   * Locale.ROOT keeps numbers formatted the same on every device, whatever the user's locale.
   */
  private static String format(String format, Object arg0) {
    return String.format(Locale.ROOT, format, arg0);
  }

  /**
   * Puts arg0 in front of args, because String.format takes one array. Example: format("%s %d %s",
   * "a", 1, "b") copies [1, "b"] to [1, "b", null], shifts it to [1, 1, "b"], then sets [0] to get
   * ["a", 1, "b"]. With an empty args it yields just [arg0].
   */
  private static String format(String format, Object arg0, Object... args) {
    // The copy leaves the caller's array unchanged.
    args = Arrays.copyOf(args, args.length + 1);
    System.arraycopy(args, 0, args, 1, args.length - 1);
    args[0] = arg0;
    return String.format(Locale.ROOT, format, args);
  }


  /**
   * Writes a message to the debug log.
   *
   * @param message the message to log
   */
  @SuppressWarnings("WeakerAccess")
  public void debug(String message) {
    // Every message gets the "[!!!] " prefix. One-argument calls skip String.format, so a '%' in
    // them is printed as is.
    Log.d(mTag, "[!!!] " + message);
  }

  /**
   * Formats and writes a message to the debug log.
   *
   * @param format the message template
   * @param arg0 a single template argument
   */
  @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
  public void debug(String format, Object arg0) {
    // Formatted overloads need at least arg0, so debug("x") always picks the plain overload above.
    debug(format(format, arg0));
  }

  /**
   * Formats and writes a message to the debug log.
   *
   * @param format the message template
   * @param arg0 a template argument
   * @param args additional template arguments
   */
  @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
  public void debug(String format, Object arg0, Object... args) {
    debug(format(format, arg0, args));
  }


  /**
   * Writes a message to the information log.
   *
   * @param message the message to log
   */
  @SuppressWarnings("WeakerAccess")
  public void info(String message) {
    Log.i(mTag, "[!!!] " + message);
  }

  /**
   * Formats and writes a message to the information log.
   *
   * @param format the message template
   * @param arg0 a single template argument
   */
  @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
  public void info(String format, Object arg0) {
    info(format(format, arg0));
  }

  /**
   * Formats and writes a message to the information log.
   *
   * @param format the message template
   * @param arg0 a template argument
   * @param args additional template arguments
   */
  @SuppressWarnings("WeakerAccess")
  public void info(String format, Object arg0, Object... args) {
    info(format(format, arg0, args));
  }


  /**
   * Writes a message to the warning log.
   *
   * @param message the message to log
   */
  @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
  public void warn(String message) {
    Log.w(mTag, "[!!!] " + message);
  }

  /**
   * Writes a message to the warning log.
   *
   * @param cause the throwable to log
   * @param message the message to log
   */
  @SuppressWarnings("WeakerAccess")
  public void warn(Throwable cause, String message) {
    // The throwable goes to Log.w as its own argument, so its stack trace is logged after the
    // message.
    Log.w(mTag, "[!!!] " + message, cause);
  }

  /**
   * Formats and writes a message to the warning log.
   *
   * @param format the message template
   * @param arg0 a single template argument
   */
  @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
  public void warn(String format, Object arg0) {
    warn(format(format, arg0));
  }

  /**
   * Formats and writes a message to the warning log.
   *
   * @param format the message template
   * @param arg0 a template argument
   * @param args additional template arguments
   */
  @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
  public void warn(String format, Object arg0, Object... args) {
    warn(format(format, arg0, args));
  }

  /**
   * Formats and writes a message to the warning log.
   *
   * @param cause the throwable to log
   * @param format the message template
   * @param arg0 a template argument
   */
  @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
  public void warn(Throwable cause, String format, Object arg0) {
    // Argument order here is (cause, format, arg0); the cause is never a template argument.
    warn(cause, format(format, arg0));
  }

  /**
   * Formats and writes a message to the warning log.
   *
   * @param cause the throwable to log
   * @param format the message template
   * @param arg0 a template argument
   * @param args additional template arguments
   */
  @SuppressWarnings("WeakerAccess")
  public void warn(Throwable cause, String format, Object arg0, Object... args) {
    warn(cause, format(format, arg0, args));
  }


  /**
   * Writes a message to the error log.
   *
   * @param message the message to log
   */
  @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
  public void error(String message) {
    Log.e(mTag, "[!!!] " + message);
  }

  /**
   * Writes a message to the error log.
   *
   * @param cause the throwable to log
   * @param message the message to log
   */
  @SuppressWarnings("WeakerAccess")
  public void error(Throwable cause, String message) {
    // The throwable goes to Log.e as its own argument, so its stack trace is logged after the
    // message.
    Log.e(mTag, "[!!!] " + message, cause);
  }

  /**
   * Formats and writes a message to the error log.
   *
   * @param format the message template
   * @param arg0 a single template argument
   */
  @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
  public void error(String format, Object arg0) {
    error(format(format, arg0));
  }

  /**
   * Formats and writes a message to the error log.
   *
   * @param format the message template
   * @param arg0 a template argument
   * @param args additional template arguments
   */
  @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
  public void error(String format, Object arg0, Object... args) {
    error(format(format, arg0, args));
  }

  /**
   * Formats and writes a message to the error log.
   *
   * @param cause the throwable to log
   * @param format the message template
   * @param arg0 a template argument
   */
  @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
  public void error(Throwable cause, String format, Object arg0) {
    error(cause, format(format, arg0));
  }

  /**
   * Formats and writes a message to the error log.
   *
   * @param cause the throwable to log
   * @param format the message template
   * @param arg0 a template argument
   * @param args additional template arguments
   */
  @SuppressWarnings("WeakerAccess")
  public void error(Throwable cause, String format, Object arg0, Object... args) {
    error(cause, format(format, arg0, args));
  }
}
