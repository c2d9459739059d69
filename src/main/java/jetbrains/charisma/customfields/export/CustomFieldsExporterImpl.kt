/*
 * Exports issue custom field values as columns. The constructor finds the projects of the given
 * issues, keeps only the project custom fields the logged-in user may read, and builds the column
 * list from their prototypes sorted by ordinal. writeHeader writes one title per prototype and
 * writeValues writes one cell per prototype for an issue, in that same order, so headers and
 * values line up. Both use the prototype list and project-to-field map filled once at
 * construction; a prototype the issue's project does not use yields an empty cell.
 */
package jetbrains.charisma.customfields.export

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.core.service.YouTrackQueryEngine
import jetbrains.youtrack.core.service.YouTrackQueryEngine.SingleValueGetter
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.misc.CustomFieldsExporter
import org.apache.commons.lang.StringUtils

open class CustomFieldsExporterImpl: CustomFieldsExporter {
    /**
     * Column order shared by header and rows, filled from a set and sorted by ordinal.
     */
    private val prototypes: MutableList<XdCustomFieldPrototype> = ArrayList()
    /**
     * For each project seen in the exported issues, maps each readable prototype to that project's
     * field built from it.
     */
    private val projectToField: MutableMap<XdProject, MutableMap<XdCustomFieldPrototype, XdProjectCustomField>> = HashMap()


    //Works with only one entityStore now!
    constructor(issues: Iterable<XdIssue>) {
        // The current persistent session must be a PersistentStoreTransaction, or this cast
        // throws.
        val txn: PersistentStoreTransaction = DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction
        val store: PersistentEntityStoreImpl = txn.store
        val transientSession: TransientStoreSession = DnqUtils.getCurrentTransientSession()

        val engine: YouTrackQueryEngine = ServiceLocator.getBean("queryEngine") as YouTrackQueryEngine

        // Getter from the query engine's all-issues cache, used below to map each issue id to an
        // EntityId that is loaded as its project.
        val cachedInstance: SingleValueGetter = engine.getAllIssues().getOrCreateCachedInstance(txn) as SingleValueGetter

        val mentionedProjects: MutableSet<XdProject> = HashSet()
        for (it in issues) {
            // Issues the getter has no value for are skipped and add no project.
            val projectValue: EntityId? = cachedInstance.getValue(it.entityId)
            projectValue?.let{
                val projectEntity: PersistentEntity = store.getEntity(projectValue)
                // Wraps the persistent project entity through the current transient session before
                // collecting it.
                val transientProject: XdProject = XdProject(transientSession.newEntity(projectEntity))
                mentionedProjects.add(transientProject)
            }
        }

        // Only fields in this permitted set get a column.
        val permittedFields = customFieldsSecurity.getPermittedProjectCustomFieldSet(xdLoggedInUser, Security.CustomFieldsAccess.UNSORTED_READ)

        val accessiblePrototypes =  HashSet<XdCustomFieldPrototype>()
        for (project in mentionedProjects) {
            val fields: MutableMap<XdCustomFieldPrototype, XdProjectCustomField> = HashMap()
            projectToField[project] = fields
            // Filters the project's fields down to the permitted ones before indexing them by
            // prototype.
            for(it in ArrayList<XdProjectCustomField>().apply {
                        project.fields.asIterable().forEach {
                            if(permittedFields.contains(it)) {
                                this.add(it)
                            }
                        }
            }) {
                val prototype = it.prototype
                fields[prototype] = it
                accessiblePrototypes.add(it.prototype);
            }
        }
        // Sorting by ordinal fixes the column order; prototypes with ordinals 3, 1, 2 give columns
        // in order 1, 2, 3.
        prototypes.addAll(accessiblePrototypes.sortedBy {
            it.ordinal
        });
    }

    override public fun writeHeader(writer: DataExportWriter) {
        prototypes.forEach { writer.writeString(it.presentation)}
    }

    override public fun writeValues(issue: XdIssue, writer: DataExportWriter) {
        prototypes.forEach {
            // Returns null when the issue's project or this prototype was not recorded at
            // construction, which leads to an empty cell.
            val field:XdProjectCustomField? = getProjectField(issue.project, it)
            field?.let {
                writeCustomFieldValue(it, issue, writer);
                // Skips the empty-value write below once this prototype's value has been written.
                return@forEach
            }
            writer.writeEmptyValue();
        }
    }

    private fun writeCustomFieldValue(field: XdProjectCustomField, issue: XdIssue, writer: DataExportWriter) {
        val customFieldPrototype: XdCustomFieldPrototype = field.prototype
        val type = customFieldPrototype.type.valueType
        val value = customFieldPrototype.getValue(issue)
        // The prototype type's value type name picks the writer call.
        when (type) {
            "Period" -> {
                // Period values are rendered raw: an all-digit result such as 90 is written as an
                // integer, ? as an empty cell, and anything else as text.
                val strValue = field.valueRenderer.render(value, DetalizationLevel.RAW)
                if (StringUtils.isNumeric(strValue)) {
                    writer.writeInteger(strValue.toInt())
                    return
                }
                if ("?" == strValue) {
                    writer.writeEmptyValue()
                    return
                }
                writer.writeString(strValue)
            }
            "int" -> writer.writeInteger(value as? Int)

            "float" -> writer.writeFloat(value as? Double)
            "dateTime",
            "instant" -> writer.writeDate(value as? Long)
            else -> {writer.writeString(field.valueRenderer.render(value, DetalizationLevel.RAW))}
        }
    }

    /**
     * Null when the project has no map entry or its map lacks this prototype.
     */
    private fun getProjectField(project:XdProject, prototype:XdCustomFieldPrototype): XdProjectCustomField? {
        val projectFieldMap = projectToField[project]
        return projectFieldMap?.get(prototype)
    }
}
