/*
 * Fetches the IssueFoldersMapping component by its bean name from ServiceLocator on each access.
 */
@file:JvmName("IssueFoldersMappingKt")

package jetbrains.charisma.persistent.issueFolders

import jetbrains.springframework.configuration.runtime.ServiceLocator

val issueFoldersMapping: IssueFoldersMapping get() {
    return ServiceLocator.getBean("issueFoldersMapping") as IssueFoldersMapping
}
