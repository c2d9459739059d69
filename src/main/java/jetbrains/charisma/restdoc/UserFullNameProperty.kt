/*
 * Reads a User's fullName and returns it as an untyped value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

object UserFullNameProperty {
    operator fun get(receiver: User): Any? {
        return receiver.fullName
    }
}
