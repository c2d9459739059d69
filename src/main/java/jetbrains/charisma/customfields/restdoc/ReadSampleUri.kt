/*
 * Constant sample URI for reading one custom field. Its fields query parameter lists the
 * attributes requested, including nested fieldType parts.
 */
package jetbrains.charisma.customfields.restdoc

object ReadSampleUri : Function0<String> {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-8?fields=id,name,fieldType(presentation,id),isUpdateable,isAutoAttached,isDisplayedInIssueList"
    }
}
