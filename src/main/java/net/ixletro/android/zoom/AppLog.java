/*
 * Static logging front end over android.util.Log. Every line is tagged with the app name, and
 * formatMessage prefixes it with a timestamp and a module. Debug output is gated by
 * loggingEnabled, which init and loadPreferences fill from preferences and setLoggingEnabled can
 * override. logException and logThrowable write one summary line, then up to six frames of the
 * innermost cause, through the same level methods. Until init runs, messages go out under an empty
 * tag.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Logging helper. Only debug output depends on the pk_le preference; warnings and errors are
 * always written.
 */
public class AppLog {

    /**
     * Set by init, so later init calls do not reread the tag or the preferences.
     */
    private static boolean initialized = false;
    /**
     * Until init runs, the tag is empty and debug output is off.
     */
    private static String tag = "";
    /**
     * Written under the class lock by init, loadPreferences and setLoggingEnabled, but read
     * without it by debug.
     */
    private static boolean loggingEnabled = false;

    /**
     * Builds "<time>#<module>: <level><message>". The level strings carry their own trailing
     * space, and debug uses an empty level.
     */
    private static String formatMessage(String prefix, String level, String message) {
        // Example: with module "Edit", level "error: " and message "x", the result is the current
        // time followed by "#Edit: error: x".
        return CalendarFormatter.formatTimeWithSeconds( CalendarFormatter.now() ) + "#" + prefix + ": " + level + message;
    }

    /**
     * Runs only once: the tag comes from app_name and the enabled flag from preferences. Later
     * preference changes need loadPreferences.
     */
    public synchronized static void init(Context context) {
        if ( ! isInitialized() ) {

            tag = context.getString(R.string.app_name);

            loadPreferences( Prefs.getPrefs( context ) );

            initialized = true;
        }
    }

    public synchronized static void loadPreferences( SharedPreferences prefs ) {
        // A missing pk_le key counts as disabled.
        loggingEnabled = prefs.getBoolean( "pk_le", false );
    }

    // level: 0 debug, 1 warning, anything else error
    private static void logStackTrace( String module, int level, Throwable e ) {
        // At most this many frames are written per trace.
        final int MAX_STACK_SIZE = 6;

        Throwable cause = e.getCause();
        // With a cause present, only a "Caused by" line is written, then the method recurses.
        // Frames are therefore printed only for the innermost cause.
        if ( cause == null ) {
            StackTraceElement[] elements = e.getStackTrace();
            // Both bounds are checked, so a trace shorter than six frames prints in full and an
            // empty trace prints nothing.
            for ( int i = 0; i < elements.length && i < MAX_STACK_SIZE; i++ ) {
                String text = elements[i].toString();
                switch ( level ) {
                    case 0:
                        // Frame lines carry an empty module, so only the summary line names the
                        // module.
                        debug("", text);
                        break;
                    case 1:
                        warn("", text);
                        break;
                    default:
                        error("", text);
                        break;
                }
            }
        }
        else {
            switch ( level ) {
                case 0:
                    debug( "", "Caused by" );
                    break;
                case 1:
                    warn( "", "Caused by" );
                    break;
                default:
                    error( "", "Caused by" );
                    break;
            }
            // Each call moves one link down the cause chain and writes one Caused by line per
            // link.
            logStackTrace( module, level, cause );
        }
    }

    public static void debug(String module, String message) {
        // When disabled, the message is not formatted at all.
        if ( loggingEnabled ) {
            final String levelString = "";
            Log.d(tag, formatMessage( module, levelString, message ));
        }
    }

    /**
     * Logged at warning level, level 1.
     */
    public static void logException( String module, String message, Exception e ) {
        warn(module, message + ": " + e.toString());
        logStackTrace( module, 1, e );
    }

    /**
     * Logged at error level; any level other than 0 or 1 counts as error.
     */
    public static void logThrowable( String module, String message, Throwable t ) {
        error(module, message + ": " + t.toString());
        logStackTrace( module, 2, t );
    }

    /**
     * The warn flag does not change the output.
     */
    public static void logWarning(String module, String message, boolean warn) {
        final String levelString = "warning: ";
        // Written whatever loggingEnabled holds.
        Log.w(tag, formatMessage( module, levelString, message ));
    }

    public synchronized static void setLoggingEnabled( boolean on ) {
        loggingEnabled = on;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void error(String module, String message) {
        final String levelString = "error: ";
        // Written whatever loggingEnabled holds.
        Log.e(tag, formatMessage( module, levelString, message ));
    }

    public static void warn(String module, String message) {
        logWarning(module, message, true);
    }

}
