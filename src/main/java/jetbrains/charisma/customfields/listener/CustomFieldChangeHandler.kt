/*
 * Defines the extension point that tells other code about custom-field changes, and a helper that
 * narrows an entity type to entities linked only to given projects. Implementations are asked to
 * veto type changes and are notified of type changes and field replacements, and the global
 * accessor fetches the bean that aggregates them.
 */
package jetbrains.charisma.customfields.listener

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.exodus.query.IterableDecorator
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlin.reflect.KProperty1

/**
 * Keeps only entities whose projects, read through property, all lie in projects, and a null
 * projects returns every entity unfiltered. An entity with no projects passes, because an empty
 * list is contained in any set.
 */
inline fun <reified R : XdEntity> XdEntityType<out R>.filterByProjects(property: KProperty1<R, XdQuery<XdProject>>,
                                                                       projects: Iterable<XdProject>?): XdQuery<R> {
    val projectsSet = projects?.toSet() ?: return all()
    val entities = all().asIterable().filter {
        projectsSet.containsAll(property.get(it).toList())
    }.filterNotNull().map { it.entity }
    return when {
        // An empty match yields an empty query instead of wrapping an empty iterable.
        entities.isEmpty() -> emptyQuery()
        else -> all().query(IterableDecorator(entities))
    }
}

/**
 * Keeps what depends on custom fields consistent when a field changes its type or a project field
 * is replaced by one of another prototype.
 */
interface CustomFieldChangeHandler {
    /** Throws when the field may not take the type. */
    fun assertCanChangeType(field: XdCustomFieldPrototype, targetType: CustomFieldType<*, *>)

    fun handleReplaceProjectField(from: XdProjectCustomField, to: XdProjectCustomField)

    /**
     * These defaults do nothing, so an implementation overrides only the notifications it needs.
     */
    fun handleChangeFieldType(field: XdCustomFieldPrototype, oldType: CustomFieldType<*, *>) {}

    fun afterReplaceProjectFields(from: XdCustomFieldPrototype, to: XdCustomFieldPrototype, projects: Iterable<XdProject>?) {}
}

val customFieldChangeHandlers: CustomFieldChangeHandlers
    get() = ServiceLocator.getBean("customFieldChangeHandlers") as CustomFieldChangeHandlers
