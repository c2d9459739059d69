/*
 * Ties a bundle element to a project custom field that uses it, so the usage can be removed or
 * checked for access.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.rest.ProjectCustomField

import kotlinx.dnq.toXd

open class ProjectFieldBundleElementUsage(
    value: BundleElement? = null,
    val field: ProjectCustomField? = null
) : BundleElementUsage(value) {
    override fun remove() {
        with(field!! as BundleProjectCustomField<*, BundleElement>) {
            (defaultValues as MutableCollection<BundleElement>).remove(this@ProjectFieldBundleElementUsage.value!!)
            // Once the last default is removed, a field that may not be empty is made optional.
            if (!canBeEmpty && defaultValues.isEmpty()) {
                canBeEmpty = true
            }

            // Issues that hold the removed value get the first remaining default instead, or null
            // when none is left.
            replaceFieldValueInIssues(
                xdEntity,
                this@ProjectFieldBundleElementUsage.value!!.entity.toXd(),
                defaultValues.firstOrNull()?.entity?.toXd()
            )
        }
    }

    override fun canUpdate(): Boolean {
        return field?.canUpdate() ?: true
    }

    override fun canAccess(): Boolean {
        return field?.canAccess() ?: true
    }
}
