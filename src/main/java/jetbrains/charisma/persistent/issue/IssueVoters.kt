/*
 * Exposes an issue's voting state as a REST resource: whether the current user has voted, the
 * issue's own voters, and voters taken over from its duplicates. Each value is read from the
 * wrapped issue in xdEntity. A write comes in through updateFrom, which checks voting permission
 * and then sets hasVote, whose setter adds or removes the vote. Both voter lists pass through
 * viewVotersFilter, and the whole resource needs READ access to the issue.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.asIssue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.persistent.addVote
import jetbrains.youtrack.persistent.canUnvote
import jetbrains.youtrack.persistent.canVote
import jetbrains.youtrack.persistent.hasVote
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.removeVote
import jetbrains.youtrack.persistent.voters
import jetbrains.youtrack.persistent.security.loggedInUserPerRequestSecurityCache
import jetbrains.youtrack.service.issueDuplicateService
import kotlinx.dnq.query.toList
import kotlin.reflect.KProperty

@RestPublic
class IssueVoters : DatabaseEntity() {

    companion object {
        // Voter lists are only visible to users allowed to view voters of the issue
        val viewVotersFilter: (IssueVoters, Any?) -> Boolean = { parent, _ ->
            parent.xdEntity.isAccessible(Operation.VIEW_VOTERS)
        }
    }

    override val xdEntity: XdIssue by entityDelegate<XdIssue>()
    /**
     * The getter asks the issue whether the current user has voted; the setter adds or removes
     * that vote without checking permissions, as the checks live in updateFrom.
     */
    var hasVote: Boolean by delegate {
        object : PropertyDelegate<IssueVoters, Boolean>() {
            override fun getValue(thisRef: IssueVoters, property: KProperty<*>): Boolean = thisRef.xdEntity.hasVote()

            override fun setValue(thisRef: IssueVoters, property: KProperty<*>, value: Boolean) {
                if (value) {
                    thisRef.xdEntity.addVote()
                } else {
                    thisRef.xdEntity.removeVote()
                }
            }
        }
    }
    /**
     * Each voter's entity is wrapped as a REST User.
     */
    val original: List<User> by readOnlyDelegate { xdEntity.voters.toList().map { XodusDatabase.wrap(User::class.java, it.entity) } }.filter(viewVotersFilter)
    /**
     * Each map entry becomes one DuplicateVote: the key is the voter and the value is the
     * duplicate issue that carried the vote.
     */
    val duplicate: List<DuplicateVote> by readOnlyDelegate { issueDuplicateService.findVotersForDuplicates(xdEntity).map { DuplicateVote(XodusDatabase.wrap(User::class.java, it.key.entity), it.value.asIssue) } }.filter(viewVotersFilter)

    /**
     * Reading requires READ permission on the issue, checked through the per-request cache of the
     * logged-in user.
     */
    override fun canAccess(): Boolean = loggedInUserPerRequestSecurityCache.isAccessible(xdEntity, Operation.READ)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        if (that.provides(IssueVoters::hasVote)) {
            val newHasVote = (that as IssueVoters).hasVote
            if (newHasVote) {
                // The permission check runs only when the state would change, so asking for true
                // when already voted never throws.
                if (!hasVote && !xdEntity.canVote()) {
                    throw LocalizedBadRequestException("IssueVoters.you_cant_vote_for_this_issue")
                }
                hasVote = true
            } else {
                if (hasVote && !xdEntity.canUnvote()) {
                    throw LocalizedBadRequestException("IssueVoters.you_cant_unvote_this_issue")
                }
                hasVote = false
            }
        }
    }
}
