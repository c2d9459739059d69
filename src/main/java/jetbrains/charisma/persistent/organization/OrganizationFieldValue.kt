/*
 * Represents an organization as a value in issue search queries. It answers only for the
 * predefined organization field. Every check first tests the field and returns null when the field
 * is not the organization field. filter and matchesIssue give the same test: the issue's project
 * belongs to this organization. filter builds a database query, while matchesIssue checks one
 * issue in memory. The constructor is private, so values come from createForName, and findKeyWord
 * looks up existing values in the prefix trees under organizationTreeKey.
 */
package jetbrains.charisma.persistent.organization

import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.keyword.predefinedFieldOrganization
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.charisma.parser.filter.XdEntityFieldValue
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter

import mu.KLogging

class OrganizationFieldValue
/**
 * Takes description before value but passes value before description to the superclass
 * constructor.
 */
private constructor(organization: XdOrganization, description: String, value: String, matchingStart: Int)
    : XdEntityFieldValue<XdOrganization>(organization, value, description, matchingStart), PredefinedFieldValue {

    override fun getAloneField(): IField? =
            predefinedFieldOrganization

    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean {
        // Accepts only the organization field. The context, activity and projects are not
        // consulted.
        return matchesField(field)
    }

    private fun matchesField(field: IField): Boolean {
        return field == predefinedFieldOrganization
    }

    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (!matchesField(filterGroup)) {
            return null
        }
        // Selects issues whose project's organization equals this value, so matching is by the
        // project and not by any field on the issue itself.
        return XdIssue.filter { issue -> eq(issue.project.organization, fieldValue) }
    }

    override fun getHeavyRequestMessage(filterGroup: IField): String? {
        // Returns null for every field, so this value never reports a heavy-request message.
        return null
    }

    override fun matchesIssue(xdIssue: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        return if (!matchesField(filterGroup)) {
            // Same test as filter, run in memory on one issue.
            null
        } else xdIssue.project.organization == fieldValue
    }

    companion object : KLogging() {
        /**
         * Looks up the value keyed by the organization's name in the organization tree.
         */
        fun findKeyWord(keyWordBundle: IPrefixTrees, value: XdOrganization): IFieldValue<*>? {
            @Suppress("UNCHECKED_CAST")
            return findKeyWord(keyWordBundle, OrganizationFieldValue::class.java, value.name, organizationTreeKey, value)
        }

        fun createForName(organization: XdOrganization, matchingStart: Int): BaseFieldValue<XdOrganization> {
            // The field presentation becomes the description, and the organization name is the
            // text that users type.
            return OrganizationFieldValue(organization, predefinedFieldOrganization.presentation, organization.name, matchingStart)
        }
    }

}
