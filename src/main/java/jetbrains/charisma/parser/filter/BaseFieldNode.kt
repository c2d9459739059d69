/*
 * Represents a parsed field reference that offers its alias as a category-name suggestion and is
 * identified by its field alone. The match offset decides whether the node counts as primary and
 * where the matched text starts in the suggestion.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestable
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.api.parser.SuggestionType
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.ValidatableTreeValue

open class BaseFieldNode<T : IField>(open val field: T, val fieldAlias: FieldAlias, protected val matchingStart: Int = 0) : Suggestable, ValidatableTreeValue {
    open val suggestionDescription: String
        get() = localizer.localizedMsg("BaseFieldNode.by_{field_name}", this.field.presentation)

    override fun getSuggestion(context: LocalContext, matching: String, completionStart: Int, completionEnd: Int): Suggestion? {
        return getSuggestion(
            matching, completionStart, completionEnd,
            suggestionDescription
        )
    }

    /**
     * Returns null when the alias must not be suggested. Otherwise the matched span starts at
     * matchingStart and runs for the matching text's length, with null matching giving an empty
     * span; e.g. start 4 and "due" give 4..7.
     */
    open fun getSuggestion(matching: String?, completionStart: Int, completionEnd: Int, description: String?): Suggestion? {
        return if (fieldAlias.shouldSuggest()) Suggestion(
            fieldAlias.alias,
            description,
            completionStart,
            completionEnd,
            matchingStart,
            matchingStart + (matching?.length ?: 0),
            SuggestionType.CATEGORY_NAME
        ) else null
    }

    /**
     * Ignores alias and offset, so nodes for the same field under different aliases are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is BaseFieldNode<*>) {
            return false
        }
        return field == other.field
    }

    override fun hashCode(): Int {
        return field.hashCode()
    }

    open val name: String
        get() = fieldAlias.alias

    override fun isPrimary(): Boolean {
        return matchingStart == 0
    }

    override fun isValid(): Boolean {
        return true
    }
}
