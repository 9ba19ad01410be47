/*
 * Log thresholds as Android Log priorities, compared against message priority.
 */
package com.galvilor.core.utils;

import android.util.Log;

public enum LogLevel {
    DEBUG(Log.DEBUG), WARN(Log.WARN);

    public final int value;

    LogLevel(int value) {
        this.value = value;
    }
}
