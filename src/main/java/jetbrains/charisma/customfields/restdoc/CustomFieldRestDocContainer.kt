package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for custom fields and their resource.
 */
class CustomFieldRestDocContainer : GapDocContainer(CustomFieldRestDoc().doc)
