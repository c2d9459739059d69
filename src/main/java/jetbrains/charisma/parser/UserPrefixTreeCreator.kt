/*
 * Contract for building the user prefix collection, recalculating it, and wrapping an existing
 * collection with a list of projects; the top-level property fetches the implementation from the
 * service locator.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IdentityPrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterable

import jetbrains.springframework.configuration.runtime.ServiceLocator

interface UserPrefixTreeCreator {
    fun createUserTree() : IdentityPrefixCollection<BaseFieldValue<XdUser>>
    fun getUserTreeDelegate(tree: PrefixIterable<BaseFieldValue<XdUser>>, projects: Iterable<XdProject>) : IdentityPrefixCollection<BaseFieldValue<XdUser>>
    fun recalculateUserTree()
}

/**
 * Looked up by bean name on every access, and the cast throws if that bean is not a
 * UserPrefixTreeCreator.
 */
val userPrefixTreeCreator: UserPrefixTreeCreator get() = ServiceLocator.getBean("userPrefixTreeCreator") as UserPrefixTreeCreator
