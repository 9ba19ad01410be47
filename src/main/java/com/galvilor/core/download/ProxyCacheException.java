/*
 * Checked exception that carries only a message, for failures in the download code.
 */
package com.galvilor.core.download;

public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }
}
