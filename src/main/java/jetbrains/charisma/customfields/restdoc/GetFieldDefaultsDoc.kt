/*
 * Fills in the documentation for the method that reads a custom field's defaults: permission text,
 * a summary and a sample request. The sample's response body is read by file name from the
 * container given at construction.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class GetFieldDefaultsDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(get: GapMethodDocRef) {
        get.permissions { "Requires read access custom field." }
        get.doc { "Get default settings for the field." }
        get.sample {
            uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-8/fieldDefaults?fields=canBeEmpty,emptyFieldText,isPublic,parent(id,name)" }
            responseBody { container.readFile("get-customFields-id-fieldDefaults-response.json") }
        }
    }
}
