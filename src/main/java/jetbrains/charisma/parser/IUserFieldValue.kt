/*
 * A field value holding a user, with a flag saying whether it is a full-name start node.
 */
package jetbrains.charisma.parser

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser

interface IUserFieldValue : IFieldValue<XdUser> {
    val isFullNameStartNode: Boolean
}
