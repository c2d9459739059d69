/*
 * Wraps a RuleType as a REST delegate whose id, name, description and notify flag are all read
 * from it; each getter needs a non-null type, and access is always allowed.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.core.watch.RuleType

open class WatchRuleType(open val type: RuleType? = null) : DelegateProvider<WatchRuleType>() {
    override val id: String
        get() = type!!.name
    open val name: String
        get() = type!!.getName()
    open val description: String
        get() = type!!.description
    open val notify: Boolean
        get() = type!!.isNotify

    override fun canAccess(): Boolean {
        return true
    }
}
