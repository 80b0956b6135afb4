// Stand-in for the company library com.colossus.common: a checked exception type of its I/O helpers.
package com.colossus.common.exception;

public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
