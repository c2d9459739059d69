/*
 * Moves a set of projects from one custom field prototype to another. assertMoveProjectsAllowed
 * runs the name-conflict check for each project, and moveProjectsRaw does the move but does not
 * call that check itself. For each project, moveProjectsRaw builds the new project field, notifies
 * the change handlers, and detaches and deletes the old field. It then copies every issue's values
 * from the old prototype to the new one in flushed batches. While this runs, the new field's
 * canBeEmpty flag is forced to true.
 */
package jetbrains.charisma.customfields.common

import com.jetbrains.teamsys.dnq.association.AggregationAssociationSemantics
import jetbrains.charisma.customfields.listener.customFieldChangeHandlers
import jetbrains.charisma.customfields.parser.NameValidationService
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.first
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.take
import kotlinx.dnq.query.iterator
import mu.KLogging

object MoveProjectUtil : KLogging() {
    fun assertMoveProjectsAllowed(
        projects: Iterable<XdProject>,
        from: XdCustomFieldPrototype,
        to: XdCustomFieldPrototype
    ) {
        projects.forEach { p ->
            with(NameValidationService) { p.checkConflictBeforeReplace(from, to) }
        }
    }

    fun moveProjectsRaw(
        projects: Iterable<XdProject>,
        from: XdCustomFieldPrototype,
        to: XdCustomFieldPrototype,
        converter: CustomFieldConverter?
    ) {
        projects.forEach { p ->
            val oldProjectField = p.fields.filter { it.prototype eq from }.first()
            // If there is no converter, or the converter returns null, the old field is cloned
            // onto the target prototype.
            val newField = converter?.createProjectField(oldProjectField, to) ?: oldProjectField.clone(to)
            val canBeEmpty = newField.canBeEmpty
            // The flag saved above is restored only after all of this project's issues are
            // rewritten.
            newField.canBeEmpty = true
            customFieldChangeHandlers.handleReplaceProjectField(oldProjectField, newField)
            // The old field is unlinked from its project before it is deleted.
            AggregationAssociationSemantics.setManyToOne(null, "fields", "project", oldProjectField.entity)
            oldProjectField.delete()
            flush()

            // Issues are processed in batches of 100, flushing after each batch
            var goOn = true
            var start = 0
            while (goOn) {
                goOn = false
                // start counts the issues converted so far, and drop(start) skips them. With 250
                // issues the batches are 100, 100 and 50, and a fourth, empty batch ends the loop.
                for (issue in p.issues.drop(start).take(100)) {
                    goOn = true
                    val oldValues = from.getValues(issue)
                    val newValues =
                        if (converter != null)
                            // When the converter yields null, the values are copied unchanged.
                            converter.getNewValues(oldValues, newField) ?: oldValues
                        else
                            oldValues
                    to.setValues(issue, newValues)
                    // The old prototype's value is cleared on each issue it was copied from.
                    from.setValue(issue, null)
                    start += 1
                }
                flush()
                logger.info { "Converted $start issues from project ${p.name}" }
            }

            newField.canBeEmpty = canBeEmpty
        }
        // This runs once, after every project has been moved.
        customFieldChangeHandlers.afterReplaceProjectFields(from, to, projects)
    }
}
