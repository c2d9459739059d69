/*
 * Holds a callable reference to the teamForProject member of UserGroup, not its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

val TeamForProjectProperty = UserGroup::teamForProject
