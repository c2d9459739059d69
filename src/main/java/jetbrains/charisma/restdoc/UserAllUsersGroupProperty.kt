/*
 * Reads the allUsersGroup value of a UserGroup and returns it untyped.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

object UserAllUsersGroupProperty {
    operator fun get(receiver: UserGroup): Any? {
        return receiver.allUsersGroup
    }
}
