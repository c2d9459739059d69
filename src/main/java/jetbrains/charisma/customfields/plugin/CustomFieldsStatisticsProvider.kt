/*
 * Reports integer usage statistics about custom fields and users' field visibility settings.
 * getIntParams counts distinct visibility settings that show or hide fields, and assigns the rest
 * of the license user count to default visibility. When projects exist, it also adds the average
 * number of fields per project, optional per-type instance totals and an optional average of
 * visible fields. Two system properties turn the optional parts on, and they are read again on
 * every call.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.hiddenFields
import jetbrains.charisma.customfields.persistence.shownFields
import jetbrains.charisma.persistent.licenseLimitationProvider
import jetbrains.charisma.statistics.StatisticsCommonParamsProvider
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdPropertyVisibility
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.searchRequest
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import org.springframework.stereotype.Component

@Component
class CustomFieldsStatisticsProvider : StatisticsCommonParamsProvider {
    private val collectVisibleFields: Boolean
        get() {
            // Enabled unless the property is set to something other than "true" (case is ignored).
            val property = System.getProperty("jetbrains.youtrack.CollectVisibleStats", "true")
            return property?.toBoolean() ?: false
        }

    private val collectFieldsTypes: Boolean
        get() {
            // Disabled unless the property is explicitly set to "true".
            val property = System.getProperty("jetbrains.youtrack.CollectCFTypesStats", "false")
            return property?.toBoolean() ?: false
        }

    override fun getIntParams(): Map<String, Int> {
            // Visibility settings of active users that show or hide at least one field
            val updatedVisibilities = XdUser.allUsers
                    .query(XdUser::banned ne true)
                    .mapDistinct(XdUser::searchRequest)
                    .mapDistinct(XdSearchRequest::propertyVisibility)
                    .query(XdPropertyVisibility::shownFields.isNotEmpty() or XdPropertyVisibility::hiddenFields.isNotEmpty())
            // mapDistinct collapses shared records, so this counts distinct visibility settings,
            // not users.
            val withCustomVisibility = updatedVisibilities.size()
            // The remainder of the license user count, e.g. 50 counted users minus 8 custom
            // settings gives 42.
            val withDefaultVisibility = licenseLimitationProvider.userCountForLicenseCheck - withCustomVisibility
            val result = hashMapOf(
                    "ytsa-usersWithCustomVisibility" to withCustomVisibility,
                    "ytsa-usersWithDefaultVisibility" to withDefaultVisibility)

            val projectsNumber = XdProject.all().size()
            // Guards every division by projectsNumber below against zero.
            if (projectsNumber > 0) {
                // Integer division truncates: 25 project fields over 4 projects gives 6.
                result["ytsa-averageProjectFields"] = XdProjectCustomField.all().size() / projectsNumber
                if (collectFieldsTypes) {
                    // Groups prototypes by type name and sums their instance counts, emitting one
                    // key per type, such as instancesOfCustomFieldType_ followed by the name.
                    XdCustomFieldPrototype.all().asSequence().fold(mutableMapOf<String, Int>()) { acc, cf ->
                        acc.putIfAbsent(cf.type.name, 0)
                        acc[cf.type.name] = acc[cf.type.name]!! + cf.instances.size()
                        acc
                    }.forEach { (k, v) -> result["instancesOfCustomFieldType_$k"] = v }
                }

                if (collectVisibleFields) {
                    result["ytsa-averageVisibleFields"] = averageNumberOfVisibleFields(updatedVisibilities, withCustomVisibility, projectsNumber)
                }
            }
            return result
        }

    private fun averageNumberOfVisibleFields(
            updatedVisibilities: XdQuery<XdPropertyVisibility>,
            withCustomVisibility: Int,
            projectsNumber: Int): Int {
        val defaultVisibilityFields = XdCustomFieldPrototype.query(XdCustomFieldPrototype::defaultVisibility eq true)
        // Caches instance counts of prototypes visible by default; countDefault is their total.
        val customFieldTypeCache = defaultVisibilityFields.asSequence().fold(hashMapOf<XdCustomFieldPrototype, Int>()) { acc, cf ->
            acc[cf] = cf.instances.size()
            acc
        }
        val countDefault = customFieldTypeCache.map { (_, instances) -> instances }.sum()

        // Each custom setting adds the instances of its shown fields and subtracts those of its
        // hidden ones. getOrPut fetches each prototype's count from the database at most once.
        val countUpdated = updatedVisibilities.asSequence().fold(0) { acc, visibility ->
            acc + visibility.shownFields.asSequence().fold(0) { fieldsAcc, customField ->
                fieldsAcc + customFieldTypeCache.getOrPut(customField) { customField.instances.size() }
            } - visibility.hiddenFields.asSequence().fold(0) { hiddenAcc, hiddenField ->
                hiddenAcc + customFieldTypeCache.getOrPut(hiddenField) { hiddenField.instances.size() }
            }
        }

        // Example: countUpdated 6 over 3 custom settings gives 2; adding countDefault 12 gives 14,
        // and dividing by 4 projects gives 3.
        return if (withCustomVisibility == 0) {
            countDefault / projectsNumber
        } else {
            (countUpdated / withCustomVisibility + countDefault) / projectsNumber
        }
    }

}
