package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for the default settings of custom fields.
 */
class FieldDefaultsRestDocContainer : GapDocContainer(FieldDefaultsRestDocBuilder)
