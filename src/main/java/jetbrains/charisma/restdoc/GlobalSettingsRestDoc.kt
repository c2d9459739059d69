package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Open container whose content comes entirely from GlobalSettingsDocBuilder.
 */
open class GlobalSettingsRestDoc : GapDocContainer(GlobalSettingsDocBuilder)
