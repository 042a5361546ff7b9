/*
 * A javax.inject scope annotation. Dagger keeps one instance per component for bindings marked
 * with it.
 */
package com.velrotor.reader.core.di.app

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class GenericScope
