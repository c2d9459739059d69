/*
 * Walks the to-many associations named by the map's keys on one issue, in key order, and yields
 * one transformed value for each linked issue. The inner iterator keeps the current association
 * name together with its entity iterator and moves to the next association only when the current
 * one runs out. Associations with no linked entities are skipped. Subclasses choose the element
 * type through transform, and removal through the iterator throws.
 */
package jetbrains.charisma.persistent.link

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.exodus.core.dataStructures.Pair
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

public abstract class LinksIterable<T>(protected val fromIssue: XdIssue, private val associations: Map<String, DirectedLinkPrototype>) : Iterable<T> {

    /**
     * Receives the issue at the other end, the association's prototype, the association name and
     * whether that association is outward.
     */
    protected abstract fun transform(oppIssue: XdIssue, linkPrototype: XdIssueLinkPrototype, name: String, outward: Boolean): T

    public override fun iterator(): Iterator<T> {
        return LinkIterator()
    }

    private inner class LinkIterator() : MutableIterator<T> {
        private val associationNameIterator: Iterator<String> = associations.keys.iterator()
        /**
         * Null before the first hasNext and again once every association is used up.
         */
        private var associationEntityIterator: Pair<String, Iterator<Entity>>? = null

        public override fun hasNext(): Boolean {
            // The iterator advances only when there is no current iterator or it is exhausted, so
            // repeated hasNext calls without next skip nothing.
            if (associationEntityIterator == null || !associationEntityIterator!!.second.hasNext()) {
                findNextAssociationEntityIterator()
            }
            return associationEntityIterator != null && associationEntityIterator!!.second.hasNext()
        }

        private fun findNextAssociationEntityIterator() {
            // Starting from null lets hasNext report false once no keys remain.
            associationEntityIterator = null
            while (associationEntityIterator == null && associationNameIterator.hasNext()) {
                val nextAssociationName = associationNameIterator.next()
                val it = AssociationSemantics.getToMany(fromIssue.entity, nextAssociationName).iterator()
                // Empty associations are passed over: with keys a (no links) and b (two links),
                // the first hasNext stops on b.
                if (it.hasNext()) {
                    associationEntityIterator = Pair(nextAssociationName, it)
                }
            }
        }

        public override fun next(): T {
            // Calling hasNext here moves to the next association when next is called without a
            // prior hasNext.
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            val oppositeIssue = XdIssue.naturalWrap(associationEntityIterator!!.second.next())
            val currentAssociationName = associationEntityIterator!!.first
            // The current name selects both the prototype and the outward flag.
            val direction = associations[currentAssociationName]!!
            return transform(oppositeIssue, direction.prototype, currentAssociationName, direction.outward)
        }

        public override fun remove() {
            throw UnsupportedOperationException()
        }
    }
}
