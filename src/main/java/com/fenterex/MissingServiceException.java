/*
 * Unchecked, so providers can pass it to onError without declaring it.
 */
package com.fenterex;

/**
 * The id service is missing or gave no id.
 */
public class MissingServiceException extends RuntimeException {
    public MissingServiceException(String message) {
        super(message);
    }
}
