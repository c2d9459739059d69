/*
 * Constant sample URI for updating a custom field. Its fields parameter lists the attributes
 * requested, including nested fieldDefaults and bundle parts.
 */
package jetbrains.charisma.customfields.restdoc

object UpdateUri : Function0<String> {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-5?fields=id,name,fieldType(id),fieldDefaults(canBeEmpty,emptyFieldText,bundle(id,name)),isDisplayedInIssueList,isPublic,isAutoAttached"
    }
}
