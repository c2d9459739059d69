package jetbrains.youtrack.api.user

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Moves what refers to a group to another one when groups are merged or a group is deleted.
 */
interface UserGroupMergeHandler {
    fun groupMerged(from: XdUserGroup, to: XdUserGroup)

    fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup)

    /**
     * Whether anything this handler looks after refers to [group].
     */
    fun hasUsages(group: XdUserGroup): Boolean
}

/**
 * All [UserGroupMergeHandler] beans together.
 */
@Component("userGroupMergeHandlers")
class UserGroupMergeHandlers {
    @Autowired(required = false)
    var handlers: List<UserGroupMergeHandler> = emptyList()

    /**
     * Whether any handler finds a use of [group].
     */
    fun hasUsages(group: XdUserGroup) = handlers.any { it.hasUsages(group) }
}

val userGroupMergeHandlers: UserGroupMergeHandlers
    get() = ServiceLocator.getBean("userGroupMergeHandlers") as UserGroupMergeHandlers
