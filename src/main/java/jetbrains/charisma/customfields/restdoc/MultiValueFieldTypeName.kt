/*
 * No-argument function that always returns the constant type name MultiValueIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

internal object MultiValueFieldTypeName : () -> String {
    override fun invoke(): String = "MultiValueIssueCustomField"
}
