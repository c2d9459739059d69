/*
 * Returns the fixed sample request URI. The backslashes keep the dollar signs literal so they do
 * not start string templates.
 */
package jetbrains.charisma.customfields.restdoc

internal object FieldTypesUriSample : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/types?fields=id,presentation,isMultiValue,valueType&amp;\$skip=4&amp;\$top=3"
    }
}
