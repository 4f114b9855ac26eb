package at.renvevik.remote.rest

import at.renvevik.data.error.exceptions.Exceptions
import at.renvevik.remote.dto.ErrorResponseDTO
import okhttp3.Interceptor
import okhttp3.Response

internal class ErrorHandlingInterceptor(private val restBuilder: RestBuilder) : Interceptor {

    /*
    Checks whether or not the response is ok (as in 2xx).
    If it is not ok, the error body is parsed and a NetworkRequestException
    is thrown. A missing response body leads to a NoResponseContentException.
    */
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(
            chain.request().newBuilder().build()
        )

        // Any non-2xx status becomes NetworkRequestException; errorMessage stays null when the
        // error body cannot be parsed.
        if (!response.isSuccessful) {

            //parse the error body
            val parsedMessage = restBuilder.parseServerErrorResponse(response)

            val errorResponse = ErrorResponseDTO(
                status = response.code,
                message = parsedMessage?.message
            )
            throw Exceptions.NetworkRequestException(errorResponse)
        }

        // A successful response without a body is rejected rather than passed on.
        if (response.body == null)
            throw Exceptions.NoResponseContentException()
        return response
    }

}
