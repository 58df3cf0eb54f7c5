// Stand-in for SnappyDB (a key-value store for Android): the error of a failed or missing read.
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message) {
        super(message);
    }
}
