/*
 * Returns the fixed example URI for the create sample, which asks for id, name and the
 * presentation and id of fieldType.
 */
package jetbrains.charisma.customfields.restdoc

internal object CreateCustomFieldUri : Function0<String> {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields?fields=id,name,fieldType(presentation,id)"
}
