/*
 * Returns the permission note for reading a group: basic data needs no permission, and full data
 * requires Read User Group.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GroupGetPermissions : (GapDocStringBuilder) -> String {

    override fun invoke(builder: GapDocStringBuilder): String =
        "No permissions are required for reading basic information, " +
                "for accessing all data requires Read User Group permission."

}
