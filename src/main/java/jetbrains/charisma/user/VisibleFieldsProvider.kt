/*
 * Declares how issue-field visibility is stored per user. The calls list the visible fields, list
 * them sorted for given projects, and set or check visibility either by parsed field or by raw
 * store entity.
 */
package jetbrains.charisma.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

interface VisibleFieldsProvider {
    fun getVisibleFields(user: XdUser): Iterable<IField>
    fun getVisibleFieldsSorted(user: XdUser, projects: Iterable<XdProject>): Iterable<IField>
    fun setFieldVisible(user: XdUser, field: IField, visible: Boolean)
    fun setFieldVisible(user: XdUser, field: Entity, visible: Boolean)

    fun isFieldVisible(user: XdUser, field: Entity): Boolean
}
