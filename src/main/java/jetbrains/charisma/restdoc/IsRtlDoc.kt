/*
 * Function object that ignores its GapDocStringBuilder argument and always returns a fixed
 * sentence about right-to-left system language.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object IsRtlDoc : Lambda<String>(1), (GapDocStringBuilder) -> String {
    override fun invoke(`doc`: GapDocStringBuilder): String { return "Indicates whether the current system language is right-to-left."; }
}
