/*
 * Declares a persisted boolean inQuarantine property on XdEntity that only this file can see.
 */
package jetbrains.youtrack.persistent.cleanup.issue

import kotlinx.dnq.XdEntity
import kotlinx.dnq.xdBooleanProp

private var XdEntity.inQuarantine by xdBooleanProp()
