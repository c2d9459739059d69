@file:JvmName("UserGroupUsagesListenerKt")

package jetbrains.charisma.persistent.usages

import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.xdBooleanProp

// Set before constraints are checked so the async listener knows whether secured issues changed
var XdUserGroup.securedIssuesChanged : Boolean by xdBooleanProp()
