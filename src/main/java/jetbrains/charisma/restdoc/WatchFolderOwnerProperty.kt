/*
 * Exposes a reference to WatchFolder's owner property as a top-level value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.WatchFolder

val watchFolderOwnerProperty = WatchFolder::owner
