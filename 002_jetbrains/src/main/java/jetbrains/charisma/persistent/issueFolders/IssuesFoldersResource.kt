package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

/**
 * The issue folders (projects, tags and saved searches) the current user may read.
 */
@Component("issuesFoldersResource")
open class IssuesFoldersResource : XodusRootEntitySequenceResource(gapStoreProvider, IssueFoldersMapping(), defaultSecurityFilter) {
    override fun getAll(): Sequence<DatabaseEntity> =
            XdIssueFolder.all().asSequence().map { typeMapping.wrap(it.entity) }.filter { it.canAccess() }
}
