/*
 * Function object that ignores its GapDocStringBuilder argument and always returns one fixed
 * sentence describing the visual settings.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object AppearanceSettingsDoc : Lambda<String>(1), (GapDocStringBuilder) -> String {
    override fun invoke(`doc`: GapDocStringBuilder): String { return "Represents the Visual settings of the YouTrack service."; }
}
