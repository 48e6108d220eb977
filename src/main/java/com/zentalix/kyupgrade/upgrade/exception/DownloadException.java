/*
 * Exception type for download failures; the no-argument form carries an empty message.
 */
package com.zentalix.kyupgrade.upgrade.exception;

public class DownloadException extends Exception {
    public DownloadException() {
        super("");
    }

    public DownloadException(String str) {
        super(str);
    }
}
