/*
 * Zero-argument function object whose invoke returns the constant true every time.
 */
package jetbrains.charisma.restdoc

object IssueReporterCheck : () -> Boolean {
    override fun invoke(): Boolean = true
}
