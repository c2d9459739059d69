package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.customfields.persistence.fields
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

/**
 * A draft is reported only when every field of its project that may not be empty, and that is
 * shown in the issue, has a value.
 */
@Component("requiredFieldsChecker")
class RequiredFieldsCheckerImpl : RequiredFieldsChecker {
    override fun checkRequiredFieldsOnDraftReported(issue: XdIssue) {
        val empty = issue.project.fields.asSequence().firstOrNull {
            !it.canBeEmpty && it.isVisibleInIssue(issue) && it.prototype.getValues(issue).none()
        }
        if (empty != null) {
            throw LocalizedBadRequestException("Helpers.field_is_required", empty.prototype.name)
        }
    }
}
