package com.velrotor.reader.base.authenticate

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/** The sign-in service: credentials go as form fields, the answer is JSON ({"error","message",...} on refusal). */
interface AuthenticateApi {
    @FormUrlEncoded
    @POST
    fun post(@Url url: String, @FieldMap fields: Map<String, String>): Call<ResponseBody>
}
