/*
 * Two suppliers read sample response JSON from a doc container on each call, one for a project
 * field update and one for a user bundle update.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class UpdateSampleResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-projects-id-fields-id-response.json")
    }
}

/**
 * Public, unlike the internal classes here, so other modules can use it.
 */
class UserBundleUpdateResponseBody(private val docContainer: GapDocContainer) : () -> String {
    override fun invoke(): String = docContainer.readFile("update-bundles-user-id-response.json")
}
