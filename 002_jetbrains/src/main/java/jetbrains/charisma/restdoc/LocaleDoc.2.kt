package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

/**
 * Returns fixed text regardless of the builder it is given.
 */
internal object LocaleDoc : Lambda<String>(1), (GapDocStringBuilder) -> String {
    override fun invoke(`doc`: GapDocStringBuilder): String { return "Current locale of YouTrack."; }
}
