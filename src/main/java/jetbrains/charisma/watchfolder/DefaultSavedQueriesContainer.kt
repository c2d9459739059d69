/*
 * Collects every DefaultSavedQueryProvider bean and coordinates the default saved searches kept by
 * the search user. The two mapping methods pair each provider's query or name text in the server
 * locale with its text in a requested locale. subscribe finds or creates each provider's saved
 * query, then sets that provider's watch rules for the user. The project-lead methods look up a
 * per-project unassigned search by both name and query text, and can also create it.
 */
package jetbrains.charisma.watchfolder

import java.util.Locale
import jetbrains.charisma.keyword.predefinedFieldProject
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.plugin.UserSearchRequest
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.search.DefaultSavedQueriesProvider
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchUser
import kotlinx.dnq.toXd
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("savedQueriesProvider")
class DefaultSavedQueriesContainer : DefaultSavedQueriesProvider {

    @Autowired
    private lateinit var defaultSavedSearchProviders: List<DefaultSavedQueryProvider>

    /**
     * Default queries are owned by the search user, the same account under which
     * getOrCreateSavedQuery looks up and saves them.
     */
    override fun isDefaultQueriesOwner(user: XdUser) = user == XdSearchUser.get()

    override fun getDefaultSavedSearchesQueriesMapping(locale: Locale): Map<String, String> {
        val serverLocale = xdApplicationMetaData.locale
        // Keys are query texts in the server locale and values are the same queries in the
        // requested locale; with associateBy, a later provider whose server-locale query repeats
        // an earlier key overwrites that entry.
        return defaultSavedSearchProviders.associateBy(
            { provider -> provider.getQuery(serverLocale) },
            { provider -> provider.getQuery(locale) }
        )
    }

    /**
     * Works like the query mapping but over localized names, keyed by each name key's message in
     * the server locale.
     */
    override fun getDefaultSavedSearchesNamesMapping(locale: Locale) =
        defaultSavedSearchProviders
            .map { provider -> provider.nameL10n }
            .associateBy(
                { name -> localizer.localizedMsgInServerLocale(name) },
                { name -> localizer.getMsgInLocale(name, locale)}
            )

    override fun subscribe(user: Entity) =
        subscribe(user.toXd<XdUser>())

    /**
     * The saved query must exist before setRules can attach a watch rule to it, so each provider's
     * query is found or created first.
     */
    fun subscribe(user: XdUser) {
        defaultSavedSearchProviders.forEach { provider ->
            provider.getOrCreateSavedQuery()
                .setRules(user, provider.subscriptionRules)
        }
    }

    fun getProjectLeadExplicitQuery(sr: UserSearchRequest, shortName: String, undefinedAssignee: String?) =
        getProjectLeadExplicitQuery(sr, shortName, undefinedAssignee, false)

    fun getOrCreateProjectLeadExplicitQuery(sr: UserSearchRequest, shortName: String, undefinedAssignee: String?) =
        getProjectLeadExplicitQuery(sr, shortName, undefinedAssignee, true)

    private fun getProjectLeadExplicitQuery(sr: UserSearchRequest, shortName: String, undefinedAssignee: String?, create: Boolean): XdSavedQuery? {
        // With no undefined-assignee value, nothing is looked up or created and the result is
        // null.
        undefinedAssignee ?: return null
        val name = localizer.localizedMsgInServerLocale("youtrack.savedsearch.unassigned_in_project_name", shortName)
        val query = getUnassignedInProjectQuery(shortName, undefinedAssignee)
        // The lookup matches the name and the query text together, so a same-named search with a
        // different query is not reused; in that case a new one is saved only when create is true.
        return sr.findSavedQuery(name, query) ?: if (create) sr.save(name, query).apply { restrictAccess() } else null
    }

    /**
     * Fills the query template with the project field's filter alias, the project short name and
     * the undefined-assignee value, all in the server locale.
     */
    fun getUnassignedInProjectQuery(projectShortName: String, undefinedAssignee: String): String {
        val filterProject = getFilterAlias(
            predefinedFieldProject,
            xdApplicationMetaData.locale
        ).alias
        return localizer.getMsgInLocale(
            "youtrack.savedsearch.unassigned_in_project_query", XdApplicationMetaData.getLocale(),
            filterProject, projectShortName, undefinedAssignee
        )
    }

    val defaultSavedQueryProviders get() = defaultSavedSearchProviders

    companion object : KLogging()
}
