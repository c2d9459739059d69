/*
 * Documents a get-all REST method: invoke gives it a fixed description and a sample whose URI is a
 * literal and whose response body is loaded from a JSON file.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The container is the only state held, and it is used just to read the sample response file.
 */
internal class UserRestDocGetAll(private val container: GapDocContainer): (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) {
            getAll.doc{
                    "Get the list of all tags that belong to the specific user."
            }
        getAll.sample{
            uri{
                "https://example.cloud.example/youtrack/api/users/1-3/tags?fields=id,name,isUpdatable,owner(id,login,name),untagOnResolve,updateableBy(id,name),visibleFor(id,name)"
            }
            responseBody{
                // The file name must match a file the container can read.
                container.readFile("get-all-users-id-tags-response.json")
            }
        }
    }
}
