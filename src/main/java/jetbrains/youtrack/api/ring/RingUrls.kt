package jetbrains.youtrack.api.ring

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Addresses of the Hub's pages and avatars.
 */
interface RingUrls {
    val hubUrl: String

    /**
     * The avatar drawn for a name, relative to the server.
     */
    fun getDefaultAvatarUrl(name: String): String

    fun getAbsoluteDefaultAvatarUrl(name: String): String

    fun getHubUserAvatarUrl(user: XdUser): String

    fun getAbsoluteHubUserAvatarUrl(user: XdUser): String
}
