/*
 * Deletes saved searches that look like per-project "unassigned" defaults but whose query text no
 * longer parses cleanly. First it collects the saved queries that still match a current project,
 * either by name and standard query or by name alone, and treats them as kept. Then, for each
 * non-community locale, it takes queries whose name starts with the localized prefix, drops the
 * kept ones, and keeps only texts shaped like "project: X #unassigned". Of those, it keeps the
 * ones the parser rejects when run as the search user. The union over all locales is deleted, and
 * the refactoring is marked applied.
 */
package jetbrains.charisma.customfields.refactoring

import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.predefined.issueAssignee
import jetbrains.charisma.keyword.IPredefinedFieldAliasesHolder
import jetbrains.charisma.keyword.predefinedFieldProject
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.persistent.parser
import jetbrains.charisma.watchfolder.savedQueriesProvider
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.context.Context
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchUser
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import kotlin.text.Regex
import kotlin.text.RegexOption

class RefactoringRemoveDeletedProjectDefaultSavedSearches : XdRefactoring() {

    /**
     * Looked up through the ServiceLocator on every access; nothing is cached.
     */
    val predefinedFieldHolder: IPredefinedFieldAliasesHolder
        get() = ServiceLocator.getBean("predefinedFieldAliasesHolder") as IPredefinedFieldAliasesHolder

    override fun apply() {

        // default "unassigned in project" queries, matched by project name and standard query
        val projectQueriesByName = XdProject.all().toList().flatMap { project ->
            val assigneePrototype = issueAssignee.prototypeNullable
            // The project's assignee field supplies the text shown for an empty value; a project
            // without that field yields no queries here.
            val unassignedFieldValueText = project.fields.asSequence()
                .firstOrNull { it.prototype == assigneePrototype }
                ?.nullValueText

            if (unassignedFieldValueText == null) {
                emptyList()
            } else {
                val standardShortName = savedQueriesProvider.getUnassignedInProjectQuery(
                    project.shortName,
                    unassignedFieldValueText
                )
                // When the empty-value text has no spaces, braces are optional in the query, so a
                // brace-free variant is also accepted; with spaces, both candidates are the same
                // braced string.
                val smallQuery = if (unassignedFieldValueText.contains(" ")) {
                    standardShortName
                } else {
                    standardShortName.replace("{", "").replace("}", "")
                }
                // Names are built from both the full name and the short name, because either may
                // have been used.
                val standardName = localizer.localizedMsgInServerLocale("youtrack.savedsearch.unassigned_in_project_name", project.name)
                val shortName = localizer.localizedMsgInServerLocale("youtrack.savedsearch.unassigned_in_project_name", project.shortName)

                XdSavedQuery.filter {
                    ((it.name eq standardName) or (it.name eq shortName)) and
                            ((it.query eq standardShortName) or (it.query eq smallQuery))
                }.toList()
            }
        }

        // Matching by name alone keeps project queries whose text a user has since edited.
        val queryByNameWithChangedQuery = XdProject.all().toList().flatMap { project ->
            val projectQueryName = localizer.localizedMsgInServerLocale("youtrack.savedsearch.unassigned_in_project_name", project.name)
            XdSavedQuery.filter {
                it.name eq projectQueryName
            }.toList()
        }

        // Converting to a set drops queries found by both passes.
        val projectQueries = (projectQueriesByName + queryByNameWithChangedQuery).toSet()

        // The cache is shared across locales, so a query reached through several locales is parsed
        // only once.
        val parserCache = HashMap<XdSavedQuery, Boolean>()
        val savedSearchesToDelete : HashSet<XdSavedQuery> = hashSetOf()
        val locales = localizer.allLocales.filterNot { it.community }.map { it.locale }

        locales.forEach { locale ->
            // filter defaults from our DB
            val defaultQueries = XdSavedQuery.filter {
                (it.name startsWith localizer.getMsgInLocale("youtrack.savedsearch.unassigned_in_project_name", locale, "")) or
                        (it.name startsWith localizer.getMsgInLocale("youtrack.savedsearch.unassigned_in_project_name", ILocalizer.DEFAULT_LOCALE, ""))
            }.toList().filterNot { projectQueries.contains(it) }

            // first() throws if the locale has no filter alias for the project field.
            val projectAlias = predefinedFieldHolder.getFieldAliasesInLocale(predefinedFieldProject, locale).first { it.isFilter }
            // few patterns for default/changed and three languages:
            // project: platform {custom field: No Assignee} #unassigned
            // project: {Платнформа} {custom field: Нет значения} #unassigned
            // {project: 测试} {custom field: No Assignee} #unassigned
            var queries = defaultQueries

            val fieldName = localizer.getMsgInLocale("youtrack.supplied_field.assignee.name", locale)
            val noValue = localizer.getMsgInLocale("youtrack.supplied_field.no_assignee", locale)
            // Matches "#", then either "unassigned", the localized no-assignee text, or the
            // localized "No <field>" text, each optionally wrapped in braces.
            val assertRegexp = "#\\{?(unassigned|$noValue|" +
                    localizer.getMsgInLocale("ProjectCustomField.No_{custom_field_prototype_name}", locale, fieldName) +
                    ")}?"
            // remove new queries
            val assertEnRegExp = Regex("project: [a-zA-Z0-9_]+ #\\{?unassigned}?", RegexOption.IGNORE_CASE)
            // matches() needs the whole query to fit, so "project: Foo #unassigned" passes, but a
            // braced or multi-word project name does not.
            val assertLocalizedRegExp = Regex(projectAlias.alias + ": [a-zA-Z0-9_]+ " + assertRegexp, RegexOption.IGNORE_CASE)
            queries = queries.filter {
                val query = it.query

                query != null && (assertEnRegExp.matches(query) || assertLocalizedRegExp.matches(query))
            }
            // remove legacy queries with invalid query
            val queryByUser = (XdSearchUser.get() as XdUser).entity

            try {
                // Parsing runs under the search user's principal; the finally block always
                // restores the previous state, even if parsing throws.
                principalManager.setTemporaryServerPrincipal(queryByUser)
                queries = queries.filter { xdSavedQuery ->
                    parserCache.getOrPut(xdSavedQuery) {
                        val parsingContext: IContext = Context()
                        // A null query is parsed as an empty string, and only queries with parse
                        // errors remain.
                        parser.parse(
                            null, xdSavedQuery.query
                                ?: "", parsingContext
                        ).getParseErrors(parsingContext, XdSearchUser.get() as XdUser).isNotEmpty()
                    }
                }
            } finally {
                principalManager.unsetTemporaryServerPrincipal()
            }

            // TODO maybe we need to check if the saved search was disabled here?
            savedSearchesToDelete.addAll(queries)
        }

        // Deletion waits until every locale is processed, so the count covers the deduplicated
        // union.
        logger.info("Going to remove ${savedSearchesToDelete.size} outdated queries")

        savedSearchesToDelete.forEach { it.delete() }
        markApplied()
    }
}
