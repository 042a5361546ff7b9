package com.velrotor.reader.audio.universe.overview

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/** The date format of a podcast episode, e.g. "17.12.2026". */
fun getFormatterPattern(): DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
