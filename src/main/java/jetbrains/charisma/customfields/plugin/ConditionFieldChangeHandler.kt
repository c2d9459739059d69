/*
 * Keeps field-based conditions consistent when custom fields change. Before a prototype's type is
 * changed, the change is refused if any condition points at a bundle project field of that
 * prototype and the target type is not a bundle type. When one project field replaces another,
 * conditions move to the new field if it is a bundle field, with their values remapped by name
 * into its bundle; otherwise they are deleted. The remaining two overrides only call the interface
 * defaults.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdFieldBasedCondition
import jetbrains.charisma.customfields.listener.CustomFieldChangeHandler
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Component

@Component
open class ConditionFieldChangeHandler : CustomFieldChangeHandler {
  override fun assertCanChangeType(field: XdCustomFieldPrototype, targetType: CustomFieldType<*, *>) {
    // Matches conditions in every project whose field is a bundle project field built from this
    // prototype.
    val conditions = XdFieldBasedCondition.query(XdFieldBasedCondition::field matches (XdBundleProjectCustomField::prototype eq field)).toList()
    if (conditions.isNotEmpty() && !targetType.isBundleType) {
      // Each entry is the parent's project short name and prototype name, e.g. "ABC:Subsystem,
      // XYZ:Subsystem".
      val fields = conditions.joinToString(", ") { it.parent.project.shortName + ":" + it.parent.prototype.name }
      throw LogicException(localizer.localizedMsg("ConditionalFieldConvertChecker.cant_convert", fields))
    }
  }

  override fun handleReplaceProjectField(from: XdProjectCustomField, to: XdProjectCustomField) {
    val conditions = XdFieldBasedCondition.query(XdFieldBasedCondition::field eq from).asIterable()
    when {
      to is XdBundleProjectCustomField -> conditions.forEach {
        it.field = to
        if (from.bundle != to.bundle) {
          // Values are matched by element name, and those without a same-named element in the new
          // bundle are dropped, so a condition can end up with no values.
          val values = it.values.asIterable().mapNotNull { to.bundle.findElement(it.name) }
          it.values.clear()
          it.values.addAll(values)
        }
      }
      else -> conditions.forEach { it.delete() }
    }
  }

  override fun afterReplaceProjectFields(from: XdCustomFieldPrototype, to: XdCustomFieldPrototype, projects: Iterable<XdProject>?) {
    super.afterReplaceProjectFields(from, to, projects)
  }

  override fun handleChangeFieldType(field: XdCustomFieldPrototype, oldType: CustomFieldType<*, *>) {
    super.handleChangeFieldType(field, oldType)
  }
}
