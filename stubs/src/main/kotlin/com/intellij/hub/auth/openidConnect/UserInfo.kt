// Stands in for the auth library's OpenID Connect user info (standard claims).
package com.intellij.hub.auth.openidConnect

import java.net.URI

class UserInfo(
        val sub: String,
        val name: String? = null,
        val preferredUsername: String? = null,
        val profile: URI? = null,
        val picture: URI? = null,
        val email: String? = null,
        val emailVerified: Boolean? = null
) {
    val claims: Map<String, Any?>
        get() = jsonMap(
                "sub" to sub,
                "name" to name,
                "preferred_username" to preferredUsername,
                "profile" to profile?.toString(),
                "picture" to picture?.toString(),
                "email" to email,
                "email_verified" to emailVerified)

    fun toJsonString(): String = jsonOf(*claims.toList().toTypedArray())
}
