/*
 * REST project custom field for simple types, whose persistent entity is typed as
 * XdSimpleProjectCustomField and supplied through entityDelegate.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.common.persistence.XdSimpleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class SimpleProjectCustomField : ProjectCustomField() {
    override val xdEntity: XdSimpleProjectCustomField by entityDelegate()
}
