package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for the types of custom fields.
 */
class FieldTypeRestDocContainer : GapDocContainer(FieldTypeDocBlock)
