/*
 * Returns the intro sentence of the user settings resource, which UserSettingsDoc places before
 * the warning block.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserSettingsIntro : (GapDocStringBuilder) -> String {

    override fun invoke(builder: GapDocStringBuilder): String =
        "This resource lets you work with user settings in YouTrack."

}
