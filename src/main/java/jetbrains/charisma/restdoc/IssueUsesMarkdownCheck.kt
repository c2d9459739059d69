/*
 * Function object with no parameters whose invoke returns true on every call.
 */
package jetbrains.charisma.restdoc

object IssueUsesMarkdownCheck : () -> Boolean {
    override fun invoke(): Boolean = true
}
