/*
 * Turns a parsed date period into a filter value for the predefined updated, created, resolved and
 * commented fields. It also turns the period into a command that writes the period's reference
 * date into a prototyped date custom field. Filtering and issue matching are handed back to the
 * field passed in, which receives this value as an argument. canCreateExecutor checks write access
 * for the selected issues, and create returns an executor that captures the reference date once
 * and sets it on each issue through the prototype's date type. The display name and the time zone
 * are read from the current user's profile on every access.
 */
package jetbrains.charisma.customfields.simple.date

import java.util.TimeZone

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.filter.EntityFieldValue
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.date.dateFormatter
import jetbrains.charisma.keyword.predefinedFieldCommented
import jetbrains.charisma.keyword.predefinedFieldCreated
import jetbrains.charisma.keyword.predefinedFieldResolved
import jetbrains.charisma.keyword.predefinedFieldUpdated
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.persistent.XdApplicationMetaData

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.toXd

abstract class DatePeriodFieldValue<T : DatePeriod> protected constructor(period: T) : EntityFieldValue<T>(period, null, null, 0), PredefinedFieldValue, ICommandExecutorFactory {

    /**
     * Only these four predefined date fields are accepted; context, activity and projects play no
     * part in the answer.
     */
    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField) =
            field == predefinedFieldUpdated ||
                    field == predefinedFieldCreated ||
                    field == predefinedFieldResolved ||
                    field == predefinedFieldCommented


    /**
     * Both filtering and matching dispatch to the field, passing this value, so each predefined
     * field decides what the period means for it.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? =
            filterGroup.filter(this, context, me)

    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser) =
            filterGroup.matchesIssue(it, this, context, me)

    /**
     * The period is named in the current user's time zone, read through the timeZone getter below;
     * a null name becomes an empty string.
     */
    override val name: String get() {
        return fieldValue.getName(timeZone) ?: ""
    }

    override fun getDescription(): String {
        return fieldValue.description ?: ""
    }

    /**
     * No heavy-request message is ever reported for this value.
     */
    override fun getHeavyRequestMessage(filterGroup: IField): String? =
            null

    /**
     * Null or non-prototyped fields get false. Otherwise the logged-in user's writable projects
     * for the prototype are looked up, and the context decides whether the selected issues are
     * accessible under them.
     */
    override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        if (field != null && field.isPrototyped) {
            // The !! relies on isPrototyped implying a non-null customFieldPrototype.
            val fieldPrototype = field.customFieldPrototype!!.toXd<XdCustomFieldPrototype>()
            val projects = customFieldsSecurity.getProjectsToWriteOperations(xdLoggedInUser, fieldPrototype)
            return context.isSelectedIssuesAccessible(projects.mapKeys { it.key })
        }
        return false
    }

    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? {
        if (field != null && field.isPrototyped) {
            val commandField = field
            // Read once, so the presentation and every execute call use the same instant.
            val referenceDateTime = fieldValue.referenceDate
            return object : ICommandExecutor {
                override val field get() =
                        commandField

                /**
                 * Formats the reference date with the user's date-field format, the application
                 * locale and the user's time zone, and shows it in bold inside the localized
                 * set-value description.
                 */
                override fun getPresentation(): String {
                    val profile = userProfileService.getGeneralUserProfile(xdLoggedInUserOrNull)
                    val fmt = dateFormatter.getDateFormatterForName(profile.dateFieldFormat)
                    val valuePresentation = fmt.withLocale(XdApplicationMetaData.getLocale())
                            .withZone(profile.timeZone)
                            .print(referenceDateTime)
                    return Localization.setValueCommandDescription(commandField.presentation,
                            "<span class=\"bold\">$valuePresentation</span>")
                }

                override fun getDebugDescription() =
                        name

                /**
                 * The prototype's type must be an AbstractDateFieldType, or the cast throws
                 * ClassCastException. For DateTimeFieldType this stores the date's milliseconds.
                 */
                override fun execute(issue: XdIssue) {
                    val prototype = commandField.customFieldPrototype!!.toXd<XdCustomFieldPrototype>()
                    val dateTimeType = prototype.type as AbstractDateFieldType

                    dateTimeType.setDateValue(issue, prototype, referenceDateTime)
                }

                override fun isTailCommand() =
                        false
            }
        }
        return null
    }

    /**
     * Resolved on every access from the general profile of the logged-in user. Null is passed when
     * nobody is logged in.
     */
    val timeZone: TimeZone
        get() = userProfileService.getGeneralUserProfile(xdLoggedInUserOrNull).timeZone.toTimeZone()

    override fun getAloneField(): IField? =
            predefinedFieldUpdated
}
