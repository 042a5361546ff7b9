package com.velrotor.reader.base.network

/** Which side of an anchor date a page of issues comes from. */
sealed class ApiDateDirections(val direction: String) {
    object FUTURE : ApiDateDirections("future")
    object PAST : ApiDateDirections("past")
}
