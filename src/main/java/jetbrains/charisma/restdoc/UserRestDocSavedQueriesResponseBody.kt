/*
 * Produces a sample response body by asking the container to read a named JSON file each time it
 * is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer


class UserRestDocSavedQueriesResponseBody (private val container: GapDocContainer) : Function0<String> {
        override fun invoke(): String {
        return container.readFile("get-all-users-id-savedQueries-response.json")
    }
}
