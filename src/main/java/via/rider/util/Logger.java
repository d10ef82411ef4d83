/*
 * Wraps android.util.Log with a per-class tag. Every level method and alias ends in write, which
 * checks the shared enabled switch, appends the optional extra, and prints.
 */
package via.rider.util;

import android.util.Log;

/** Tagged logger over android.util.Log; setEnabled(false) silences all levels but error. */
public class Logger {

    /**
     * Shared by all instances and volatile, so a setEnabled call on one thread is seen by loggers
     * used on other threads.
     */
    private static volatile boolean enabled = true;
    private final String tag;

    private Logger(String tag) {
        // Cuts the tag to Android's usual 23-character limit; for example, a 30-character class
        // name keeps only its first 23 characters.
        this.tag = tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static Logger forClass(Class<?> c) {
        return new Logger(c.getSimpleName());
    }

    public static Logger getLogger(Class<?> c) {
        return forClass(c);
    }

    public static Logger create(Class<?> c) {
        return forClass(c);
    }

    public static Logger get(Class<?> c) {
        return forClass(c);
    }

    private void write(int level, String msg, Object extra) {
        // While disabled, VERBOSE, DEBUG, INFO and WARN are dropped because their constants are
        // below ERROR; errors still print.
        if (!enabled && level < Log.ERROR) {
            return;
        }
        // String.valueOf turns a null message into "null" instead of throwing.
        String text = String.valueOf(msg);
        // A Throwable adds its stack trace on a new line; any other extra is appended after a
        // space through toString.
        if (extra instanceof Throwable) {
            text += '\n' + Log.getStackTraceString((Throwable) extra);
        } else if (extra != null) {
            text += ' ' + extra.toString();
        }
        Log.println(level, tag, text);
    }

    public void debug(String msg) { write(Log.DEBUG, msg, null); }
    public void debug(String msg, Object extra) { write(Log.DEBUG, msg, extra); }
    public void d(String msg) { debug(msg); }
    public void d(String msg, Object extra) { debug(msg, extra); }
    public void debugError(String msg, Object error) { debug(msg, error); }
    public void debugWithError(String msg, Object error) { debug(msg, error); }
    public void log(String msg) { debug(msg); }
    public void log(String msg, Object extra) { debug(msg, extra); }
    public void info(String msg) { write(Log.INFO, msg, null); }
    public void info(String msg, Object extra) { write(Log.INFO, msg, extra); }
    public void warn(String msg) { write(Log.WARN, msg, null); }
    public void warn(String msg, Object extra) { write(Log.WARN, msg, extra); }
    public void warning(String msg) { warn(msg); }
    public void w(String msg) { warn(msg); }
    public void error(String msg) { write(Log.ERROR, msg, null); }
    public void error(String msg, Object extra) { write(Log.ERROR, msg, extra); }
    public void e(String msg) { error(msg); }

    public void verbose(String msg) { write(Log.VERBOSE, msg, null); }
    public void exception(String msg, Object error) { error(msg, error); }
}
