/*
 * Object implementing () -> Boolean; each invocation returns true without consulting anything.
 */
package jetbrains.charisma.restdoc

object IssueUpdaterOtherCheck : () -> Boolean {
    override fun invoke(): Boolean = true
}
