package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Constant description; the builder argument never affects the returned text.
 */
private val SimpleFieldDoc = { gd: GapDocStringBuilder -> "Represents the field of simple type in the issue." }
