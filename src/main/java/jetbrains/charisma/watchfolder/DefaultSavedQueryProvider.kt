/*
 * Defines a default saved search through its id, name key, watch rules and per-locale query text.
 * The default getOrCreateSavedQuery reconciles the stored copy under the search user in the server
 * locale and makes sure it is shared with the all-users group. The top-level helpers resolve a
 * field's filter alias and find a saved query by name, optionally also by query text.
 */
package jetbrains.charisma.watchfolder

import java.util.Locale
import jetbrains.charisma.keyword.IPredefinedFieldAliasesHolder
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.plugin.UserSearchRequest
import jetbrains.charisma.service.userProfileService
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchUser
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import mu.KLogging

interface DefaultSavedQueryProvider {
    val id: String
    /**
     * Localization key for the search's name, used both for the stored name and for the
     * container's names mapping.
     */
    val nameL10n: String
    /**
     * Rule types switched on for every user the container subscribes to this search.
     */
    val subscriptionRules: List<RuleType>

    fun getQuery(locale: Locale): String

    fun getName(locale: Locale): String = localizer.getMsgInLocale(nameL10n, locale)

    fun getMe(locale: Locale): String = localizer.getMsgInLocale("youtrack.single_user_field_type.me", locale)

    /**
     * Lookup order: an exact name-and-query match is returned as is; otherwise a match on the name
     * alone has its query rewritten; otherwise a new saved query is saved. Every path then ensures
     * the search is shared with the all-users group.
     */
    fun getOrCreateSavedQuery(): XdSavedQuery {
        val locale = xdApplicationMetaData.locale
        val localizedName = getName(locale)
        val localizedQuery = getQuery(locale)
        val searchRequest = userProfileService.getSearchRequest(XdSearchUser.get())
        val localCreatedSavedQuery = searchRequest.findSavedQuery(localizedName, localizedQuery)
        if (localCreatedSavedQuery != null) {
            val allUsers = xdAllUsersGroup
            // The groups are copied into a list before sharing, so the log message shows the
            // groups as they were before the change.
            val sharingGroups = localCreatedSavedQuery.permittedReadUserGroups.toList()
            if (!sharingGroups.contains(allUsers)) {
                localCreatedSavedQuery.shareWithAll()
                logger.info {
                    "Updating localized default saved search \"$localizedName\", " +
                            "share groups: ${sharingGroups.joinToString { it.name }} -> All Users"
                }
            }
            return localCreatedSavedQuery
        }

        // A name-only match means the stored query text differs from the current one, so it is
        // updated in place and the existing entity is kept.
        val localizedSavedQuery = searchRequest.findSavedQuery(localizedName)
        return if (localizedSavedQuery != null) {
            logger.info {
                "Updating localized default saved search \"$localizedName\", " +
                        "query: ${localizedSavedQuery.query} -> $localizedQuery "
            }
            localizedSavedQuery.query = localizedQuery
            localizedSavedQuery
        } else {
            searchRequest.save(localizedName, localizedQuery).also {
                logger.info {
                    "Creating localized default saved search \"$localizedName\", " +
                            "query: $localizedQuery "
                }
            }
        }.also { query ->
            val allUsers = xdAllUsersGroup
            // Repeats the sharing check for the rewritten or newly saved query, because the early
            // return above covered only the exact match.
            val sharingGroups = query.permittedReadUserGroups.toList()
            if (!sharingGroups.contains(allUsers)) {
                query.shareWithAll()
                logger.info {
                    "Updating localized default saved search \"$localizedName\", " +
                            "share groups: ${sharingGroups.joinToString { it.name }} -> All Users"
                }
            }
        }
    }

    companion object : KLogging()
}

fun getFilterAlias(field: IField, locale: Locale): FieldAlias {
    val holder = ServiceLocator.getBean("predefinedFieldAliasesHolder") as IPredefinedFieldAliasesHolder
    // first throws NoSuchElementException if the field has no filter alias in that locale.
    return holder.getFieldAliasesInLocale(field, locale).first { it.isFilter }
}

fun UserSearchRequest.findSavedQuery(name: String, query: String? = null): XdSavedQuery? {
    // The name must always match; the query text is added as a second condition only when it is
    // given, and null is returned when nothing matches.
    return savedQueries.query((XdSavedQuery::name).eq(name).let {
        if (query == null) it else (it and (XdSavedQuery::query).eq(query))
    }).firstOrNull()
}
