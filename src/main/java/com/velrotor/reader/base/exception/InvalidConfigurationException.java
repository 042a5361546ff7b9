package com.velrotor.reader.base.exception;

/** The app config lacks a value a feature needs. */
public class InvalidConfigurationException extends RuntimeException {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
