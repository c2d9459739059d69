/*
 * Keeps a record of each project's former short names and drops any record a live short name
 * reuses. On rename, before constraints run, the old name is looked up or created and pointed at
 * the project, then the new name's record is removed; a new project removes a record matching its
 * name.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.keyword.issue.issueIdCache
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectHistoricalName
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
open class ProjectShortNameHistoricalChangeListener : SelfRegisteredXdListener<XdProject>() {
    override fun updatedSyncBeforeConstraints(old: XdProject, current: XdProject) {
        if (old.hasChanges(XdProject::shortName)) {
            val oldName = old.shortName
            // findOrNew reuses an existing record, so a name that was already historical is simply
            // re-pointed at this project.
            val entity = XdProjectHistoricalName.findOrNew { name = oldName }
            entity.project = current
            dropClashes(current.shortName)
        }
    }

    override fun addedSync(added: XdProject) {
        dropClashes(added.shortName)
    }

    // Removes a historical name equal to the given short name and resets the issue id cache
    private fun dropClashes(shortName: String) {
        XdProjectHistoricalName.filter { it.name eq shortName }.firstOrNull()?.let {
            it.delete()
            // The cache is cleared only when a record was actually deleted.
            issueIdCache.clear()
        }
    }

}
