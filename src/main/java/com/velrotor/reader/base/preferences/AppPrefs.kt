package com.velrotor.reader.base.preferences

/**
 * Changing any of these key strings leaves values already stored under the old string unread.
 */
const val PROPERTY_REG_ID = "registration_id"
const val TRACKING_ENABLED = "com.velrotor.reader.google_analytics_enabled"
const val NO_CACHE_KEY = "no_cache_key"
private const val HAVE_SEEN_GDPR_DIALOG = "user_have_seen_gdpr_dialog"
private const val GDPR_TERMS_TEXT = "gdpr_terms_text"
private const val ANDROID_13_RUNTIME_NOTIFICATION_PERMISSION_SHOWN = "android_13_runtime_notification_permission_shown"
private const val SPREAD_LANDSCAPE_SINGLE_PAGE = "spread_landscape_single_page"
private const val SPREAD_AMOUNT_OF_ARROW_BLIKNS = "spread_amount_of_arrow_blinks"
