/*
 * Deletes every user outside the "jetbrains-team" group, apart from the guest account, when the
 * configuration parameter "jetbrains.youtrack.jobs.dropUsers" is true. Deletion runs in passes of
 * shrinking batch size, each batch in its own transaction, so the users a large failing batch left
 * behind are retried in smaller groups.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.size
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringDropJobsUsers : XdRefactoring() {
    companion object : KLogging()

    /**
     * Returns false, so every query and delete below opens its own transactional block.
     */
    override fun requireTnx() = false

    override fun shouldApply(): Boolean {
        return ConfigurationParameter.getParameter("jetbrains.youtrack.jobs.dropUsers").toBoolean()
    }

    override fun apply() {
        // Each pass recomputes the user query, so a later, smaller pass only sees users that
        // earlier passes failed to delete.
        dropUsersInBatches(1000)
        dropUsersInBatches(100)
        dropUsersInBatches(50)
        dropUsersInBatches(15)
        dropUsersInBatches(5)
        dropUsersInBatches(1)
    }

    private fun dropUsersInBatches(chunkSize: Int) {
        logger.info("Removing users in batches of $chunkSize")
        val usersToRemove = getUsersToRemove()
        // The total is taken once, so the loop runs ceil(total / chunkSize) times; for example,
        // 2500 users with a chunk of 1000 give three iterations.
        val queryTotalSize = transactional { usersToRemove.size() }
        var processedCount = 0
        var failedCount = 0
        while (processedCount < queryTotalSize) {
            try {
                transactional {
                    // Deleted users drop out of the query, so skipping only failedCount rows
                    // passes over just the batches that threw. If the first batch of 1000 fails,
                    // the next one reads rows 1000 to 1999.
                    usersToRemove.drop(failedCount).take(chunkSize).toList().forEach { it.delete() }
                }
            } catch (e: Exception) {
                failedCount += chunkSize
            }
            processedCount += chunkSize
            // Logs once every 25 batches.
            if (processedCount % (chunkSize * 25) == 0) {
                logger.info("${processedCount - failedCount} users removed")
            }
        }

        logger.info("Batch user removal completed")
    }

    private fun getUsersToRemove(): XdQuery<XdUser> {
        return transactional {
            val group = XdUserGroup.find("jetbrains-team") ?: error("No jetbrains-team group found")

            XdUser.allUsers.exclude(group.users).exclude(security.guest)
        }
    }
}
