/*
 * Binds a container and returns a lambda that reads the sample create-response JSON file each time
 * it is called.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal val UserBundleCreateResponseBody: (GapDocContainer) -> (() -> String) = { container ->
    { container.readFile("create-bundles-user-id-groups-response.json") }
}
