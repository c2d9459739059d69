package jetbrains.charisma.watchfolder

import java.util.Locale

import jetbrains.charisma.keyword.IPredefinedFieldAliasesHolder
import jetbrains.charisma.plugin.UserSearchRequest
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.persistent.XdSavedQuery

import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

/**
 * Throws NoSuchElementException when the field has no filter alias in this locale.
 */
fun getFilterAlias(field: IField, locale: Locale): FieldAlias {
    val holder = ServiceLocator.getBean("predefinedFieldAliasesHolder") as IPredefinedFieldAliasesHolder
    return holder.getFieldAliasesInLocale(field, locale).first { it.isFilter }
}

/**
 * With a null query only the name must match; otherwise name and query must both match. Returns
 * null if nothing matches.
 */
fun UserSearchRequest.findSavedQuery(name: String, query: String? = null): XdSavedQuery? {
    return savedQueries.query((XdSavedQuery::name).eq(name).let {
        if (query == null) it else (it and (XdSavedQuery::query).eq(query))
    }).firstOrNull()
}
