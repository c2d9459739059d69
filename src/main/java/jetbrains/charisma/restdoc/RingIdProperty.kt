/*
 * Holds a callable reference to the ringId member of UserGroup, not its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

val RingIdProperty = UserGroup::ringId
