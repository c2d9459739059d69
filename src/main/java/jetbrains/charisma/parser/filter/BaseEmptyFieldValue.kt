package jetbrains.charisma.parser.filter

/**
 * Special case of field value, which represent value that filters issues with field value equals to empty.
 */
abstract class BaseEmptyFieldValue<T> : NullableFieldValue<T> {

    constructor(keyword: String, description: String) : super(keyword = keyword, description = description)

    /**
     * Lets a subclass hide the empty value from suggestions; the other constructor keeps the
     * NullableFieldValue default.
     */
    constructor(keyword: String, description: String, shouldSuggest: Boolean) :
            super(keyword = keyword, description = description, shouldSuggest = shouldSuggest)
}
