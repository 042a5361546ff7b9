/*
 * Wraps an AppCompatActivity; getInstance builds a new wrapper on each call rather than sharing
 * one.
 */
package com.velrotor.reader.utilities;

import androidx.appcompat.app.AppCompatActivity;

public class LUtils {

    protected AppCompatActivity mActivity;

    private LUtils(AppCompatActivity activity) {
        this.mActivity = activity;
    }

    public static LUtils getInstance(AppCompatActivity activity) {
        return new LUtils(activity);
    }

}
