/*
 * Declares draft removal, either directly or asynchronously for one user.
 */
package jetbrains.charisma.persistent.draft

import jetbrains.youtrack.core.persistent.user.XdUser

interface DraftRemover {
    fun removeDrafts()
    fun removeDraftsAsync(user: XdUser)
}
