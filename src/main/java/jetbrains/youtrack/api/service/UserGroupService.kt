package jetbrains.youtrack.api.service

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

interface UserGroupService {
    /**
     * The groups whose names match [query].
     */
    fun filterGroupsInPrefixTrees(query: String): Sequence<XdUserGroup>

    /**
     * The group of [user] that matters most in [project], if any.
     */
    fun getMostRelatedGroup(project: XdProject?, user: XdUser): XdUserGroup?
}

val userGroupService: UserGroupService
    get() = ServiceLocator.getBean("userGroupService") as UserGroupService
