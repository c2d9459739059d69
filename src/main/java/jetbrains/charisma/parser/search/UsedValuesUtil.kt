/*
 * Declares lookups that pull used fields, values, saved queries and text-search presence out of a
 * parse result.
 */
package jetbrains.charisma.parser.search

import jetbrains.charisma.persistent.issueFolders.SavedQueryFieldValue
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IParseResult

public interface UsedValuesUtil {

    /**
     * Groups values by the field they belong to.
     */
    fun getFieldValues(parseResult: IParseResult): Map<IField, Iterable<IFieldValue<*>>>
    fun getAloneFieldValues(parseResult: IParseResult): Iterable<IFieldValue<*>>
    fun getHasFields(parseResult: IParseResult): Iterable<IField>
    fun getSavedQueries(parseResult: IParseResult): Iterable<SavedQueryFieldValue>
    fun hasTextSearch(parseResult: IParseResult): Boolean
}
