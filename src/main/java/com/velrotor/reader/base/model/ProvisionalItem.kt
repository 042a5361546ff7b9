/*
 * Lets code write ProvisionalItem for the nested ProvisionalKt.ProvisionalItem class.
 */
package com.velrotor.reader.base.model

typealias ProvisionalItem = ProvisionalKt.ProvisionalItem
