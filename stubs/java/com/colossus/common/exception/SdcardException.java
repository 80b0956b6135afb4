// Stand-in for the company library com.colossus.common: a checked exception type of its I/O helpers.
package com.colossus.common.exception;

public class SdcardException extends Exception {

    public SdcardException(String message) {
        super(message);
    }
}
