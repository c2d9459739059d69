/*
 * Base for custom-field query fields. It gives each field a single alias built from its
 * presentation, a fixed ordinal and single-value behaviour by default. It also handles the
 * EmptyCustomFieldValue case that subclasses share. For that value, filter, matchesIssue and
 * setIssueValue each unwrap the project custom field and limit their work to its project. For any
 * other value they return null or false, so subclass overrides can take over.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter

abstract class BaseCustomField @JvmOverloads constructor(override val presentation: String,
                                                         mask: Int = PRESENTATION_MASK) : BaseField() {

  /**
   * Starts as one alias at ordinal 0 with the presentation and mask, which is presentation-only by
   * default. Subclasses may replace it through the protected setter.
   */
  override var aliases: Iterable<FieldAlias> = listOf(FieldAlias(0, presentation, mask))
    protected set

  override val ordinal: Int get() = CUSTOM_FIELD_ORDINAL

  override val isMultivalue: Boolean get() = false

  /**
   * The base accepts no value; subclasses override this to accept theirs.
   */
  override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
    return false
  }

  /**
   * Accepts when projects is null or empty, or when the field's project is among them. In every
   * case the logged-in user must also be permitted to read this project custom field, with removed
   * fields included.
   */
  protected fun acceptsFieldValue(projects: Iterable<XdProject>?, projectCustomField: XdProjectCustomField): Boolean {
    return (projects == null || projects.isEmpty() || projects.contains(projectCustomField.project))
           && customFieldsSecurity.getPermittedProjectCustomFields(xdLoggedInUser,
      Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED, projectCustomField.prototype)
      .contains(projectCustomField.entity)
  }

  /**
   * Delegates to the field type with a null value. The filter below uses this for
   * EmptyCustomFieldValue after scoping issues to one project.
   */
  protected fun filterEmptyField(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype): XdQuery<XdIssue> {
    return prototype.type.filterIssues(issues, prototype, null)
  }

  protected fun matchesEmptyField(issue: XdIssue, prototype: XdCustomFieldPrototype): Boolean {
    return prototype.type.getValues(issue, prototype).isEmpty()
  }

  /**
   * Narrows issues to the field's project first, then applies the type's empty-value filter.
   * Returning null tells the caller that this base adds no filter for other values.
   */
  override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
    if (value is EmptyCustomFieldValue) {
      val field = (value as EmptyCustomFieldValue).fieldValue as XdProjectCustomField
      return filterEmptyField(
        XdIssue.filter { it.project eq field.project },
        field.prototype
      )
    }
    return null
  }

  /**
   * Returns null (undecided) for values that are not empty. For the empty value, an issue matches
   * only when it is in the field's project and the prototype has no values on it.
   */
  override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
    if (value is EmptyCustomFieldValue) {
      val field = (value as EmptyCustomFieldValue).fieldValue as XdProjectCustomField
      return field.project == issue.project && matchesEmptyField(issue, field.prototype)
    }
    return null
  }

  /**
   * Clears the field by setting null, but only when the issue belongs to the field's project.
   * Returns whether it changed anything.
   */
  override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean {
    if (value is EmptyCustomFieldValue) {
      val field = (value as EmptyCustomFieldValue).fieldValue as XdProjectCustomField
      if (field.project == issue.project) {
        val prototype = field.prototype
        prototype.setValue(issue, null)
        return true
      }
    }
    return false
  }

  abstract override fun getPrivateProjects(filterField: IFieldValue<*>?): Collection<XdProject>

  override fun getFieldValuesComparator() = baseCustomFieldValueComparator

  companion object {
    private val PRESENTATION_MASK = AliasFlag.toMask(AliasFlag.PRESENTATION)
    private const val CUSTOM_FIELD_ORDINAL = 2700
  }
}
