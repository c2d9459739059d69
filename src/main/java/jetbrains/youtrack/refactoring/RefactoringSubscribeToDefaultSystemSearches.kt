/*
 * Moves users' subscriptions from the root user's copies of the default saved queries onto the
 * copies that each default provider supplies, then deletes the root copies. apply takes the root
 * user's first search request and asks each provider for its saved query. It matches root's saved
 * queries to that provider by localized name and passes each match to moveWatchRules.
 * moveWatchRules re-points watch rules, deletes the source query and flushes. markApplied runs
 * only after every provider has been handled.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userService
import jetbrains.charisma.watchfolder.savedQueriesProvider
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.XdWatchRule
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.first
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.toSet
import kotlinx.dnq.util.getDBName
import mu.KLogging

class RefactoringSubscribeToDefaultSystemSearches : XdRefactoring() {
    companion object : KLogging()

    override fun apply() {
        /**
         * Assumes root owns at least one search request; only the first found is searched.
         */
        val rootRequest = XdSearchRequest.filter { it.owner eq userService.getRoot() }.first
        for (provider in savedQueriesProvider.defaultSavedQueryProviders) {
            val name = provider.getName(xdApplicationMetaData.locale)
            logger.info { "Moving subscriptions for saved query \"$name\" owned by root to the one owned by system user" }

            val systemDefaultSavedQuery = provider.getOrCreateSavedQuery()
            // Matching is by name in the current locale, so every root query with that name is
            // moved and deleted, duplicates included.
            val rootDefaultSavedQuery = rootRequest.savedQueries.query(XdSavedQuery::name eq name).toList()

            for (fromDefaultSavedQuery in rootDefaultSavedQuery) {
                moveWatchRules(fromDefaultSavedQuery, systemDefaultSavedQuery)
            }
        }

        markApplied()
    }

    private fun moveWatchRules(fromDefaultSavedQuery: XdSavedQuery, toDefaultSavedQuery : XdSavedQuery) {
        val fromKey = "[${fromDefaultSavedQuery.name}:${fromDefaultSavedQuery.entityId}]"
        val toKey = "[${toDefaultSavedQuery.name}:${toDefaultSavedQuery.entityId}]"

        // A snapshot taken per source query, so owners moved from an earlier duplicate count as
        // subscribed for the next one.
        val subscribedUsers = toDefaultSavedQuery.watchRules.mapDistinct(XdWatchRule::owner).toSet()
        // Iterates a copied list, so reassigning watchFolder inside the loop does not change the
        // sequence being walked.
        fromDefaultSavedQuery.watchRules.toList().processInBatches("Moved %d watch rules from $fromKey to $toKey"
        ) { oldWatchRule ->
            if (!subscribedUsers.contains(oldWatchRule.owner)) {
                oldWatchRule.watchFolder = toDefaultSavedQuery
            }
        }

        // Rules still on the source are the ones skipped above because their owner already watched
        // the target.
        logger.info { "${fromDefaultSavedQuery.watchRules.size()} users already has subscription to $toKey, their subscriptions to $fromKey will be deleted" }
        logger.info { "Deleting saved query $fromKey owned by ${fromDefaultSavedQuery.owner.login} with rest subscriptions" }
        fromDefaultSavedQuery.delete()
        // Persists the reassignments and the deletion before the next provider is processed.
        flush()
    }

}
