/*
 * Defines the built-in issue link kinds. Each kind holds message keys for its name and its two
 * direction labels, and turns them into text through the localizer. The parameterless accessors
 * use the application locale, except sourceToTarget, which goes through localizer.localizedMsg.
 * getByName finds a kind by comparing a name with each kind's name in the default locale.
 */
package jetbrains.charisma.persistent.link

import java.util.Locale

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer

enum class SuppliedIssueLink private constructor(private var nameId: String, private var targetToSourceId: String?, private var sourceToTargetId: String) {

    SUBTASK("youtrack.links.subtask.name", "youtrack.links.subtask.target_to_source", "youtrack.links.subtask.source_to_target"),
    DUPLICATES("youtrack.links.duplicate.name", "youtrack.links.duplicate.target_to_source", "youtrack.links.duplicate.source_to_target"),

    /**
     * Uses the two-key constructor, so targetToSourceId is null and getTargetToSource returns an
     * empty string for this kind.
     */
    RELATES("youtrack.links.relates.name", "youtrack.links.relates.source_to_target"),

    DEPEND("youtrack.links.depend.name", "youtrack.links.depend.target_to_source", "youtrack.links.depend.source_to_target");

    constructor(nameId: String, sourceToTargetId: String) : this(nameId, null, sourceToTargetId) {}

    fun getName(): String {
        return getName(xdApplicationMetaData.locale)
    }

    fun getName(locale: Locale): String {
        return localizer.getMsgInLocale(nameId, locale)
    }

    val targetToSource: String
        get() = getTargetToSource(xdApplicationMetaData.locale)

    fun getTargetToSource(locale: Locale): String {
        // A null or empty key yields "" without asking the localizer, so one-directional kinds
        // such as RELATES have no target-to-source label.
        return if (targetToSourceId == null || targetToSourceId!!.isEmpty()) {
            ""
        } else localizer.getMsgInLocale(targetToSourceId!!, locale)

    }

    /**
     * Unlike targetToSource, this resolves through localizedMsg and not through
     * xdApplicationMetaData.locale.
     */
    val sourceToTarget: String
        get() = localizer.localizedMsg(sourceToTargetId)

    fun getSourceToTarget(locale: Locale): String {
        return localizer.getMsgInLocale(sourceToTargetId, locale)
    }

    companion object {

        fun getByName(name: String): SuppliedIssueLink {
            // Only names in the default locale match, and first throws NoSuchElementException when
            // no kind matches.
            return values().first { it.getName(ILocalizer.DEFAULT_LOCALE) == name }
        }
    }
}
