/*
 * Spring service for the date-and-time custom field type. It stores values as epoch-millisecond
 * Longs and renders them with DateTimeValueRenderer using the injected dateFormatters.
 */
package jetbrains.charisma.customfields.simple.date

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue

import org.joda.time.DateTime
import org.springframework.stereotype.Service

@Service("dateTimeFieldType")
open class DateTimeFieldType : AbstractDateFieldType() {
    /**
     * Runs after construction and injection, so the name and localization id are set before the
     * bean is used.
     */
    @PostConstruct
    fun setup() {
        name = "date and time"
        localizationId = Localization.dateTimeName
    }

    override val valueType: String
        get() = "dateTime"
    override fun getValueRenderer(nullValueText: String) = DateTimeValueRenderer(nullValueText, dateFormatters)

    /**
     * Stored values must already be Long; any other type throws ClassCastException.
     */
    override fun wrapValue(value: Any) = value as Long

    override fun setDateValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: DateTime?) {
        // A null date is passed on as null. Otherwise the DateTime's epoch milliseconds are
        // stored, for example 1970-01-01T00:00:01Z becomes 1000.
        setValue(issue, prototype as XdAbstractCustomFieldPrototype, value?.millis)
    }
}
