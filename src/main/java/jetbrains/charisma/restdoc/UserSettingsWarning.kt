/*
 * Writes the warning text as a single paragraph; UserSettingsDoc calls it inside the warning tag
 * that it opens.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

internal object UserSettingsWarning : (GapDocStringBuilder) -> Unit {

    override fun invoke(builder: GapDocStringBuilder) {
        builder.p(UserSettingsWarningText)
    }
}
