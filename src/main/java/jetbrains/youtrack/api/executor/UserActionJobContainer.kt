package jetbrains.youtrack.api.executor

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity

/**
 * Long changes that a user's action starts (removing a field from every issue, converting values,
 * deleting a project) run here in the background, one after another.
 */
interface UserActionJobContainer {
    /**
     * Queues [job] to run in a transaction on behalf of [user], once the current transaction has been
     * saved: the job changes what the caller's transaction may still write. A queued job of the same
     * name on the same [entities] is dropped in favour of this one.
     */
    fun submitOrReplaceSilentJob(user: XdUser, name: String, entities: Array<out XdEntity>, job: () -> Unit)

    /**
     * As [submitOrReplaceSilentJob]: the job sees the current transaction's changes.
     */
    fun submitOrReplaceTransactionalSafeSilentJob(user: XdUser, name: String, vararg entities: XdEntity, job: () -> Unit)

    /**
     * Queues [job] as it is (it opens its own transactions), unless a job of that name is still
     * queued or running.
     */
    fun submitJobIfAbsent(name: String, job: () -> Unit)

    /**
     * Whether a job on [entity] is queued or running.
     */
    fun hasUnfinishedJobs(entity: XdEntity): Boolean
}

fun UserActionJobContainer.submitOrReplaceSilentJob(user: XdUser, name: String, vararg entities: XdEntity, job: () -> Unit) =
        submitOrReplaceSilentJob(user, name, entities, job)
