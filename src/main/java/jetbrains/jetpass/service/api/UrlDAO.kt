/*
 * Builds a group's page address from the frontend base URL by appending "groups" and then the
 * group's id as further path segments, so a base ending in /hub gives /hub/groups/<id>.
 */
package jetbrains.jetpass.service.api

import javax.ws.rs.core.UriBuilder
import jetbrains.jetpass.api.authority.UserGroup
import jetbrains.jetpass.spring.bean
import org.springframework.stereotype.Component

/**
 * The addresses of items' pages on the sign-in server.
 */
@Component("urlDAO")
class UrlDAO {
    private val urlProvider: FrontendURLProvider by bean()

    fun getUserGroupUrl(group: UserGroup): String =
            UriBuilder.fromUri(urlProvider.absoluteFrontEndURL.toURI()).path("groups").path(group.id).build().toString()
}
