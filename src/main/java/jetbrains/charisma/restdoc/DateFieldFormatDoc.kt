/*
 * Function object that ignores its GapDocStringBuilder argument and always returns a fixed
 * description of date formatting.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object DateFieldFormatDoc : Lambda<String>(1), (GapDocStringBuilder) -> String {
    override fun invoke(`doc`: GapDocStringBuilder): String { return "Default format for dates presentation."; }
}
