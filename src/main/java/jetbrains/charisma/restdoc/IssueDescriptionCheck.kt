/*
 * Parameterless check object whose invoke returns true unconditionally, reading no state.
 */
package jetbrains.charisma.restdoc

object IssueDescriptionCheck : () -> Boolean {
    override fun invoke(): Boolean = true
}
