/*
 * Function object that ignores its GapDocStringBuilder argument and always returns a fixed
 * description of system language settings.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object LocaleSettingsDoc : Lambda<String>(1), (GapDocStringBuilder) -> String {
    override fun invoke(`doc`: GapDocStringBuilder): String { return "Represents the System Language settings."; }
}
