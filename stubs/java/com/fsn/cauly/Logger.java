// Stand-in for the Cauly ad SDK (com.fsn.cauly), which is not served: only the members the app calls.
// No ad service exists here, so every request ends in the listener's failure callback.
package com.fsn.cauly;

public class Logger {
    public enum LogLevel { Debug, Info, Warn, Error, None }

    static LogLevel level = LogLevel.None;

    public static void setLogLevel(LogLevel logLevel) { level = logLevel; }

    static void log(String message) {
        if (level != LogLevel.None) android.util.Log.d("Cauly", message);
    }
}
