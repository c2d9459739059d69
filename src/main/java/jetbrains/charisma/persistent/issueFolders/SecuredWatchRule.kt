package jetbrains.charisma.persistent.issueFolders

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * A watch rule of a user: whoever may read or update the user's profile may read or update it.
 */
interface SecuredWatchRule {
    val user: XdUser?
}
