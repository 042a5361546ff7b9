package com.velrotor.reader.base.authenticate

/** The server refused the user; [message] is its explanation, empty when it gave none. */
class AuthenticationException(message: String?) : Exception(message)
