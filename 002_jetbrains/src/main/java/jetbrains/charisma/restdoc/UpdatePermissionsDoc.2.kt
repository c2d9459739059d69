package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * This text is passed to permissions(), apart from the method description.
 */
internal val updatePermissionsDoc: GapDocStringBuilder.() -> String = { "Requires Low-level Admin Write permission." }
