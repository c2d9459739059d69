/*
 * Gives time zone description text in two forms, a receiver lambda and a singleton object, and the
 * two return different wording.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal val timeZoneDoc: GapDocStringBuilder.() -> String = { "Represents a time zone." }

/**
 * Extends Lambda with arity 1 and implements the one-argument function type, so it can be passed
 * as a function; it ignores doc.
 */
internal object TimeZoneDoc : Lambda<String>(1), (GapDocStringBuilder) -> String {
    override fun invoke(`doc`: GapDocStringBuilder): String { return "Default application time zone"; }
}
