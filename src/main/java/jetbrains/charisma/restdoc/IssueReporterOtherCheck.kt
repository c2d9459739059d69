/*
 * Singleton implementing () -> Boolean whose invoke simply returns true, taking no inputs.
 */
package jetbrains.charisma.restdoc

object IssueReporterOtherCheck : () -> Boolean {
    override fun invoke(): Boolean = true
}
