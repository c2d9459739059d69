package jetbrains.youtrack.core.watch

import jetbrains.youtrack.core.l10n.localizer

/**
 * What a watch rule of a user on a saved search or tag does: pin it to the user's list, or have
 * the user notified of certain changes to its issues. A rule keeps its types as bits of a mask.
 */
enum class RuleType(val mask: Int, val isNotify: Boolean) {
    PINNED(1, false),
    UNPINNED(1 shl 1, false),
    NOTIFY_ON_NEW_ISSUE(1 shl 2, true),
    NOTIFY_ON_ISSUE_UPDATE(1 shl 3, true),
    NOTIFY_ON_COMMENT_POST(1 shl 4, true),
    NOTIFY_ON_ISSUE_RESOLVE(1 shl 5, true),
    NOTIFY_ON_VOTE(1 shl 6, true);

    /**
     * The presentation of the type.
     */
    fun getName(): String = localizer.localizedMsg("RuleType.$name.name")

    val description: String
        get() = localizer.localizedMsg("RuleType.$name.description")

    /**
     * Whether the mask holds this type.
     */
    fun matches(mask: Int): Boolean = matches(mask, this.mask)

    companion object {
        /**
         * The notification types a user can set on a rule.
         */
        val ruleTypes: List<RuleType> = values().filter { it.isNotify }

        /**
         * The notification types offered for saved searches.
         */
        val savedSearchesRuleTypes: List<RuleType> = ruleTypes

        /**
         * Whether the two masks share a type.
         */
        fun matches(mask: Int, other: Int): Boolean = mask and other != 0
    }
}
