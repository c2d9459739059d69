/*
 * Declares the operations for a state machine attached to a custom field prototype, either for a
 * project or for a single issue. They check whether a machine exists, find the event that leads to
 * a given field value, set values through the machine, and read its localized state and name.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

interface StateMachineProvider {

    fun hasStateMachine(project: XdProject, prototype: XdCustomFieldPrototype): Boolean

    fun getStateMachineEventToMove(issue: XdIssue, prototype: XdCustomFieldPrototype, fieldValue: XdField): String?

    fun setValueWithStateMachine(issue: XdIssue,
                                 prototype: XdCustomFieldPrototype,
                                 targetValues: Iterable<XdField>,
                                 getErrorMessage: () -> String)

    fun getLocalizedState(issue: XdIssue, prototype: XdCustomFieldPrototype): String?

    fun getStateMachineName(project: XdProject, prototype: XdCustomFieldPrototype): String?
}
