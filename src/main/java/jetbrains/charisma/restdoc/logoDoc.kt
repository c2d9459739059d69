/*
 * Gives logo description text in two forms, a receiver lambda and a singleton object, and the two
 * return different wording.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal val logoDoc: GapDocStringBuilder.() -> String = { "Company logo that is used in YouTrack." }

/**
 * Extends Lambda with arity 1 and implements the one-argument function type, so it can be passed
 * as a function; it ignores doc.
 */
internal object LogoDoc : Lambda<String>(1), (GapDocStringBuilder) -> String {
    override fun invoke(`doc`: GapDocStringBuilder): String { return "Application logo."; }
}
