/*
 * Holds a callable reference to the usersCount member of UserGroup, not its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

val UsersCountProperty = UserGroup::usersCount
