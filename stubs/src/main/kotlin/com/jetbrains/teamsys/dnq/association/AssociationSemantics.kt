// Stand-in for the object layer's legacy link and property accessors: one-way and two-way links, aggregation and plain properties.
package com.jetbrains.teamsys.dnq.association

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.EntityIteratorWithPropId
import com.jetbrains.teamsys.dnq.database.TransientEntityImpl
import java.io.File
import java.io.InputStream

object AssociationSemantics {
    @JvmStatic
    fun getToOne(source: Entity?, linkName: String): Entity? = source?.getLink(linkName)

    @JvmStatic
    fun getToMany(source: Entity?, linkName: String): EntityIterable = source?.getLinks(linkName) ?: EntityIterableBase.EMPTY

    @JvmStatic
    fun getToMany(source: Entity?, linkNames: Collection<String>): EntityIterable = source?.getLinks(linkNames) ?: EntityIterableBase.EMPTY

    @JvmStatic
    fun getToManySize(source: Entity?, linkName: String): Long = source?.getLinks(linkName)?.size() ?: 0L

    @JvmStatic
    fun getAddedLinks(e: TransientEntity, linkName: String): EntityIterable = e.getAddedLinks(linkName)

    @JvmStatic
    fun getRemovedLinks(e: TransientEntity, linkName: String): EntityIterable = e.getRemovedLinks(linkName)

    /** The targets added to any of the links; its iterator tells the link of each. */
    @JvmStatic
    fun getAddedLinks(e: TransientEntity, linkNames: Set<String>): EntityIterable {
        val base = e.getAddedLinks(linkNames) as EntityIterableBase
        val impl = e as? TransientEntityImpl ?: return base
        return object : EntityIterableBase(base.transaction) {
            override fun ids(txn: jetbrains.exodus.entitystore.PersistentStoreTransaction) = base.ids(txn)
            override fun iterator() = EntityIteratorWithPropId(impl.getAddedLinksWithNames(linkNames), transaction)
        }
    }

    @JvmStatic
    fun getRemovedLinks(e: TransientEntity, linkNames: Set<String>): EntityIterable = e.getRemovedLinks(linkNames)

    /** The link's target as it was before the changes of the session. */
    @JvmStatic
    fun getOldValue(e: TransientEntity, linkName: String): Entity? {
        val removed = e.getRemovedLinks(linkName)
        if (!removed.isEmpty) return removed.getFirst()
        if (!e.getAddedLinks(linkName).isEmpty) return null
        return e.getLink(linkName)
    }
}

object DirectedAssociationSemantics {
    @JvmStatic
    fun setToOne(source: Entity?, linkName: String, target: Entity?) {
        source ?: return
        source.setLink(linkName, target)
    }

    @JvmStatic
    fun createToMany(source: Entity?, linkName: String, target: Entity?) {
        if (source != null && target != null) source.addLink(linkName, target)
    }

    @JvmStatic
    fun removeToMany(source: Entity?, linkName: String, target: Entity?) {
        if (source != null && target != null) source.deleteLink(linkName, target)
    }

    @JvmStatic
    fun clearToMany(source: Entity?, linkName: String) {
        source?.deleteLinks(linkName)
    }
}

object UndirectedAssociationSemantics {
    /** Links [many] to [one] by [manyToOneLinkName], and [one] back to it by [oneToManyLinkName]; unlinks the previous one. */
    @JvmStatic
    fun setManyToOne(one: Entity?, oneToManyLinkName: String, manyToOneLinkName: String, many: Entity?) {
        many ?: return
        val old = many.getLink(manyToOneLinkName)
        if (old != null && old.id == one?.id) return
        old?.deleteLink(oneToManyLinkName, many)
        if (one == null) {
            many.deleteLinks(manyToOneLinkName)
        } else {
            many.setLink(manyToOneLinkName, one)
            one.addLink(oneToManyLinkName, many)
        }
    }

    @JvmStatic
    fun setOneToOne(e1: Entity?, e1Toe2LinkName: String, e2Toe1LinkName: String, e2: Entity?) {
        e1 ?: return
        val old = e1.getLink(e1Toe2LinkName)
        if (old != null && old.id == e2?.id) return
        old?.deleteLinks(e2Toe1LinkName)
        if (e2 == null) {
            e1.deleteLinks(e1Toe2LinkName)
        } else {
            e2.getLink(e2Toe1LinkName)?.deleteLinks(e1Toe2LinkName)
            e1.setLink(e1Toe2LinkName, e2)
            e2.setLink(e2Toe1LinkName, e1)
        }
    }

    @JvmStatic
    fun createOneToMany(one: Entity?, oneToManyLinkName: String, manyToOneLinkName: String, many: Entity?) =
            setManyToOne(one, oneToManyLinkName, manyToOneLinkName, many)

    @JvmStatic
    fun removeOneToMany(one: Entity?, oneToManyLinkName: String, manyToOneLinkName: String, many: Entity?) {
        if (one == null || many == null) return
        one.deleteLink(oneToManyLinkName, many)
        many.deleteLink(manyToOneLinkName, one)
    }

    @JvmStatic
    fun createManyToMany(e1: Entity?, e1Toe2LinkName: String, e2Toe1LinkName: String, e2: Entity?) {
        if (e1 == null || e2 == null) return
        e1.addLink(e1Toe2LinkName, e2)
        e2.addLink(e2Toe1LinkName, e1)
    }

    @JvmStatic
    fun removeManyToMany(e1: Entity?, e1Toe2LinkName: String, e2Toe1LinkName: String, e2: Entity?) {
        if (e1 == null || e2 == null) return
        e1.deleteLink(e1Toe2LinkName, e2)
        e2.deleteLink(e2Toe1LinkName, e1)
    }

    @JvmStatic
    fun clearManyToMany(e1: Entity?, e1Toe2LinkName: String, e2Toe1LinkName: String) {
        e1 ?: return
        e1.getLinks(e1Toe2LinkName).toList().forEach { it.deleteLink(e2Toe1LinkName, e1) }
        e1.deleteLinks(e1Toe2LinkName)
    }
}

object AggregationAssociationSemantics {
    /** Makes [child] a child of [parent] (or of none), keeping both sides of the aggregation. */
    @JvmStatic
    fun setManyToOne(parent: Entity?, parentToChildLinkName: String, childToParentLinkName: String, child: Entity?) =
            UndirectedAssociationSemantics.setManyToOne(parent, parentToChildLinkName, childToParentLinkName, child)

    @JvmStatic
    fun setOneToOne(parent: Entity?, parentToChildLinkName: String, childToParentLinkName: String, child: Entity?) =
            UndirectedAssociationSemantics.setOneToOne(parent, parentToChildLinkName, childToParentLinkName, child)

    @JvmStatic
    fun createOneToMany(parent: Entity?, parentToChildLinkName: String, childToParentLinkName: String, child: Entity?) =
            UndirectedAssociationSemantics.setManyToOne(parent, parentToChildLinkName, childToParentLinkName, child)

    @JvmStatic
    fun removeOneToMany(parent: Entity?, parentToChildLinkName: String, childToParentLinkName: String, child: Entity?) =
            UndirectedAssociationSemantics.removeOneToMany(parent, parentToChildLinkName, childToParentLinkName, child)
}

object PrimitiveAssociationSemantics {
    @JvmStatic
    fun get(e: Entity?, propertyName: String, defaultValue: Any?): Any? {
        e ?: return defaultValue
        return try {
            e.getProperty(propertyName) ?: defaultValue
        } catch (ex: EntityRemovedInDatabaseException) {
            defaultValue
        }
    }

    /** The property's value as [propertyType], or [defaultValue] if it has none. */
    @JvmStatic
    fun get(e: Entity?, propertyName: String, propertyType: Class<*>?, defaultValue: Any?): Any? =
            convert(get(e, propertyName, null), propertyType) ?: defaultValue

    @JvmStatic
    fun set(e: Entity?, propertyName: String, propertyValue: Comparable<*>?): Any? {
        e ?: return null
        if (propertyValue == null) e.deleteProperty(propertyName) else e.setProperty(propertyName, propertyValue)
        return propertyValue
    }

    @JvmStatic
    fun set(e: Entity?, propertyName: String, propertyValue: Any?, clazz: Class<*>?): Any? =
            set(e, propertyName, convert(propertyValue, clazz) as Comparable<*>?)

    @JvmStatic
    fun setBlob(e: Entity?, blobName: String, blob: Any?): Any? {
        e ?: return null
        when (blob) {
            null -> e.deleteBlob(blobName)
            is String -> e.setBlobString(blobName, blob)
            is InputStream -> e.setBlob(blobName, blob)
            is File -> e.setBlob(blobName, blob)
            is ByteArray -> e.setBlob(blobName, blob.inputStream())
            else -> throw IllegalArgumentException("Unsupported blob value: ${blob.javaClass}")
        }
        return blob
    }

    @JvmStatic
    fun setBlobWithFixedNewlines(e: Entity?, blobName: String, blobString: String?): Any? =
            setBlob(e, blobName, blobString?.replace("\r\n", "\n")?.replace('\r', '\n'))

    @JvmStatic
    fun getBlobAsString(e: Entity?, blobName: String): String? = e?.getBlobString(blobName)

    @Suppress("IMPLICIT_CAST_TO_ANY")
    private fun convert(value: Any?, type: Class<*>?): Any? {
        if (value == null || type == null || type.isInstance(value)) return value
        val n = value as? Number ?: return value
        return when (type) {
            java.lang.Integer::class.java, Integer.TYPE -> n.toInt()
            java.lang.Long::class.java, java.lang.Long.TYPE -> n.toLong()
            java.lang.Short::class.java, java.lang.Short.TYPE -> n.toShort()
            java.lang.Byte::class.java, java.lang.Byte.TYPE -> n.toByte()
            java.lang.Double::class.java, java.lang.Double.TYPE -> n.toDouble()
            java.lang.Float::class.java, java.lang.Float.TYPE -> n.toFloat()
            else -> value
        }
    }
}
