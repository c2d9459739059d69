package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Open class; the whole watch folder documentation comes from watchFolderRestDocSetup.
 */
open class WatchFolderRestDoc : GapDocContainer(watchFolderRestDocSetup)
