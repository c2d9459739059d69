/*
 * Singleton check whose invoke takes no arguments and always answers true.
 */
package jetbrains.charisma.restdoc

object IssueUpdaterCheck : () -> Boolean {
    override fun invoke(): Boolean = true
}
