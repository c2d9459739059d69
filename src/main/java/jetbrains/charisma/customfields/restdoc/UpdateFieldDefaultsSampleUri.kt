/*
 * Returns the fixed sample URI for updating defaults, which is the same URI used in the read
 * sample.
 */
package jetbrains.charisma.customfields.restdoc

object UpdateFieldDefaultsSampleUri : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-8/fieldDefaults?fields=canBeEmpty,emptyFieldText,isPublic,parent(id,name)"
}
