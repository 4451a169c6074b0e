/*
 * Unchecked exception that pairs a message with an integer status code, read back through
 * getStatusCode.
 */
package com.fenvetra.edge.services.common.rest.client.exception;

public class RestException extends RuntimeException {

    private final int statusCode;

    public RestException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
