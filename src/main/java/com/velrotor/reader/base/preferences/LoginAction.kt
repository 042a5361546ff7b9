/*
 * Groups string constants used as keys; because they are const vals, their values are inlined at
 * compile time into the code that uses them.
 */
package com.velrotor.reader.base.preferences

object LoginAction {
    const val USER_ID = "user_id"
    const val USER_ID_TYPE = "user_id_type"
    const val USER_ALTERNATIVE_INPUT = "user_alternative_input"
    const val USER_SUBSCRIPTION_NUMBER = "user_subscription_number"
    const val USER_PASSWORD = "user_password"
    const val USER_VOUCHER = "user_voucher"
    const val USER_EMAIL = "user_email"
    const val USER_ID_DATA = "user_id_data"
    /**
     * Every value in this object differs from the others; this one alone ends in an underscore.
     */
    const val USER_DATA_CUSTOM = "user_data_custom_"
    const val USER_CREDENTIALS_USED = "user_credentials_used"
    const val USER_DISPLAY_NAME = "user_display_name"
    const val ERROR_LOGIN_KEY = "error_login_key"
    const val USER_ADVERTISING_ID = "user_advertising_id"
    const val USER_CREDENTIALS_FROM_SMART_LOCK = "user_credentials_from_smart_lock"
    const val USER_PREFERENCES = "user_preferences"
    const val AUTO_DOWNLOAD_FINISHED_MESSAGE = "auto_download_finished_message"
}
