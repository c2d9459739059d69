/*
 * Returns the example get-all URI, in which the backslash escapes the dollar sign so the string
 * holds a literal $top=3 parameter.
 */
package jetbrains.charisma.customfields.restdoc

internal object GetAllCustomFieldsUri : Function0<String> {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields?fields=id,name,fieldType(presentation,id)&amp;\$top=3"
}
