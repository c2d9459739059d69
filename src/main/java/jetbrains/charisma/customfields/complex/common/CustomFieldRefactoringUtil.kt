/*
 * Moves a project custom field onto another bundle by rebinding its defaults and condition values
 * by element name, then optionally reconciles every issue's stored values.
 * moveToBundleUpdateIssuesSync rebinds first, so the issue pass checks values against the new
 * bundle.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.main.isEmpty
import jetbrains.youtrack.core.legacy.flush
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.refactoring.applySilently
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query

fun XdBundleProjectCustomField.moveToBundleUpdateIssuesSync(newBundle: XdFieldBundle<*>) {
    moveToBundleDoNotUpdateIssues(newBundle)
    updateIssuesAfterBundleMove()
}

// Rebinds default values and condition values to the new bundle's elements by name
fun XdBundleProjectCustomField.moveToBundleDoNotUpdateIssues(newBundle: XdFieldBundle<*>) {
    bundle = newBundle
    val oldDefaultsNames = defaultValues.asIterable().map { it.name }
    // Defaults missing from the new bundle are created, so none are lost: old defaults A and B,
    // with only A present, give A found and B created.
    val newDefaults = oldDefaultsNames.map { bundle.findOrCreateElement(it) }
    defaultValues.clear()
    defaultValues.addAll(newDefaults)
    XdFieldBasedCondition.query(XdFieldBasedCondition::field eq this).asSequence().forEach { condition ->
        val oldNames = condition.values.asIterable().map { it.name }
        condition.values.clear()
        // Condition values whose names are absent from the new bundle are dropped, not created.
        val newValues = oldNames.mapNotNull { bundle.findElement(it) }
        condition.values.addAll(newValues)
    }
}

private fun XdBundleProjectCustomField.updateIssuesAfterBundleMove() {
    applySilently { ensureValuesConsistency() }
}

fun XdBundleProjectCustomField.ensureValuesConsistency() {
    if (project.issues.isEmpty) return
    // A project with no issues returns early; otherwise pending changes are flushed before
    // batching.
    flush()
    val shortName = project.shortName
    project.issues.processInBatches("Processed %d issues from project $shortName") {
        val oldValueNames = getValuesString(it)
        // Names the field cannot accept are first added to the bundle, and the filter below checks
        // each name again afterwards.
        oldValueNames.forEach { if (!canSetValueString(it)) bundle.createElement(it) }
        val newValueNames: Iterable<String> = oldValueNames.filter { canSetValueString(it) }
        // If no acceptable names remain and the field may not be empty, the issue gets the field
        // defaults.
        if (newValueNames.isEmpty() && !canBeEmpty) {
            prototype.setValues(it, defaultValues.asIterable())
        } else {
            setValuesString(it, newValueNames)
        }
    }
}
