/*
 * Builds bundle names that no existing bundle already uses. The project overloads first make a
 * localized name from the project name and either the bundle's name or the prototype's name. Then
 * all the overloads pass into one numbering loop that queries the bundle store for each candidate.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.youtrack.core.l10n.getLocalizer
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query

object UniqueBundleNameUtil {

    fun generateUniqueBundleName(projectCustomField: XdProjectCustomField, bundle: XdBundle<*>?): String {
        return generateUniqueBundleName(projectCustomField.project, projectCustomField.prototype.presentation, bundle)
    }

    fun generateUniqueBundleName(project: XdProject, prototypeName: String, bundle: XdBundle<*>?): String {
        // The given bundle's name takes priority, and the prototype name is used only when there
        // is no bundle.
        val elementsName = bundle?.name ?: prototypeName
        return generateUniqueName(getLocalizer().localizedMsg("UniqueBundleNameUtil.new_bundle_for_project_template", project.name, elementsName))
    }

    fun generateUniqueName(name: String?): String {
        return generateUniqueName(StringBuilder(name))
    }

    // Appends an increasing number to the name until no bundle with that name exists
    private fun generateUniqueName(name: StringBuilder): String {
        val originalLen = name.length
        var generatedName = name.toString()
        var index = 1
        while (!isUniqueName(generatedName)) {
            // The name is cut back to its base before each number is added, so "Name" is followed
            // by "Name1" and then "Name2", not "Name12".
            name.setLength(originalLen)
            name.append(index++)
            generatedName = name.toString()
        }
        return name.toString()
    }

    /**
     * A name counts as unique only when no bundle of any kind has exactly that name.
     */
    private fun isUniqueName(name: String): Boolean = XdBundle.query(XdBundle<*>::name eq name).isEmpty()
}
