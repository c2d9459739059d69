/*
 * Holds an abstract persisted bundle of field values, whose elements are linked as children and
 * ordered by their ordinal. Subclasses supply how elements are created and queried in sorted
 * order. This class handles lookup by name, find-or-create, counting, an optional sorting child
 * and queries for where the bundle is used. Merging moves every child into a target bundle,
 * renaming any name collisions, then runs the registered merge handlers, deletes and flushes this
 * bundle, and finally merges each renamed field into its same-named counterpart.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.mergeFieldBundleHandlers
import jetbrains.charisma.customfields.complex.common.moveToBundleDoNotUpdateIssues
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.service.UniqueNameUtil
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.xdLink0_N

@ApiClass
abstract class XdFieldBundle<T : XdField>(entity: Entity) : XdBundle<T>(entity) {
    companion object : XdNaturalEntityType<XdFieldBundle<*>>("FieldBundle", LegacyStoreContainer)

    /**
     * Both delete policies are CLEAR, so deleting either side only unlinks the pair rather than
     * cascading the deletion.
     */
    val children by xdLink0_N(XdField::bundle, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    /**
     * Exposes the raw entity iterable of children in ascending ordinal order.
     */
    protected val sortedChildren: Iterable<Entity> get() = children.sortedBy(XdField::ordinal).entityIterable

    abstract val sortedElements: XdQuery<T>

    abstract fun createElement(name: String): T

    override fun getFieldDefaultUsages(): XdQuery<XdCustomFieldDefaults> =
        XdBundleCustomFieldDefaults.filter { it.bundle eq this@XdFieldBundle }

    open val supportedSortProperties: Collection<XdBundleSortingProperty>
        get() = listOf(XdBundleSortingProperty.NAME, XdBundleSortingProperty.NAME_IGNORE_CASE, XdBundleSortingProperty.SEM_VER)

    /**
     * Returns -1 for an empty bundle, so adding one to it gives 0 as the first ordinal.
     */
    val highestOrdinal: Int get() {
        if (children.isEmpty) return -1

        // descending order puts the highest ordinal first
        return children.sortedBy(XdField::ordinal, asc = false).firstOrNull()?.ordinal ?: -1
    }

    var sorting: XdBundleSorting? by xdChild0_1(XdBundleSorting::bundle)

    /**
     * Orders only by ascending ordinal and ignores any sorting configured on this bundle.
     */
    fun sortValues(values: XdQuery<out XdField>): XdQuery<XdField> {
        return values.sortedBy(XdField::ordinal)
    }

    @ApiMethod(scopes = [ApiScope.PLUGIN])
    open fun findOrCreateElement(name: String): XdField {
        // Trimming before the lookup makes " High" and "High" resolve to one element, and a newly
        // created element is stored with the trimmed name.
        val normalizedName = name.trim()
        return findElement(normalizedName) ?: createElement(normalizedName)
    }

    override fun mergeTo(bundle: XdBundle<*>): XdFieldBundle<*> {
        // Children can only be moved into another field bundle, because the target must expose the
        // children link.
        if (bundle !is XdFieldBundle<*>) {
           throw IllegalArgumentException("Wrong bundle type")
        }
        // move all fields into the target bundle; those colliding by name get a unique name first
        val removedElements = hashMapOf<XdField, XdField>()
        for (child in children.asIterable()) {
            val existingChild = bundle.findElement(child.name)
            if (existingChild != null) {
                // if we have a field in the target bundle with the same name, give our field a unique name and merge it later
                child.name = bundle.getUniqueNameForElement(child.name)
                // Records the renamed field against the target field it must later be merged into.
                removedElements[child] = existingChild
            }

            bundle.children.add(child)
        }

        // Handlers run after every child has moved but before this bundle is deleted, so both
        // bundles still exist when they run.
        mergeFieldBundleHandlers.handlers.forEach { it.handleBundleMerge(this, bundle) }

        delete()
        // Flushing persists the moves and the deletion before the deferred field merges start.
        flush()

        // merge renamed fields into their same-named counterparts after everything else is moved
        removedElements.forEach { (field, existingField) -> field.merge(existingField) { it.name = existingField.name } }

        return bundle
    }

    override val elementsCount get() = children.size()


    @Suppress("UNCHECKED_CAST")
    override fun findElement(name: String): T? {
        // Returns the first child whose name equals the argument, or null; the cast to T is
        // unchecked.
        return children.query(XdField::name eq name).firstOrNull() as T?
    }

    override fun getProjectFieldUsages(): XdQuery<XdProjectCustomField> {
        return XdBundleProjectCustomField.query(XdBundleProjectCustomField::bundle eq this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun replaceWithCopy(project: XdProject, copy: XdBundle<out XdEntity>) {
        // A copy that is not a field bundle fails here with a ClassCastException.
        val bundle = copy as XdFieldBundle<XdField>
        // Only this project's fields that are bound to this bundle are moved, so other projects
        // keep using this bundle.
        for (projectCf in XdBundleProjectCustomField.query((XdBundleProjectCustomField::project eq project)
                and (XdBundleProjectCustomField::bundle eq this)).asIterable()) {
            projectCf.moveToBundleDoNotUpdateIssues(bundle)
        }
    }

    fun copyToAnotherBundle(bundle: XdFieldBundle<*>) {
        // Children are visited unordered, but each ordinal is copied, so the target keeps the same
        // relative order.
        for (elem in children.asSequence()) {
            val newElem = bundle.createElement(elem.name)
            newElem.description = elem.description
            newElem.ordinal = elem.ordinal
            newElem.colorIndex = elem.colorIndex
            newElem.archived = elem.archived
        }
        val sorting = this.sorting
        // When the target does not support the property, its existing sorting stays unchanged.
        if (sorting != null && bundle.supportedSortProperties.contains(sorting.property)) {
            bundle.sorting = XdBundleSorting.new {
                this.property = sorting.property
                this.desc = sorting.desc
            }
        }
    }

    /**
     * A candidate name is accepted once findElement finds no element in this bundle with that
     * name; mergeTo calls this on the target bundle.
     */
    private fun getUniqueNameForElement(name: String) = UniqueNameUtil.generateUniqueName(name) { findElement(it) == null }
}
