/*
 * Exposes a reference to WatchFolder's updateableBy property as a top-level value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.WatchFolder

val watchFolderUpdateableByProperty = WatchFolder::updateableBy
