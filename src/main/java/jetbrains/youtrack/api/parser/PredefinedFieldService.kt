package jetbrains.youtrack.api.parser

/**
 * The fields of the query language that every issue has, such as "project" or "tag".
 */
interface PredefinedFieldService {
    /**
     * The field of the id ([IField.uniqueId]); null when there is none.
     */
    fun findPredefinedField(id: String): IField?

    fun isPredefinedFieldName(name: String): Boolean

    /**
     * The fields whose filters apply as soon as they are chosen.
     */
    val instantFields: Collection<IField>

    /**
     * The fields of the given types, all when [types] is null; [includeNonFilterFields] adds the
     * fields that can't be used as filters.
     */
    fun getFilterFields(types: Set<String>?, includeNonFilterFields: Boolean): Iterable<IField>
}
