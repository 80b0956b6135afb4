/*
 * Checked exception that carries a message reporting a layout failure.
 */
package com.welvodor.breader.bookview.view.bookView.parser.exception;

/**
 * 排版异常
 */
public class ComposeException extends Exception {

    public ComposeException(String message) {
        super(message);
    }
}
