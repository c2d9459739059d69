/*
 * Holds three description providers for locale documentation: the locale type, the current locale
 * and the locale settings section. Each returns a constant string and ignores its builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object LocaleDoc : Function1<GapDocStringBuilder, Any>
{
	 override operator fun invoke(doc: GapDocStringBuilder): Any = "Represents a language locale that is used in UI."
}

/**
 * Extends the Kotlin runtime Lambda base with arity 1, matching its single parameter, while also
 * implementing the function type.
 */
internal object CurrentLocaleDoc : Lambda<String>(1), (GapDocStringBuilder) -> String {
    override fun invoke(`doc`: GapDocStringBuilder): String { return "Current locale of YouTrack."; }
}

internal object LocaleSettingsSectionDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "System language settings."
    }
}
