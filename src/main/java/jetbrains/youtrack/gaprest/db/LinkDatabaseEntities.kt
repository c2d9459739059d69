/*
 * Backs link collections with the store's association helpers. The base class reads source's links
 * under name and writes one-way links. The two subclasses also keep an opposite link on each
 * target in step: one for many-to-many, one for a single owner per target. Every add and remove
 * first resolves the element to its stored entity with stored(). It returns false without writing
 * when the link is already present or already absent.
 */
package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.helpers.getQueryEngine
import jetbrains.youtrack.gaprest.db.util.find

/**
 * The entities [source] links to by [name]: adding links one more, removing unlinks it.
 */
open class LinkDatabaseEntities<S : DatabaseEntity, T : DatabaseEntity>(val source: S, val name: String, override val entityType: Class<out T>) : DatabaseEntities<T> {
    override val iterable: Iterable<Entity>
        get() = source.entity.getLinks(name)

    override val queryEngine: QueryEngine
        get() = getQueryEngine(source)

    /**
     * The stored entity [element] stands for.
     */
    protected fun stored(element: T): Entity = (if (element.isStored) element else element.find()).entity

    override fun add(element: T): Boolean {
        val target = stored(element)
        // A duplicate add leaves exactly one link and returns false, as MutableCollection expects.
        if (target in iterable) return false
        DirectedAssociationSemantics.createToMany(source.entity, name, target)
        return true
    }

    override fun remove(element: T): Boolean {
        val target = stored(element)
        if (target !in iterable) return false
        // Drops only source's link under name; the target entity stays stored.
        DirectedAssociationSemantics.removeToMany(source.entity, name, target)
        return true
    }

    override fun clear() {
        // Removes every link under name in one call, whatever entities they point to.
        DirectedAssociationSemantics.clearToMany(source.entity, name)
    }
}

/**
 * The entities [source] links to by [directName], each linking back to [source] by
 * [oppositeName], as many of them may.
 */
open class LinkDatabaseEntitiesManyToMany<S : DatabaseEntity, T : DatabaseEntity>(source: S, directName: String, val oppositeName: String, entityType: Class<out T>) :
        LinkDatabaseEntities<S, T>(source, directName, entityType) {
    override fun add(element: T): Boolean {
        val target = stored(element)
        if (target in iterable) return false
        // Also links target back to source by oppositeName, so each side lists the other.
        UndirectedAssociationSemantics.createManyToMany(source.entity, name, oppositeName, target)
        return true
    }

    override fun remove(element: T): Boolean {
        val target = stored(element)
        if (target !in iterable) return false
        UndirectedAssociationSemantics.removeManyToMany(source.entity, name, oppositeName, target)
        return true
    }

    override fun clear() {
        // Clears the links on both sides, not only source's list.
        UndirectedAssociationSemantics.clearManyToMany(source.entity, name, oppositeName)
    }
}

/**
 * The entities [source] links to by [directName], each linking back to [source], its only one, by
 * [oppositeName].
 */
open class LinkDatabaseEntitiesOneToMany<S : DatabaseEntity, T : DatabaseEntity>(source: S, directName: String, val oppositeName: String, entityType: Class<out T>) :
        LinkDatabaseEntities<S, T>(source, directName, entityType) {
    override fun add(element: T): Boolean {
        val target = stored(element)
        if (target in iterable) return false
        // Makes source the single owner of target under oppositeName, as well as adding the direct
        // link.
        UndirectedAssociationSemantics.createOneToMany(source.entity, name, oppositeName, target)
        return true
    }

    override fun remove(element: T): Boolean {
        val target = stored(element)
        if (target !in iterable) return false
        UndirectedAssociationSemantics.removeOneToMany(source.entity, name, oppositeName, target)
        return true
    }

    override fun clear() {
        // The links are copied with toList before the loop, because each removal changes source's
        // links. Each link goes through removeOneToMany, so every target's back link is cleared
        // too.
        iterable.toList().forEach { UndirectedAssociationSemantics.removeOneToMany(source.entity, name, oppositeName, it) }
    }
}
