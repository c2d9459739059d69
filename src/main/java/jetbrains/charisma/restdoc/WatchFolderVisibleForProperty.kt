/*
 * Exposes a reference to WatchFolder's visibleFor property as a top-level value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.WatchFolder

val watchFolderVisibleForProperty = WatchFolder::visibleFor
