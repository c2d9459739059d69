/*
 * A flag function that takes no input and always returns true.
 */
package jetbrains.charisma.restdoc

import kotlin.jvm.functions.Function0

object UserRestDocFullNameFlagOne : Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
