/*
 * Binds a container and returns a lambda that reads the sample list-individuals response JSON
 * whenever it is called.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal val UserBundleGetAllResponseBody: (GapDocContainer) -> (() -> String) = { container ->
    { container.readFile("get-all-bundles-user-id-users-response.json") }
}
