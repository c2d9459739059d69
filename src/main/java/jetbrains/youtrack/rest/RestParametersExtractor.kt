/*
 * Reads servlet request parameters and turns them into typed values or persistent entities for
 * REST handlers: integers, booleans, users, user groups and issues. Most extractors extend a
 * nullable request, so a missing request or parameter gives null or an empty list. A value that
 * cannot be parsed or resolved throws a bad-request, not-found or forbidden exception instead.
 * User and group lookups try identifier forms in a fixed order: the type's own finder, then a
 * two-part database entity id, then a five-part Hub UUID.
 */
package jetbrains.youtrack.rest

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException

import jetbrains.charisma.keyword.userFieldService
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import kotlinx.dnq.session
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.isAccessible

import kotlinx.dnq.toXd

interface RestParametersExtractor {
    companion object {
        const val DEFAULT_ISSUE_ID_PARAM = "issueId"
    }

    /**
     * A present but non-numeric value, for example "12a", becomes a localized bad-request error
     * rather than an uncaught NumberFormatException.
     */
    fun HttpServletRequest?.extractInt(paramName: String): Int? {
        val param = this?.getParameter(paramName) ?: return null
        return try {
            Integer.parseInt(param)
        } catch (e: NumberFormatException) {
            throw LocalizedBadRequestException("Helpers.incorrect_number", param)
        }
    }

    fun HttpServletRequest?.extractBoolean(paramName: String): Boolean? {
        // Kotlin's toBoolean is true only for "true" in any letter case, so "yes" or "1" yield
        // false rather than an error.
        return this?.getParameter(paramName)?.toBoolean()
    }

    fun HttpServletRequest?.extractUser(paramName: String): XdUser? {
        val id = this?.getParameter(paramName) ?: return null
        return lookupUser(id)
    }

    /**
     * Every value of a repeated parameter is resolved, and a single unresolvable id fails the
     * whole call with not-found.
     */
    fun HttpServletRequest?.extractUsers(paramName: String): List<XdUser> {
        val ids = this?.getParameterValues(paramName)
        return ids?.map { id ->
            lookupUser(id)
        } ?: emptyList<XdUser>()
    }

    fun HttpServletRequest?.extractUserGroups(paramName: String): List<XdUserGroup> {
        val groups = this?.getParameterValues(paramName)
        return groups?.map { id ->
            lookupUserGroup(id)
        } ?: emptyList<XdUserGroup>()
    }

    private fun lookupUser(id: String): XdUser {
        val meUser = userFieldService.findMeFieldValue()
        // The "me" alias matches either the name of the me field value or the keyword localized in
        // the default locale, and both resolve to the logged-in user.
        if (id == meUser?.name || id == localizer.getMsgInLocale("youtrack.single_user_field_type.me", ILocalizer.DEFAULT_LOCALE)) {
            return xdLoggedInUser
        } else {
            var user: XdUser? = XdUser.findUser(id)
            // The tokens only pick a fallback after the finder fails: "12-34" gives two tokens,
            // and a UUID with four hyphens gives five.
            val tokens  = id.split('-')
            // Two tokens: a database entity id
            if (user == null && tokens.size == 2) {
                try {
                    user = transientEntityStore.session.getEntity(PersistentEntityId.toEntityId(id)).toXd()
                } catch (e: IllegalArgumentException) {
                    // A malformed entity id and a deleted entity are both reported as a plain
                    // not-found.
                    throw userNotFound(id)
                } catch (e: EntityRemovedInDatabaseException) {
                    throw userNotFound(id)
                }
            }
            // Five tokens: a Hub UUID
            if (user == null && tokens.size == 5) {
                user = hubUuidResolver.resolveUser(id)
            }
            return user ?: throw userNotFound(id)
        }
    }

    private fun userNotFound(id: String) = NotFoundException("User with id $id not found")

    private fun lookupUserGroup(id: String): XdUserGroup {
        // Same fallback chain as lookupUser, without the "me" alias.
        var group = XdUserGroup.find(id)
        val tokens = id.split('-')
        // Two tokens: a database entity id
        if (group == null && tokens.size == 2) {
            try {
                group = transientEntityStore.session.getEntity(PersistentEntityId.toEntityId(id)).toXd()
            } catch (e: IllegalArgumentException) {
                throw userGroupNotFound(id)
            } catch (e: EntityRemovedInDatabaseException) {
                throw userGroupNotFound(id)
            }
        }
        // Five tokens: a Hub UUID
        if (group == null && tokens.size == 5) {
            group = hubUuidResolver.resolveGroup(id)
        }
        return group ?: throw userGroupNotFound(id)
    }

    private fun userGroupNotFound(id: String) = NotFoundException("User group with id $id not found")

    fun HttpServletRequest?.extractIssue(paramName: String = DEFAULT_ISSUE_ID_PARAM): XdIssue? {
        return this?.getParameter(paramName)?.let { param ->
            val issue = Issue.issueFromIdOrNull(transientEntityStore, param.trim()) ?: throw issueNotFound(param)
            // An existing issue the caller cannot read yields 403 rather than 404.
            if (issue.isAccessible(Operation.READ)) {
                return@let issue
            } else {
                throw issueForbidden(param)
            }
        }
    }

    private fun issueNotFound(id: String) = NotFoundException("Issue with id $id not found")

    private fun issueForbidden(id: String) = ForbiddenException("You have no permission to read issue with id $id")

    fun HttpServletRequest.getRequestedParams(name: String): Set<String>? {
        // The receiver is non-null here, and null means the parameter is absent, as distinct from
        // an empty set; repeated values collapse into one entry.
        return this.getParameterValues(name)?.toSet()
    }
}
