/*
 * Singleton of type () -> Boolean whose invoke returns true regardless of context.
 */
package jetbrains.charisma.restdoc

object IssueWikifiedDescriptionCheck : () -> Boolean {
    override fun invoke(): Boolean = true
}
