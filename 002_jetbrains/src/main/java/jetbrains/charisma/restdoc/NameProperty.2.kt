package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

/**
 * Unbound reference to UserGroup.name; the caller must supply the group instance.
 */
val NameProperty = UserGroup::name
