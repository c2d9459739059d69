/*
 * Singleton factory that builds a new SavedQueryIssuesResource for each requested issue collection
 * of a saved query. It passes the parent, property and optional filter through unchanged.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.components.ReadOnlyResourceFactory

import kotlin.reflect.KProperty1

object SavedQueryIssuesResourceFactory : ReadOnlyResourceFactory<SavedQuery, Iterable<Issue>> {
    override fun getSubResourceForEntity(parent: SavedQuery, property: KProperty1<SavedQuery, Iterable<Issue>>, filter: ((SavedQuery, Any?) -> Boolean)?): Any? {
        return SavedQueryIssuesResource(parent, property, filter)
    }
}
