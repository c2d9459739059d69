package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for the fields that filters use.
 */
class FilterFieldRestDocContainer : GapDocContainer(FilterFieldRestDocEntities)
