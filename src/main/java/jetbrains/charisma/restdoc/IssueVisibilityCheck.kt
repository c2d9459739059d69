/*
 * Parameterless singleton check that returns true each time it is invoked.
 */
package jetbrains.charisma.restdoc

object IssueVisibilityCheck : () -> Boolean {
    override fun invoke(): Boolean = true
}
