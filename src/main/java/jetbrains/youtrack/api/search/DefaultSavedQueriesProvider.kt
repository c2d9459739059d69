package jetbrains.youtrack.api.search

import java.util.Locale
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * The saved searches every user gets.
 */
interface DefaultSavedQueriesProvider {
    fun isDefaultQueriesOwner(user: XdUser): Boolean

    /**
     * Each default query in the server locale, mapped to the query in [locale].
     */
    fun getDefaultSavedSearchesQueriesMapping(locale: Locale): Map<String, String>

    /**
     * Each default search's name in the server locale, mapped to the name in [locale].
     */
    fun getDefaultSavedSearchesNamesMapping(locale: Locale): Map<String, String>

    /**
     * Subscribes [user] to the default searches.
     */
    fun subscribe(user: Entity)
}
