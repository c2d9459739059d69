package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for the settings of custom fields in projects.
 */
class ProjectFieldRestDocContainer : GapDocContainer(ProjectFieldRestDocBuilder)
