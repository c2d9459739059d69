/*
 * Checks a project's name and short name synchronously, before constraint validation, whenever a
 * project is added or updated, and throws a ConstraintsValidationException wrapping a field-tied
 * error naming the bad field. The checks run only when both name and short name are non-empty. A
 * new project gets every check. An updated project gets the name and short-name checks only for
 * the fields it changed, while the forbidden-path-character check on the name runs on every
 * update.
 */
package jetbrains.charisma.persistent.project

import java.util.regex.Pattern

import jetbrains.charisma.exception.Constraints
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener

import kotlinx.dnq.util.hasChanges

import org.springframework.stereotype.Component

@Component
class ProjectNameChangeListener : SelfRegisteredXdListener<XdProject>() {
    override fun updatedSyncBeforeConstraints(old: XdProject, current: XdProject) {
        // If either field is empty, every check here is skipped for this update.
        if (current.name.isNotEmpty() && current.shortName.isNotEmpty()) {
            if (current.hasChanges(XdProject::name)) {
                assertName(current)
            }
            // rejects "." and ".." as project names
            Constraints.assertNoForbiddenPathChars(current, XdProject::name, localizer.localizedMsg("Project.name"))
            if (current.hasChanges(XdProject::shortName)) {
                assertShortName(current)
            }
        }
    }

    override fun addedSyncBeforeConstraints(added: XdProject) {
        if (added.name.isNotEmpty() && added.shortName.isNotEmpty()) {
            assertName(added)
            // rejects "." and ".." as project names
            Constraints.assertNoForbiddenPathChars(added, XdProject::name, localizer.localizedMsg("Project.name"))
            assertShortName(added)
        }
    }

    private fun assertShortName(project: XdProject) {
        // The whole short name must be one or more ASCII letters, digits or underscores;
        // "MY_PROJ1" passes, while "my-proj" fails on the hyphen.
        if (!Pattern.compile("[a-zA-Z0-9_]+").matcher(project.shortName).matches()) {
            throw ConstraintsValidationException(
                    FieldRelatedUserConstraintValidationException(localizer.localizedMsg("Project.Forbidden_characters_in_project_ID_Only_letters_digits_and_underscore_are_allowed"), project.entity as TransientEntity, "shortName")
            )
        }
    }

    private fun assertName(project: XdProject) {
        // Both checks compare the trimmed name, so surrounding whitespace does not get past them;
        // "  $s$-demo" trims to "$s$-demo" and is rejected.
        val trimmedName = project.name.trim()
        if (trimmedName.startsWith("\$t\$-")
            ||
            trimmedName.startsWith("\$s\$-")) {
            throw ConstraintsValidationException(FieldRelatedUserConstraintValidationException(
                    localizer.localizedMsg("Project.Project_name_can_not_start_with_{0}-_or_with_{1}-",
                            "\$t\$",
                            "\$s\$"),
                    project.entity as TransientEntity,
                    "name")
            )
        }
        // This is an exact, case-sensitive match, so " Global " is rejected but "global" is
        // accepted.
        if (trimmedName == "Global") {
            throw ConstraintsValidationException(FieldRelatedUserConstraintValidationException(
                    "'Global' is reserved and cannot be used as a project name",
                    project.entity as TransientEntity,
                    "name")
            )
        }
    }
}
