/*
 * Caches, for each link direction, a map from association name to a prototype paired with its
 * direction flag, plus a map of the inward names of aggregation prototypes. refresh must run
 * before the getters see anything; until then they return empty maps. refresh rebuilds every map
 * from the stored prototypes under the write lock, and the cached getters read under the read
 * lock. The two-argument getAssociationsSet and getAssociations overloads work out names for one
 * prototype directly and never read the cache.
 */
package jetbrains.charisma.persistent.link

import java.util.LinkedHashMap
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

import jetbrains.charisma.persistent.link.LinkDirection.*
import jetbrains.youtrack.core.annotations.LocalScoped
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

import kotlinx.dnq.query.asSequence

import org.springframework.stereotype.Component

@LocalScoped
@Component("linkAssociationsCache")
class LinkAssociationsCache {

    /**
     * One lock guards all four maps: refresh replaces them under the write lock, and the getters
     * fetch them under the read lock. A map is never changed once it is set, so a caller may keep
     * and iterate what a getter returned.
     */
    private val lock: ReadWriteLock = ReentrantReadWriteLock()
    /**
     * Keyed by inward association name and filled only from prototypes whose aggregation flag is
     * set.
     */
    private var inwardAggregationAssociations: Map<String, XdIssueLinkPrototype> = emptyMap()
    /**
     * Holds both the outward and the inward name of every prototype, so its key set is every known
     * association name.
     */
    private var bothAssociations: Map<String, DirectedLinkPrototype> = emptyMap()
    private var outwardAssociations: Map<String, DirectedLinkPrototype> = emptyMap()
    private var inwardAssociations: Map<String, DirectedLinkPrototype> = emptyMap()

    fun getInwardAggregationAssociations(): Map<String, XdIssueLinkPrototype> {
        lock.readLock().withLock {
            return inwardAggregationAssociations
        }
    }

    fun getAssociationsSet(link: DirectedLink): Set<String> = getAssociationsSet(link.direction, link.prototype)

    /**
     * The true argument asks for the outward name. A null direction gives an empty set, and for
     * BOTH the set has one element if the two names are equal.
     */
    fun getAssociationsSet(direction: LinkDirection?, prototype: XdIssueLinkPrototype): Set<String> {
        return when (direction) {
            OUTWARD -> setOf(prototype.getAssociationName(true))
            INWARD -> setOf(prototype.getAssociationName(false))
            BOTH -> setOf(prototype.getAssociationName(true), prototype.getAssociationName(false))
            else -> setOf()
        }
    }

    fun getAssociations(link: DirectedLink): Map<String, DirectedLinkPrototype> = getAssociations(link.direction, link.prototype)

    /**
     * For BOTH the inward entry is listed first, so if both names are equal, mapOf keeps the
     * outward pair.
     */
    fun getAssociations(direction: LinkDirection?, prototype: XdIssueLinkPrototype): Map<String, DirectedLinkPrototype> {
        return when (direction) {
            OUTWARD -> mapOf(prototype.getAssociationName(true) to DirectedLinkPrototype(prototype, true))
            INWARD -> mapOf(prototype.getAssociationName(false) to DirectedLinkPrototype(prototype, false))
            BOTH -> mapOf(
                    prototype.getAssociationName(false) to DirectedLinkPrototype(prototype, false),
                    prototype.getAssociationName(true) to DirectedLinkPrototype(prototype, true))
            else -> mapOf()
        }
    }

    /**
     * Unlike the per-prototype overloads, a null direction throws here instead of returning an
     * empty map.
     */
    fun getAssociations(linkDirection: LinkDirection?): Map<String, DirectedLinkPrototype> {
        lock.readLock().withLock {
            return when (linkDirection) {
                OUTWARD -> outwardAssociations
                INWARD -> inwardAssociations
                BOTH -> bothAssociations
                else -> throw IllegalArgumentException()
            }
        }
    }

    fun getAllAssociations(): Set<String> {
        return getAssociations(BOTH).keys
    }

    /**
     * Queries the store on every read instead of using the cache. A directed prototype yields an
     * OUTWARD and an INWARD link, and any other prototype yields one BOTH link.
     */
    val allDirectedLinks: Sequence<DirectedLink>
        get() = XdIssueLinkPrototype.all().asSequence().flatMap {
            if (it.directed) {
                sequenceOf(it.getDirectedLink(OUTWARD), it.getDirectedLink(INWARD))
            } else {
                sequenceOf(it.getDirectedLink(BOTH))
            }
        }

    /**
     * Rebuilds everything from the stored prototypes into new maps, so the names of removed
     * prototypes are dropped.
     */
    fun refresh() {
        lock.writeLock().withLock {
            val inwardAggregationAssociations = LinkedHashMap<String, XdIssueLinkPrototype>()
            val bothAssociations = LinkedHashMap<String, DirectedLinkPrototype>()
            val outwardAssociations = LinkedHashMap<String, DirectedLinkPrototype>()
            val inwardAssociations = LinkedHashMap<String, DirectedLinkPrototype>()
            // The new maps are assigned to the fields only after this loop, so if iteration
            // throws, the previous maps stay in place.
            for (linkPrototype in XdIssueLinkPrototype.all().asIterable()) {
                val inwardAssociation = linkPrototype.getAssociationName(false)
                val outwardAssociation = linkPrototype.getAssociationName(true)
                val outwardPair = DirectedLinkPrototype(linkPrototype, true)
                val inwardPair = DirectedLinkPrototype(linkPrototype, false)
                if (linkPrototype.aggregation) {
                    inwardAggregationAssociations[inwardAssociation] = linkPrototype
                }
                // Outward is put before inward, so when a prototype's two names are equal, the
                // inward pair is the value kept. A name repeated across prototypes keeps the last
                // prototype's pair.
                bothAssociations[outwardAssociation] = outwardPair
                bothAssociations[inwardAssociation] = inwardPair
                outwardAssociations[outwardAssociation] = outwardPair
                inwardAssociations[inwardAssociation] = inwardPair
            }
            this.inwardAggregationAssociations = inwardAggregationAssociations
            this.bothAssociations = bothAssociations
            this.outwardAssociations = outwardAssociations
            this.inwardAssociations = inwardAssociations
        }
    }
}
