package jetbrains.youtrack.scheduling

import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.youtrack.core.l10n.localizer
import org.quartz.CronExpression
import org.springframework.stereotype.Component

/**
 * Tells whether a text is a cron expression the scheduler takes.
 */
@Component("cronValidator")
class CronValidator {
    fun isValidCronExpression(expression: String): Boolean = CronExpression.isValidExpression(expression)

    /** Throws a [LogicException] that tells what is wrong with the expression. */
    fun assertValidCronExpression(expression: String) {
        try {
            CronExpression.validateExpression(expression)
        } catch (e: java.text.ParseException) {
            throw LogicException(localizer.localizedMsg("CronValidator.Invalid_cron_expression_{0}_{1}", expression, e.message))
        }
    }
}
