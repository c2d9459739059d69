// Stands in for the auth library's authorization-request parameters and their values.
package com.intellij.hub.auth.request

import java.util.Locale

object AuthRequestParameter {
    const val CLIENT_ID = "client_id"
    const val REDIRECT_URI = "redirect_uri"
    const val STATE = "state"
    const val NONCE = "nonce"
    const val CODE_CHALLENGE = "code_challenge"
    const val REQUEST = "request"
    const val REQUEST_URI = "request_uri"
    const val MESSAGE = "message"
    const val MESSAGES_TOKEN = "messages_token"

    private inline fun <reified E : Enum<E>> parse(value: String?, default: E): E =
            if (value.isNullOrEmpty()) default else enumValueOf(value.uppercase(Locale.ROOT))

    /**
     * `access_type`: offline access also issues a refresh token.
     */
    enum class AccessType {
        ONLINE, OFFLINE;

        companion object {
            fun fromString(value: String?): AccessType = parse(value, ONLINE)
        }
    }

    /**
     * `auth_mode`: how the sign-in page is reached.
     */
    enum class AuthMode {
        DEFAULT, BYPASS_TO_LOGIN;

        companion object {
            fun fromString(value: String?): AuthMode = parse(value, DEFAULT)
        }
    }

    /**
     * `request_credentials`: whether and how the user is asked to sign in.
     */
    enum class RequestCredentials {
        DEFAULT, SKIP, SILENT, SILENT_LOGOUT, REQUIRED;

        companion object {
            fun fromString(value: String?): RequestCredentials = parse(value, DEFAULT)
        }
    }
}
