/*
 * Reads a User's jabberAccountName and returns it as an untyped value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

object UserJabberAccountNameProperty {
    operator fun get(receiver: User): Any? {
        return receiver.jabberAccountName
    }
}
