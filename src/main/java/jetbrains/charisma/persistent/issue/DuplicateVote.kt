/*
 * REST-exposed pairing of a user and an issue, whose id is taken from the user's id and whose
 * access check always succeeds.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class DuplicateVote(open val user: User? = null, open val issue: Issue? = null) : Entity() {

    override val id: String get() {
        return user?.id ?: ""
    }

    override fun canAccess(): Boolean {
        return true
    }
}
