/*
 * Resolves to the shared user prefix collection through userTreeKey, then has the creator wrap
 * that collection together with this key's projects, so one stored user tree can serve lookups for
 * different project sets.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey

open class ProjectBasedUserTreeKey
(
        val project: Iterable<XdProject>,
        val userTreeKey: PrefixIterableKey<BaseFieldValue<XdUser>>,
        val creator: UserPrefixTreeCreator
) : IdentityPrefixCollectionKey<BaseFieldValue<XdUser>> {
    override fun getLookupKey(): PrefixIterableKey<BaseFieldValue<XdUser>> = userTreeKey

    // The result depends on both the given iterable and the projects, and the creator alone
    // decides how they combine.
    override fun wrap(iterable: PrefixIterable<BaseFieldValue<XdUser>>): PrefixIterable<BaseFieldValue<XdUser>> {
        return creator.getUserTreeDelegate(iterable, project)
    }
}
