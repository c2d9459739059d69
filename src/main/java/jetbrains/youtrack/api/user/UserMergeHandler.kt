package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Moves what belongs to a user to another one when users are merged or a user is deleted; handlers
 * run in the order of their priorities.
 */
interface UserMergeHandler {
    val priority: Int

    /**
     * [from] is merged into [into].
     */
    fun userMerged(from: XdUser, into: XdUser)

    /**
     * [deleted] is being deleted; [successor] takes over what must not be lost.
     */
    fun userDeleted(deleted: XdUser, successor: XdUser)
}
