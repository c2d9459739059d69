package jetbrains.charisma.watchfolder

import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.persistent.XdSavedQuery

/**
 * Lets every user read the saved search.
 */
fun XdSavedQuery.shareWithAll() {
    permittedReadUserGroups.add(xdAllUsersGroup)
}

/**
 * Shares the saved search with nobody: only its owner reads and updates it.
 */
fun XdSavedQuery.restrictAccess() {
    permittedReadUsers.clear()
    permittedReadUserGroups.clear()
    permittedUpdateUsers.clear()
    permittedUpdateUserGroups.clear()
}
