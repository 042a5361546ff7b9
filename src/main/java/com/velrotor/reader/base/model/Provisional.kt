package com.velrotor.reader.base.model

/** The older provisional type, superseded by [ProvisionalKt.ProvisionalItem]; only named as a type argument. */
abstract class Provisional
