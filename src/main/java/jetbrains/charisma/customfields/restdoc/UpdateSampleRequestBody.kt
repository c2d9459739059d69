/*
 * Two suppliers read sample request JSON from a doc container on each call, one for a project
 * field update and one for a user bundle update.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class UpdateSampleRequestBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-projects-id-fields-id-request.json")
    }
}

/**
 * Public, unlike the internal classes here, so other modules can use it.
 */
class UserBundleUpdateRequestBody(private val docContainer: GapDocContainer) : () -> String {
    override fun invoke(): String = docContainer.readFile("update-bundles-user-id-request.json")
}
