/*
 * Base for custom field types: subclasses supply an installer, value wrapping, storage, filtering
 * and comparison, and this class routes public calls through them. On bean construction,
 * installAndListen builds the installer, starts it listening and then creates the alone field. The
 * installer is lateinit, so getFilterField, addFieldToPrefixTrees, removeFieldFromPrefixTrees and
 * install must not run before that. Public setters convert raw input with wrapValue or
 * wrapSingleValue before calling the protected do* methods. registerAssociation adds an issue link
 * named by the prototype id to the model metadata and reserves that link id in the store.
 */
package jetbrains.charisma.customfields.plugin

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.main.isEmpty
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.exodus.query.IterableDecorator
import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryEntities

import org.springframework.beans.factory.annotation.Autowired

/**
 * Value is the type used for whole-field reads and writes, and SingleValue is the element type
 * used by setValues, addValue, removeValue, getValues and filterIssues.
 */
abstract class CustomFieldType<Value : Any?, SingleValue : Any> : IPrefixTreeInstaller {
    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    /**
     * Subclasses must assign this before namePresentation is read, or the lateinit access throws.
     */
    protected lateinit var localizationId: String

    open val associationType: AssociationType = AssociationType.Undirected
    open val valueClass: Class<*> = Entity::class.java

    abstract fun isMultiValue(): Boolean
    open fun isHidden(): Boolean = false
    abstract val valueType: String
    open val isBundleType: Boolean = false

    /**
     * Field type name.
     */
    open lateinit var name: String
    open val typeName: String
        get() = this::class.java.name

    private lateinit var installer: CustomFieldInstaller
    var aloneCustomField: IField? = null

    val namePresentation: String
        get() = localizer.localizedMsg(localizationId)

    @PostConstruct
    fun installAndListen() {
        // The installer is stored only after listen() returns, and the alone field is created
        // after that, so createAloneCustomField can already reach getFilterField.
        val installer = createInstaller()
        installer.listen()
        this.installer = installer
        aloneCustomField = createAloneCustomField()
    }

    abstract protected fun createAloneCustomField(): IField?

    fun getFilterField(prototype: XdCustomFieldPrototype): IField? {
        return installer.getFilterField(prototype)
    }

    protected abstract fun createInstaller(): CustomFieldInstaller

    open fun registerAssociation(prototype: XdCustomFieldPrototype) {
        val metaData = DnqUtils.getModelMetaData() as ModelMetaDataImpl
        val linkName = prototype.id

        // This check makes repeated registration of the same prototype a no-op instead of adding a
        // duplicate association.
        if (!metaData.hasAssociation(XdIssue.entityType, valueType, linkName)) {
            // The issue end holds 0..n values for multi-valued types and 0..1 for single-valued
            // ones, while the opposite end below is always 0..n.
            val associationEndCardinality = if (isMultiValue()) AssociationEndCardinality._0_n else AssociationEndCardinality._0_1
            metaData.addAssociation(XdIssue.entityType, this.valueType, associationType, linkName, associationEndCardinality, false, true, false, true, linkName, AssociationEndCardinality._0_n, false, false, false, false)

            val store = persistentEntityStore
            // The store's current transaction is used here, so registration is expected to run
            // inside one.
            val txn: PersistentStoreTransaction = store.andCheckCurrentTransaction
            // Passing true lets the store allocate an id for the new link name if it has none yet.
            store.getLinkId(txn, linkName, true)
        }
    }

    /**
     * Unlike registerAssociation, this does not check that the association exists before removing
     * it.
     */
    open fun unregisterAssociation(prototype: XdCustomFieldPrototype) {
        val metaData = DnqUtils.getModelMetaData()
        val linkName = prototype.id
        metaData.removeAssociation(XdIssue.entityType, linkName)
    }

    fun addFieldToPrefixTrees(prototype: XdCustomFieldPrototype) {
        installer.add(prototype)
    }

    fun removeFieldFromPrefixTrees(prototype: XdCustomFieldPrototype) {
        installer.remove(prototype)
    }

    override fun install() {
        installer.install()
    }

    /**
     * By default a type exposes no defaults, and setDefaults below ignores its input.
     */
    open fun getDefaults(prototype: XdCustomFieldPrototype): Map<String, String?> = emptyMap()

    open fun setDefaults(prototype: XdCustomFieldPrototype, defaultsMap: Map<String, String?>?) {

    }

    open fun createEmptyDefaults(): XdCustomFieldDefaults {
        return XdCustomFieldDefaults.new()
    }

    /**
     * Custom field format text representation
     */
    abstract fun getValueRenderer(nullValueText: String): FieldValueRenderer

    fun setValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: Any?) {
        // A null value bypasses wrapValue, so doSetValue receives null rather than a wrapped
        // value.
        val xdValue = value?.let { wrapValue(value) }
        doSetValue(issue, prototype, xdValue)

    }

    protected abstract fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: Value?)

    fun setValues(issue: XdIssue, prototype: XdCustomFieldPrototype, values: Iterable<Any>) {
        // Every element is wrapped into a new list before doSetValues runs, so a failing wrap
        // stops the call before anything is stored.
        doSetValues(issue, prototype, values.map { wrapSingleValue(it) })
    }

    protected abstract fun doSetValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, values: Iterable<SingleValue>)

    fun addValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any) {
        return doAddValue(issue, prototype, wrapSingleValue(value))
    }

    protected abstract fun doAddValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: SingleValue)

    fun removeValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any) {
        doRemoveValue(issue, prototype, wrapSingleValue(value))
    }

    protected abstract fun doRemoveValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: SingleValue)

    protected abstract fun wrapSingleValue(value: Any): SingleValue
    protected abstract fun wrapValue(value: Any): Value

    abstract fun getValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Value?

    abstract fun getValues(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Iterable<SingleValue>

    fun getProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField {
        // An existing project field for this prototype is returned as is, and its settings are
        // left untouched.
        val pcf = project.fields.query(XdProjectCustomField::prototype eq prototype).firstOrNull()
        if (pcf != null) return pcf

        val sharedField = createProjectCustomField(project, prototype)
        // Prototype defaults are applied only to a newly created project field.
        prototype.defaults.applyDefaults(sharedField)

        return sharedField
    }

    abstract protected fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField

    fun findOrCreatePrototype(name: String): XdCustomFieldPrototype {
        // Looks up a prototype by name and this type, and creates one only when none is found.
        return XdCustomFieldPrototype.findPrototype(name, this) ?: XdCustomFieldPrototype.new(name, this)
    }

    /**
     * Get issues query filtered by value, entity list or some custom parameters
     */
    abstract fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: SingleValue?): XdQuery<XdIssue>

    fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean {
        if (value == null) {
            // A null value is refused when the issue's project has no field for this prototype.
            // Otherwise a draft issue always accepts it, and a non-draft issue accepts it only if
            // the field allows empty values.
            val field = prototype.getProjectCustomField(issue.project) ?: return false
            return issue.isDraft || field.canBeEmpty
        }
        return canSetNotEmptyValue(issue, prototype, value)
    }

    abstract fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any): Boolean

    fun sortValues(values: Iterable<Any>): Iterable<Any> {
        // Returns a new sorted list ordered by this type's compare, and leaves the input
        // unchanged.
        return values.sortedWith { o1, o2 -> compare(o1, o2) }
    }

    /**
     * Sort values according the field type
     */
    abstract fun compare(val1: Any?, val2: Any?): Int

    /**
     * Accepts either an XdQuery, which is returned as is, or an Iterable. Any other value fails on
     * the cast below.
     */
    protected inline fun <T : XdEntity> wrapToQuery(value: Any, entityType: XdEntityType<T>): XdQuery<T> {
        if (value is XdQuery<*>) return value as XdQuery<T>
        val iterable = value as Iterable<*>
        if (iterable.isEmpty()) {
            return entityType.emptyQuery()
        }
        // Only the first element is inspected, so a mix of raw Entity and XdEntity elements is
        // treated by whichever kind comes first.
        if (iterable.first() is Entity) {
            return entityType.queryEntities(iterable as Iterable<Entity>)
        }
        if (value is Collection<*> && value.isEmpty()) {
            return entityType.emptyQuery()
        }
        // The remaining case expects XdEntity elements: nulls are dropped and each element is
        // unwrapped to its entity. For example, [issueA, null] becomes a query over issueA's
        // entity alone.
        return entityType.all().query(IterableDecorator(iterable.filterNotNull().map { (it as XdEntity).entity }))
    }
}
