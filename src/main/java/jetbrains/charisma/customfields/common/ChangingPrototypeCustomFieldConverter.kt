/*
 * Converts a custom field prototype to another type by replacing it with a new prototype. The new
 * prototype copies the old one's settings, each project attachment is recreated for it, and the
 * old prototype is deleted and flushed. Issue values are moved afterwards in a job run for the
 * custom-fields user. The job reads from a removed-prototype record made from the old prototype
 * before deletion, and each converted issue has its old value cleared.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.listener.customFieldChangeHandlers
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdRemovedCustomFieldPrototype
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.youtrack.api.executor.submitOrReplaceSilentJob
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.asIterable

abstract class ChangingPrototypeCustomFieldConverter : RefactoringIssueCustomFieldConverter() {

  override fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
    // This record must exist before prototype.delete(), since the job later reads old values
    // through it.
    val fromPrototype = XdRemovedCustomFieldPrototype.new(prototype)
    val toPrototype = getNewPrototype(prototype)

    // Project fields are replaced before the handlers are told and before the old prototype is
    // deleted.
    createProjectCustomFields(prototype, toPrototype)

    customFieldChangeHandlers.afterReplaceProjectFields(prototype, toPrototype, null)
    prototype.delete()
    // Persists the new prototype and deletions before the job is submitted.
    flush()

    // The method returns the new prototype before any issue is converted.
    userActionJobContainer.submitOrReplaceSilentJob(XdCustomFieldsUser.get(), "Convert type", toPrototype) {
      doConvert(fromPrototype, toPrototype)
    }

    return toPrototype
  }

  private fun doConvert(fromPrototype: XdAbstractCustomFieldPrototype, toPrototype: XdCustomFieldPrototype) {
    // The job opens its own transaction for moving references.
    transactional {
      moveRefs(fromPrototype, toPrototype)
    }
  }

  override fun convertIssue(issue: XdIssue, fromPrototype: XdAbstractCustomFieldPrototype, toProjectField: XdProjectCustomField) {
    super.convertIssue(issue, fromPrototype, toProjectField)
    // After the parent copies the value, the old type stores null for the issue under the old
    // prototype.
    fromPrototype.type.setValue(issue, fromPrototype, null)
  }

  /**
   * By default the defaults are kept unchanged; if an override returns null, no defaults are
   * assigned to the new prototype.
   */
  protected open fun getNewDefaults(defaults: XdCustomFieldDefaults?) = defaults

  private fun getNewPrototype(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
    // Name, aliases, auto-attach, visibility, ordinal and localized name are copied to a prototype
    // of type to.
    return XdCustomFieldPrototype.new(prototype.name, to) {
      aliases = prototype.aliases
      autoAttached = prototype.autoAttached
      defaultVisibility = prototype.defaultVisibility
      getNewDefaults(prototype.defaults)?.let { defaults = it }
      ordinal = prototype.ordinal
      localizedName = prototype.localizedName
    }
  }

  private fun createProjectCustomFields(fromPrototype: XdCustomFieldPrototype, toPrototype: XdCustomFieldPrototype) {
    // For each project instance, the replacement is created and handed to the change handlers
    // before the old instance is deleted.
    fromPrototype.instances.asIterable().forEach {
      val newField = createProjectField(it, toPrototype)
      customFieldChangeHandlers.handleReplaceProjectField(it, newField)
      it.delete()
    }
  }

}
