/*
 * Wraps one parsed version, together with its bundle and match start, as a value of the
 * single-version field type, and passes command handling to ProjectVersionCommandExecutor.
 */
package jetbrains.charisma.customfields.complex.version.parser

import jetbrains.charisma.customfields.complex.common.parser.BundleCustomFieldValue
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.complex.version.singleVersionFieldType
import jetbrains.charisma.customfields.parser.ComplexCommandExecutor
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.youtrack.api.commands.PredefinedCommandType

// single-value version field
class ProjectVersionFieldValue(version: XdProjectVersion, bundle: XdFieldBundle<*>, matchingStart: Int)
    : BundleCustomFieldValue<XdProjectVersion>(version, bundle, matchingStart, singleVersionFieldType) {

    /**
     * This value is passed as the filter creator, so the executor and the parsed value refer to
     * the same version.
     */
    override fun createCommandExecutor(field: CategorizedCustomField, commandType: PredefinedCommandType?): ComplexCommandExecutor<XdProjectVersion> = ProjectVersionCommandExecutor(field, commandType, fieldValue, this)

}
