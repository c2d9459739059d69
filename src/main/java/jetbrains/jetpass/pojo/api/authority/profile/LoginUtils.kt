package jetbrains.jetpass.pojo.api.authority.profile

import java.util.UUID

/**
 * What a login may hold: no white space and none of the characters that delimit logins in
 * queries, mentions and URLs.
 */
object LoginUtils {
    private val INVALID_CHARS = Regex("[\\s/\\\\?#{},\"'<>]")
    private val COUNTER_SUFFIX = Regex("_\\d+$")

    fun isValidLogin(login: String?): Boolean = !login.isNullOrEmpty() && !INVALID_CHARS.containsMatchIn(login)

    /**
     * The login with each invalid character replaced by '_', or null when nothing usable is left.
     */
    fun fix(login: String?): String? = login?.trim()?.replace(INVALID_CHARS, "_")?.takeIf { it.any { c -> c != '_' } }

    /**
     * The login with the counter [n] as its suffix, replacing a counter it already has: "bob" and
     * "bob_1" both give "bob_2" for 2.
     */
    fun increment(login: String, n: Int): String = "${login.replace(COUNTER_SUFFIX, "")}_$n"

    /**
     * A new login made from [login] that is, with near certainty, held by no one.
     */
    fun generate(login: String): String = "${fix(login) ?: "user"}_${UUID.randomUUID().toString().substring(0, 8)}"
}
