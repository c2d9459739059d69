/*
 * Supplies a constant description for the update sample, taking no arguments.
 */
package jetbrains.charisma.customfields.restdoc

object UpdateSampleDescription : () -> String {
    override fun invoke(): String = "Let's add a group of users to the specific set if users, and change the name of this set to 'Heroes'."
}
