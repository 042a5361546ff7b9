/*
 * Close helpers that accept null. closeResponse releases an OkHttp response, and closeQuietly
 * swallows any IOException from close, so cleanup code does not have to handle it.
 */
package com.velrotor.reader.base.utils;

import java.io.Closeable;
import java.io.IOException;

import okhttp3.Response;

public final class Utils {

    private Utils() {
    }

    public static void closeResponse(Response response) {
        if (response != null) {
            response.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
