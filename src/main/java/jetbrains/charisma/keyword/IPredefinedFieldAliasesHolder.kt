/*
 * Declares how aliases of predefined fields are looked up per locale, switched to a locale and
 * parsed from a string.
 */
package jetbrains.charisma.keyword

import java.util.Locale

import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField

interface IPredefinedFieldAliasesHolder {
    fun updateAllFieldsToLocale(to: Locale)
    fun getFieldAliasesInLocale(field: IField, locale: Locale): Iterable<FieldAlias>
    fun parse(aliasesString: String): Iterable<FieldAlias>
}
