package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Doc container for users, built entirely from userRestDocBlock with no other arguments.
 */
class UserRestDoc(): GapDocContainer(userRestDocBlock)
