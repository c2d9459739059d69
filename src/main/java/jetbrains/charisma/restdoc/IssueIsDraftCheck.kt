/*
 * Check object with no inputs whose invoke returns true in every case.
 */
package jetbrains.charisma.restdoc

object IssueIsDraftCheck : () -> Boolean {
    override fun invoke(): Boolean = true
}
