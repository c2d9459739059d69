/*
 * Link node for a user, titled with the user's full name, whose href points to that user's profile
 * page. Visibility is checked against the logged-in user once per instance through lazy values.
 * The destination is absolute or relative depending on the processing context.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.getXdLoggedInUserOrNull
import jetbrains.youtrack.markup.markdownProcessingContext

class UserLink(entity: XdUser) : ParametrizedEntityLink<XdUser>(entity) {
    private val navigableLazy = lazy {
        val currentUser = getXdLoggedInUserOrNull()
        // With no logged-in user this yields false; the linked user always passes on their own
        // link.
        currentUser?.hasPermission(Permission.READ_USER) == true || currentUser == entity
    }
    private val accessibleLazy = lazy {
        val currentUser = getXdLoggedInUserOrNull()
        currentUser?.hasPermission(Permission.READ_USER_BASIC) == true || currentUser == entity
    }

    init {
        title = entity.fullName
    }

    override val navigable: Boolean
        get() = navigableLazy.value
    override val accessible: Boolean
        get() = accessibleLazy.value

    override fun getDestination(): String {
        val absoluteUrls = markdownProcessingContext.absoluteUrls
        return if (absoluteUrls) userProfileService.getAbsoluteProfileUrl(entity) else userProfileService.getRelativeProfileUrl(entity)
    }

    override val attributesMap: Map<String, String>
        get() = mapOf(
                "href" to destination,
                "title" to title,
                "data-user-id" to entity.entityId.toString(),
                "data-md-type" to "user-id:" + entity.login
        )
}
