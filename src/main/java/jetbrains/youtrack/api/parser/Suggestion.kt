package jetbrains.youtrack.api.parser

import jetbrains.youtrack.parser.base.SuggestItem

/**
 * A completion of a query: [option] replaces the text from [completionStart] to [completionEnd],
 * and the typed text matches the option from [matchingStart] to [matchingEnd].
 */
open class Suggestion(option: String?, private var description: String?) : SuggestItem(option ?: "") {
    var completionStart: Int = 0
    var completionEnd: Int = 0
    var matchingStart: Int = 0
    var matchingEnd: Int = 0
    var type: SuggestionType = SuggestionType.CATEGORY_VALUE

    /**
     * Describes the value when it stands for several values at once.
     */
    var multiValueDescription: String? = null

    /**
     * The field the option belongs to, as shown next to it.
     */
    var categoryName: String? = null

    /**
     * The style of the option in the list, e.g. [RESOLVED_ISSUE_CSS_CLASS].
     */
    var optionCssClass: String? = null

    constructor(option: String?, description: String?, completionStart: Int, completionEnd: Int, matchingStart: Int, matchingEnd: Int, type: SuggestionType) :
            this(option, description) {
        this.completionStart = completionStart
        this.completionEnd = completionEnd
        this.matchingStart = matchingStart
        this.matchingEnd = matchingEnd
        this.type = type
    }

    open fun getDescription(): String? = description

    fun setDescription(description: String?) {
        this.description = description
    }

    /**
     * The field shown next to the option: [categoryName] unless a subclass works it out.
     */
    open fun calculateCategoryName(): String? = categoryName

    companion object {
        const val RESOLVED_ISSUE_CSS_CLASS = "resolved"
    }
}
