package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import kotlinx.dnq.query.asSequence
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * The issue folders (projects, tags and saved searches) the current user may read.
 */
open class IssuesFoldersResource : XodusRootEntitySequenceResource(gapStoreProvider, IssueFoldersMapping(), defaultSecurityFilter) {
    override fun getAll(): Sequence<DatabaseEntity> =
            XdIssueFolder.all().asSequence().map { typeMapping.wrap(it.entity) }.filter { it.canAccess() }
}

/**
 * Declares the bean of [IssuesFoldersResource] here, not on the class, so that its subclasses that
 * are REST resources of their own are not looked up as that bean.
 */
@Configuration
open class IssuesFoldersConfiguration {
    @Bean("issuesFoldersResource")
    open fun issuesFoldersResource() = IssuesFoldersResource()
}
