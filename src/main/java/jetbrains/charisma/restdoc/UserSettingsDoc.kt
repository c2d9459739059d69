/*
 * Builds the description of the user settings resource. It writes an intro paragraph, then a
 * warning block whose content UserSettingsWarning writes into the builder that the tag lambda
 * receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p
import jetbrains.youtrack.gaprest.doc.model.tag

internal object UserSettingsDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(builder: GapDocStringBuilder) {
        builder.p(UserSettingsIntro)
        builder.tag("warning") {
            UserSettingsWarning(this)
        }
    }
}
