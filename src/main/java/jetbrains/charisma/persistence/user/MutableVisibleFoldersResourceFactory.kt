package jetbrains.charisma.persistence.user

import javax.ws.rs.ForbiddenException
import jetbrains.charisma.persistent.issueFolders.UserWatchRules
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import kotlin.reflect.KProperty1

/**
 * The folders of a user with the user's watch rules of each; an element is updated (e.g. pinned)
 * by whoever may update the user's profile.
 */
object MutableVisibleFoldersResourceFactory : ReadOnlyResourceFactory<User, List<UserWatchRules>> {
    override fun getSubResourceForEntity(parent: User, property: KProperty1<User, List<UserWatchRules>>, filter: ((User, Any?) -> Boolean)?): Any? =
            object : ReadOnlySequenceWithSubResources<User, UserWatchRules>(parent, property, filter) {
                override fun getElementResource(element: UserWatchRules): Any = object : SingleValueWithSubResources<UserWatchRules>(element) {
                    override fun assertUpdateAccess() {
                        if (!User.canUpdateProfile(parent.xdEntity)) throw ForbiddenException("You are not allowed to update the folders of this user.")
                    }
                }
            }
}
