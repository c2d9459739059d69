/*
 * Returns the constant class-name string SingleValueIssueCustomField on every invocation.
 */
package jetbrains.charisma.customfields.restdoc

internal object SingleValueClassName : () -> String {

    override fun invoke() = "SingleValueIssueCustomField"
}
