// Stand-in for the object layer's model: entity types registered from their classes and plug-ins, and what the model adds to flushes and deletes.
package kotlinx.dnq

import com.jetbrains.teamsys.dnq.database.EntityLifecycle
import com.jetbrains.teamsys.dnq.database.TransientSessionImpl
import com.jetbrains.teamsys.dnq.database.TransientStoreUtil
import jetbrains.exodus.database.EntityChangeType
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.database.exceptions.NullPropertyException
import jetbrains.exodus.database.exceptions.UniqueIndexViolationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.EntityStore
import jetbrains.exodus.entitystore.PropertyValues
import jetbrains.exodus.query.metadata.AssociationEndMetaData
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.exodus.query.metadata.PropertyMetaData
import jetbrains.exodus.query.metadata.PropertyType
import com.jetbrains.teamsys.dnq.database.PropertyConstraint
import kotlinx.dnq.link.OnDeletePolicy
import mu.KLogging
import org.reflections.Reflections
import org.reflections.scanners.SubTypesScanner
import org.reflections.util.ClasspathHelper
import org.reflections.util.ConfigurationBuilder
import org.reflections.util.FilterBuilder
import java.io.File
import java.io.InputStream
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.full.extensionReceiverParameter
import kotlin.reflect.full.getExtensionDelegate
import kotlin.reflect.full.instanceParameter
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaField

object XdModel : KLogging() {

    /** One entity type of the model, with its class, its parent type and the delegates of its properties. */
    class XdHierarchyNode(val entityType: XdEntityType<*>, val entityClass: Class<out XdEntity>) {
        val parentNode: XdHierarchyNode? by lazy { parentOf(entityClass) }

        internal val extensionDelegates = ConcurrentHashMap<String, XdDelegate<*>>()

        /** Delegates of the properties this class declares (or extension properties on it), by Kotlin name. */
        val simpleDelegates: Map<String, XdDelegate<*>> get() = memberDelegates + extensionDelegates

        /** Delegates of this type and its parents. */
        val allDelegates: Map<String, XdDelegate<*>>
            get() = (parentNode?.allDelegates ?: emptyMap()) + simpleDelegates

        val isAbstract: Boolean get() = Modifier.isAbstract(entityClass.modifiers)

        internal val constructor: Constructor<out XdEntity>? by lazy {
            if (isAbstract) null else try {
                entityClass.getConstructor(Entity::class.java)
            } catch (e: NoSuchMethodException) {
                null
            }
        }

        private val memberDelegates: Map<String, XdDelegate<*>> by lazy { readMemberDelegates(this) }

        override fun toString() = "${entityType.entityType} (${entityClass.simpleName})"
    }

    private val byName = ConcurrentHashMap<String, XdHierarchyNode>()
    private val byClass = ConcurrentHashMap<Class<*>, XdHierarchyNode>()
    private val versionCounter = AtomicInteger()
    @Volatile
    private var scanned = false

    /** Packages scanned for entity classes and model plug-ins. */
    var scanPackages: List<String> = listOf("jetbrains", "kotlinx.dnq")

    val version: Int get() = versionCounter.get()

    val hierarchy: Map<String, XdHierarchyNode>
        get() {
            scanJavaClasspath()
            return byName
        }

    fun register(entityType: XdEntityType<*>) {
        val cls = entityType.enclosingEntityClass
        val node = XdHierarchyNode(entityType, cls)
        byName[entityType.entityType] = node
        byClass[cls] = node
        versionCounter.incrementAndGet()
    }

    fun registerNodes(vararg entityTypes: XdEntityType<*>) = entityTypes.forEach { if (byName[it.entityType]?.entityType !== it) register(it) }

    operator fun get(entityType: String): XdHierarchyNode? = byName[entityType] ?: run {
        scanJavaClasspath()
        byName[entityType]
    }

    operator fun get(entityClass: Class<*>): XdHierarchyNode? = nodeOf(entityClass)

    operator fun get(entityClass: KClass<*>): XdHierarchyNode? = nodeOf(entityClass.java)

    fun getOrThrow(entityType: String): XdHierarchyNode = get(entityType) ?: throw IllegalArgumentException("$entityType is not registered")

    /** The node of a class, initializing the class's companion (and so registering it) if needed. */
    private fun nodeOf(cls: Class<*>): XdHierarchyNode? {
        byClass[cls]?.let { return it }
        if (!XdEntity::class.java.isAssignableFrom(cls)) return null
        try {
            cls.declaredFields.firstOrNull { it.name == "Companion" && Modifier.isStatic(it.modifiers) }?.let {
                it.isAccessible = true
                it.get(null)
            }
        } catch (e: Throwable) {
            logger.warn(e) { "Can't initialize the entity type of ${cls.name}" }
        }
        return byClass[cls]
    }

    private fun parentOf(cls: Class<*>): XdHierarchyNode? {
        var s: Class<*>? = cls.superclass
        while (s != null && s != XdEntity::class.java && s != Any::class.java) {
            nodeOf(s)?.let { return it }
            s = s.superclass
        }
        return null
    }

    /** The entity type of a class, or of its nearest super class that has one. */
    fun entityTypeOf(cls: KClass<*>): XdEntityType<*>? {
        (cls.companionObjectInstance as? XdEntityType<*>)?.let { return it }
        return nodeOf(cls.java)?.entityType ?: parentOf(cls.java)?.entityType
    }

    /** The entity type whose class declares the property (or is its extension receiver). */
    fun declaringTypeOf(property: KProperty1<*, *>): XdEntityType<*> {
        val cls = receiverClassOf(property) ?: throw IllegalArgumentException("Can't tell the owner of $property")
        return entityTypeOf(cls) ?: throw IllegalArgumentException("${cls.simpleName} has no entity type")
    }

    private fun receiverClassOf(property: KProperty<*>): KClass<*>? = try {
        (property.instanceParameter ?: property.extensionReceiverParameter)?.type?.classifier as? KClass<*>
    } catch (e: Throwable) {
        null
    }

    /** The model view of an entity, of the class its type is registered with. */
    fun wrap(entity: Entity, fallback: XdEntityType<*>?): XdEntity {
        val node = byName[entity.type] ?: get(entity.type)
                ?: fallback?.let { byName[it.entityType] }
                ?: throw IllegalArgumentException("Entity type ${entity.type} is not registered")
        val ctor = node.constructor ?: throw IllegalArgumentException("Can't make a ${node.entityClass.simpleName} of ${entity.type}")
        return ctor.newInstance(entity)
    }

    private val delegatesByProperty = ConcurrentHashMap<KProperty<*>, XdDelegate<*>>()

    /** The delegate of a property, if the model knows it. */
    fun delegateOf(property: KProperty<*>): XdDelegate<*>? =
            delegatesByProperty[property] ?: findDelegate(property)?.also { delegatesByProperty[property] = it }

    private fun findDelegate(property: KProperty<*>): XdDelegate<*>? {
        val cls = receiverClassOf(property)
        if (cls != null) {
            var node = nodeOf(cls.java)
            while (node != null) {
                node.simpleDelegates[property.name]?.let { return it }
                node = node.parentNode
            }
        }
        return try {
            property.isAccessible = true
            when {
                property is KProperty1<*, *> && property.extensionReceiverParameter != null -> property.getExtensionDelegate() as? XdDelegate<*>
                else -> null
            }?.also { d ->
                if (d.propertyName == null) d.propertyName = property.name
                cls?.let { c -> nodeOf(c.java)?.extensionDelegates?.putIfAbsent(property.name, d) }
                versionCounter.incrementAndGet()
            }
        } catch (e: Throwable) {
            null
        }
    }

    /** The stored name of a property. */
    fun dbNameOf(property: KProperty<*>): String = delegateOf(property)?.name ?: property.name

    /** Registers a delegate that is used before the model knew it, such as one of an extension property. */
    internal fun registerOnUse(thisRef: XdEntity, property: KProperty<*>, delegate: XdDelegate<*>) {
        if (delegate.propertyName != null) return
        delegate.propertyName = property.name
        val cls = receiverClassOf(property)?.java ?: thisRef.javaClass
        val node = nodeOf(cls) ?: return
        if (node.simpleDelegates[property.name] == null) {
            node.extensionDelegates.putIfAbsent(property.name, delegate)
            versionCounter.incrementAndGet()
        }
    }

    /** Adds the extension properties of a plug-in to the model. */
    fun registerPlugin(plugin: XdModelPlugin) {
        plugin.typeExtensions.forEach { delegateOf(it) }
    }

    fun withPlugins(plugins: XdModelPlugins) {
        plugins.plugins.forEach { registerPlugin(it) }
    }

    /** Finds the entity classes and model plug-ins of the scanned packages and registers them. */
    @Synchronized
    fun scanJavaClasspath() {
        if (scanned) return
        scanned = true
        val start = System.currentTimeMillis()
        try {
            // In this stub only the packages listed in scanPackages are scanned. The scanned flag
            // also makes every later call return at once, even if scanPackages has changed since.
            // Xodus-DNQ's scanJavaClasspath scans the URLs of the whole Java classpath.
            val urls = scanPackages.flatMap { ClasspathHelper.forPackage(it) }.distinct()
            val filter = FilterBuilder().apply { scanPackages.forEach { includePackage(it) } }
            val reflections = Reflections(ConfigurationBuilder().setUrls(urls).filterInputsBy(filter).setScanners(SubTypesScanner()))
            reflections.getSubTypesOf(XdEntity::class.java).forEach { nodeOf(it) }
            reflections.getSubTypesOf(XdModelPlugin::class.java).filter { !it.isInterface && !Modifier.isAbstract(it.modifiers) }.forEach { cls ->
                try {
                    registerPlugin(cls.getDeclaredConstructor().newInstance())
                } catch (e: Throwable) {
                    logger.warn(e) { "Can't read model plug-in ${cls.name}" }
                }
            }
        } catch (e: Throwable) {
            logger.warn(e) { "Scanning for entity classes failed" }
        }
        logger.info { "Registered ${byName.size} entity types in ${System.currentTimeMillis() - start} ms" }
    }

    /** Reads the delegates of the properties a class declares, from an instance made over an entity that holds nothing. */
    private fun readMemberDelegates(node: XdHierarchyNode): Map<String, XdDelegate<*>> {
        val fields = node.entityClass.declaredFields.filter { it.name.endsWith("\$delegate") && !Modifier.isStatic(it.modifiers) }
        if (fields.isEmpty()) return emptyMap()
        val concrete = node.constructor ?: byClass.values.firstOrNull { it.constructor != null && node.entityClass.isAssignableFrom(it.entityClass) }?.constructor
        ?: return emptyMap()
        val probe = try {
            concrete.newInstance(ProbeEntity)
        } catch (e: Throwable) {
            logger.warn(e) { "Can't read the properties of ${node.entityClass.simpleName}" }
            return emptyMap()
        }
        val result = LinkedHashMap<String, XdDelegate<*>>()
        fields.forEach { f ->
            f.isAccessible = true
            (f.get(probe) as? XdDelegate<*>)?.let { d ->
                val name = f.name.removeSuffix("\$delegate")
                if (d.propertyName == null) d.propertyName = name
                result[name] = d
            }
        }
        return result
    }

    /** An entity that holds nothing; model instances over it only show their delegates. */
    private object ProbeEntity : Entity {
        override val store: EntityStore get() = throw UnsupportedOperationException()
        override val id: EntityId get() = jetbrains.exodus.entitystore.PersistentEntityId.EMPTY_ID
        override val type: String get() = ""
        override fun getProperty(propertyName: String): Comparable<*>? = null
        override fun setProperty(propertyName: String, value: Comparable<*>) = false
        override fun deleteProperty(propertyName: String) = false
        override fun getPropertyNames(): List<String> = emptyList()
        override fun getBlob(blobName: String): InputStream? = null
        override fun getBlobSize(blobName: String) = -1L
        override fun getBlobString(blobName: String): String? = null
        override fun setBlob(blobName: String, blob: InputStream) {}
        override fun setBlob(blobName: String, file: File) {}
        override fun setBlobString(blobName: String, blobString: String) = false
        override fun deleteBlob(blobName: String) = false
        override fun getBlobNames(): List<String> = emptyList()
        override fun addLink(linkName: String, target: Entity) = false
        override fun addLink(linkName: String, targetId: EntityId) = false
        override fun getLink(linkName: String): Entity? = null
        override fun setLink(linkName: String, target: Entity?) = false
        override fun setLink(linkName: String, targetId: EntityId) = false
        override fun getLinks(linkName: String): EntityIterable = jetbrains.exodus.entitystore.iterate.EntityIterableBase.EMPTY
        override fun getLinks(linkNames: Collection<String>): EntityIterable = jetbrains.exodus.entitystore.iterate.EntityIterableBase.EMPTY
        override fun deleteLink(linkName: String, target: Entity) = false
        override fun deleteLink(linkName: String, targetId: EntityId) = false
        override fun deleteLinks(linkName: String) {}
        override fun getLinkNames(): List<String> = emptyList()
        override fun delete() = false
    }
}

/** What the model adds to a session's flush and delete. */
object XdEntityLifecycle : EntityLifecycle {
    private val synced = java.util.Collections.synchronizedMap(java.util.WeakHashMap<ModelMetaDataImpl, Int>())

    init {
        ModelMetaDataImpl.syncHook = { initMetaData(it) }
    }

    override fun initMetaData(modelMetaData: ModelMetaDataImpl) {
        if (synced[modelMetaData] == XdModel.version) return
        synchronized(this) {
            XdModel.scanJavaClasspath()
            val version = XdModel.version
            if (synced[modelMetaData] == version) return
            XdModel.hierarchy.values.toList().forEach { node ->
                val emd = modelMetaData.entityMetaData(node.entityType.entityType)
                emd.setSuperType(node.parentNode?.entityType?.entityType)
                node.simpleDelegates.forEach { (name, d) ->
                    val dbName = d.dbPropertyName ?: name
                    when (d) {
                        is XdProperty<*, *> -> emd.addPropertyMetaData(PropertyMetaData(dbName,
                                if (d.kind == XdPropertyKind.BLOB || d.kind == XdPropertyKind.BLOB_STRING) PropertyType.BLOB else PropertyType.PRIMITIVE))
                        is XdLinkDelegate<*, *> -> try {
                            emd.addAssociationEndMetaData(AssociationEndMetaData(dbName, d.targetType.entityType, d.cardinality, d.endType,
                                    d.onDelete == OnDeletePolicy.CASCADE, d.onDelete == OnDeletePolicy.CLEAR,
                                    d.onTargetDelete == OnDeletePolicy.CASCADE, d.onTargetDelete == OnDeletePolicy.CLEAR, d.oppositeName))
                        } catch (e: RuntimeException) {
                            XdModel.logger.warn(e) { "Can't register link $name of ${node.entityType.entityType}" }
                        }
                    }
                }
            }
            synced[modelMetaData] = version
        }
    }

    override fun beforeFlush(session: TransientSessionImpl, done: MutableSet<EntityId>) {
        val txn = session.persistentTransaction
        while (true) {
            val ids = txn.changedIds.filter { it !in done && txn.data(it) != null }
            if (ids.isEmpty()) return
            ids.forEach { id ->
                done.add(id)
                if (session.changesOf(id) == null) return@forEach
                val entity = session.entity(id)
                if (XdModel[entity.type] != null) XdModel.wrap(entity, null).beforeFlush()
            }
        }
    }

    override fun beforeDelete(entity: TransientEntity) {
        if (XdModel[entity.type] == null) return
        XdModel.wrap(entity, null).destructor()
    }

    @Suppress("UNCHECKED_CAST")
    override fun checkConstraints(session: TransientSessionImpl, changes: Set<TransientEntityChange>): Set<DataIntegrityViolationException> {
        val errors = LinkedHashSet<DataIntegrityViolationException>()
        val txn = session.persistentTransaction
        val engine = session.store.queryEngine
        changes.filter { it.changeType != EntityChangeType.REMOVE }.forEach { change ->
            val e = change.transientEntity
            val node = XdModel[e.type] ?: return@forEach
            val xd by lazy { XdModel.wrap(e, null) }
            val isNew = change.changeType == EntityChangeType.ADD
            fun changed(name: String) = isNew || change.changedProperties?.contains(name) == true
            var n: XdModel.XdHierarchyNode? = node
            while (n != null) {
                val owner = n
                owner.simpleDelegates.forEach { (propertyName, d) ->
                    if (d !is XdProperty<*, *>) return@forEach
                    val name = d.dbPropertyName ?: propertyName
                    val value = d.readStored(e, name)
                    val builder = d.constraints as kotlinx.dnq.simple.PropertyConstraintBuilder<XdEntity, *>?
                    val required = d.required || builder?.requiredIf?.any { it(xd) } == true
                    if (required && (value == null || value == "")) {
                        errors.add(NullPropertyException(e, name))
                        return@forEach
                    }
                    // This stub finds a duplicate by reading every entity of the owner's type and
                    // its subtypes in the persistent transaction and comparing stored values with
                    // PropertyValues.equal. Xodus-DNQ instead enforces unique properties through
                    // its unique key indices when the session flushes.
                    if (d.unique && value != null && changed(name) && !TransientStoreUtil.isPostponeUniqueIndexes) {
                        val duplicate = engine.typeAndSubTypes(owner.entityType.entityType).any { type ->
                            txn.idsOfType(type).any { id -> id != e.id && PropertyValues.equal(txn.data(id)?.props?.get(name), value) }
                        }
                        if (duplicate) errors.add(UniqueIndexViolationException(e, listOf(name), listOf(value)))
                    }
                    if (changed(name)) builder?.constraints?.forEach { c ->
                        (c as PropertyConstraint<Any?>).check(e, PropertyMetaData(name), value)?.let { errors.add(it) }
                    }
                }
                val type = owner.entityType as? XdNaturalEntityType<XdEntity>
                type?.compositeIndices?.forEach { index ->
                    val names = index.map { XdModel.dbNameOf(it) }
                    if (names.none { changed(it) || change.changedLinksDetailed?.containsKey(it) == true } || TransientStoreUtil.isPostponeUniqueIndexes) return@forEach
                    val values = index.map { p -> (p as KProperty1<XdEntity, *>).get(xd).let { (it as? XdEntity)?.entity?.id ?: it } }
                    // Composite indices are checked the same way in this stub: each entity of the
                    // type and its subtypes is wrapped, and its index properties are read and
                    // compared as a list. Linked entities are reduced to their ids before the
                    // comparison. Xodus-DNQ keeps composite indices as unique key indices.
                    val duplicate = engine.typeAndSubTypes(owner.entityType.entityType).any { t ->
                        txn.idsOfType(t).any { id ->
                            id != e.id && XdModel.wrap(session.entity(id), null).let { other ->
                                index.map { p -> (p as KProperty1<XdEntity, *>).get(other).let { (it as? XdEntity)?.entity?.id ?: it } } == values
                            }
                        }
                    }
                    if (duplicate) errors.add(UniqueIndexViolationException(e, names, values))
                }
                n = owner.parentNode
            }
        }
        return errors
    }
}
