/*
 * Holds a callable reference to the icon member of UserGroup, not its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

val IconProperty = UserGroup::icon
