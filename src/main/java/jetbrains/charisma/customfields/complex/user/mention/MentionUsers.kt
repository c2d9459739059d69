/*
 * Request and response body for the mention endpoint: issues or containers come in, and the
 * suggested users go out.
 */
package jetbrains.charisma.customfields.complex.user.mention

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class MentionUsers : SingletonEntity() {
    open val issues by nullableDelegate<List<Issue>>()
    open val containers by nullableDelegate<List<DatabaseEntity>>()
    open var users by delegate<Collection<User>>()

    /**
     * Access is granted to every caller.
     */
    override fun canAccess() = true
}
