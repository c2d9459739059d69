/*
 * Adds to XdProject an optional link to its settings entity, the other end of
 * XdProjectHelpDeskSettings.project.
 */
@file:JvmName("XdProjectHelpDeskSettingsKt")

package jetbrains.youtrack.helpdesk.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1

/**
 * Deleting the project deletes its settings; deleting the settings only empties this link.
 */
var XdProject.helpDeskSettings: XdProjectHelpDeskSettings?
        by xdLink0_1(XdProjectHelpDeskSettings::project, dbPropertyName = "helpDeskSettings",
                onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)
