/*
 * Presents the users who watch an issue as REST entities, and as a mutable collection whose
 * changes are written straight to the stored issue. IssueWatchersCollection takes users and star
 * flags from a WatchersCalculator and builds a new IssueWatcher for each element. Adding, removing
 * and IssueWatcher.updateFrom all go through watch or unwatch on the issue's stored entity.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.persistent.tag.unwatch
import jetbrains.youtrack.persistent.tag.watch

/**
 * A user who watches an issue; [isStarred] tells whether the user has starred it.
 */
@RestPublic
open class IssueWatcher(var user: User? = null, var issue: Issue? = null, isStarred: Boolean = false) : SingletonEntity() {
    var isStarred: Boolean = isStarred

    /**
     * Keys each watcher by its user's id, and falls back to the inherited id when there is no
     * user.
     */
    override val id: String
        get() = user?.id ?: super.id

    /**
     * A watcher with no user cannot be accessed.
     */
    override fun canAccess(): Boolean = user?.canAccess() ?: false

    /**
     * Starring or unstarring is the only change a watcher takes.
     */
    override fun updateFrom(that: Entity) {
        // An update that does not carry isStarred changes nothing.
        if (!that.provides(IssueWatcher::isStarred)) return
        val starred = (that as IssueWatcher).isStarred
        // Without an issue or a user nothing is stored, and isStarred keeps its old value.
        val xdIssue = issue?.xdEntity ?: return
        val xdUser = user?.xdEntity ?: return
        if (starred) xdIssue.watch(xdUser) else xdIssue.unwatch(xdUser)
        // The flag is set only after watch or unwatch has run, so it matches what was stored.
        isStarred = starred
    }
}

/**
 * The watchers [calculator] finds for [issue]; adding one stars the issue for its user, removing
 * one unstars it.
 */
class IssueWatchersCollection(private val calculator: WatchersCalculator, private val issue: Issue) : AbstractMutableCollection<IssueWatcher>() {
    override val size: Int
        get() = calculator.getSize()

    override fun iterator(): MutableIterator<IssueWatcher> = object : MutableIterator<IssueWatcher> {
        // The watchers are copied into a list when the iterator is made, so unwatching during
        // iteration does not touch the source being walked.
        private val users = calculator.getWatchers().toList().iterator()
        private var last: IssueWatcher? = null

        override fun hasNext() = users.hasNext()

        override fun next(): IssueWatcher {
            val user = users.next()
            return IssueWatcher(jetbrains.youtrack.gaprest.db.XodusDatabase.wrap(User::class.java, user.entity), issue, calculator.isStarrer(user)).also { last = it }
        }

        override fun remove() {
            // Calling remove before next throws; otherwise the last watcher is unwatched through
            // the collection.
            this@IssueWatchersCollection.remove(last ?: throw IllegalStateException())
        }
    }

    override fun add(element: IssueWatcher): Boolean {
        // A watcher without a user is not added, and the call returns false.
        issue.xdEntity.watch(element.user?.xdEntity ?: return false)
        return true
    }

    override fun remove(element: IssueWatcher): Boolean {
        issue.xdEntity.unwatch(element.user?.xdEntity ?: return false)
        return true
    }
}
