package com.ibm.tscc.rtss.spif.exception;

/**
 * A service command that could not be run.
 */
public class ServiceCommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
