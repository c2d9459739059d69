/*
 * Looks up the issue-folders resource and star service beans by name from ServiceLocator on every
 * access and casts them.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.springframework.configuration.runtime.ServiceLocator

val issuesFoldersResource: IssuesFoldersResource get() {
    return ServiceLocator.getBean("issuesFoldersResource") as IssuesFoldersResource
}

val starService: XdStarService get() {
    return ServiceLocator.getBean("starService") as XdStarService
}
