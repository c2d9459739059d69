/*
 * Fills in the doc for the method that lists a custom field's per-project settings. It sets a
 * fixed description, then adds one sample made of a request URI and a response body that is read
 * from a named file in the doc container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class CustomFieldRestDocGetAll(private val docContainer: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc {
            "Get all project related settings of this custom field. Basically, this method " +
                    "lets you see in which projects this custom field is used."
        }

        getAll.sample {
            // The fields query parameter picks which properties of each instance and its field and
            // project the sample response contains.
            uri {
                "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-8/" +
                        "instances" +
                        "?fields=field(name,id),project(id,name),canBeEmpty,emptyFieldText,isPublic,ordinal"
            }
            responseBody { docContainer.readFile("get-all-customFields-id-instances-response.json") }
        }
    }
}
