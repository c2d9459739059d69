/*
 * Exposes an issue's watch state as a REST resource: a read-write star flag, the live watcher
 * collection, and a read-only list of users who watch the issue through its duplicates. Building
 * an instance with an issue registers that issue's entity as the single container in the current
 * context. Both watcher lists share one lazily built calculator and pass through the companion's
 * visibility filter.
 */
package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.OneWayDelegateImpl
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.tag.hasStar
import jetbrains.youtrack.persistent.tag.unwatch
import jetbrains.youtrack.persistent.tag.watch
import kotlin.reflect.KProperty

@RestPublic
open class IssueWatchers(@get:JsonIgnore internal val issue: Issue? = null) : DelegateProvider<IssueWatchers>() {

    /**
     * Skipped when issue is null, as in the default-constructed instance.
     */
    init {
        issue?.apply { GapContext.value.setSingleContainer(issue.entity) }
    }

    private val hasStarDelegate = delegate {
        object : PropertyDelegate<IssueWatchers, Boolean>() {
            override fun getValue(thisRef: IssueWatchers, property: KProperty<*>): Boolean {
                return thisRef.issue!!.xdEntity.hasStar()
            }

            /**
             * True calls watch and false calls unwatch. Like the getter, this throws on an
             * instance built without an issue.
             */
            override fun setValue(thisRef: IssueWatchers, property: KProperty<*>, value: Boolean) {
                when {
                    value -> thisRef.issue!!.xdEntity.watch()
                    else -> thisRef.issue!!.xdEntity.unwatch()
                }
            }
        }
    }

    var hasStar: Boolean by hasStarDelegate

    private val issueWatchersDelegate = delegate {
        // The name and class arguments are ignored. The collection wraps the shared calculator, so
        // it and duplicateWatchers read the same computed data.
        OneWayDelegateImpl({ self: IssueWatchers, _: String, _: Class<out IssueWatcher> ->
            IssueWatchersCollection(self._issueWatchers!!, self.issue!!)
        }, IssueWatcher::class.java,
                LinkMetaData(linkedResourceFactory = IssueWatchersResourceFactory, linkFilter = viewWatchersFilter))
    }

    var issueWatchers: MutableCollection<IssueWatcher> by issueWatchersDelegate

    /**
     * Computed on first access and then cached. It is null without an issue, which makes the
     * dereferences here throw.
     */
    internal val _issueWatchers by lazy { issue?.let { WatchersCalculatorFactory.create(issue.xdEntity) } }

    private val duplicateWatchersDelegate = readOnlyDelegate {
        val watchers = _issueWatchers!!
        // Each entry pairs a user with the duplicate issue they watch. The flag comes from
        // isDuplicateStarrer for that user.
        watchers.getDuplicatesWatchers().entries.map { (user, xdIssue) ->
            IssueWatcher(XodusDatabase.wrap(User::class.java, user.entity),
                    XodusDatabase.wrap(Issue::class.java, xdIssue.entity),
                    watchers.isDuplicateStarrer(user)
            )
        }
    }.filter(viewWatchersFilter)

    open val duplicateWatchers by duplicateWatchersDelegate

    /**
     * An empty id stands for an instance built without an issue.
     */
    override val id: String
        get() = issue?.id ?: ""

    override fun canAccess() = issue!!.canAccess()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Only hasStar is copied from the incoming entity; the watcher lists are left unchanged.
        this.apply(that, IssueWatchers::hasStar)
    }

    companion object {
        // A watcher is shown only if the issue allows viewing watchers and the watcher itself is accessible
        val viewWatchersFilter = { issueWatcher: IssueWatchers, watcher: Any? ->
            issueWatcher.issue?.xdEntity?.isAccessible(Operation.VIEW_WATCHERS) ?: false && (watcher as? IssueWatcher)?.canAccess() == true
        }
    }
}
