/*
 * Custom Dagger scope annotation, kept at runtime; declares no bindings of its own.
 */
package com.velrotor.reader.audio.universe.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AudioScope
