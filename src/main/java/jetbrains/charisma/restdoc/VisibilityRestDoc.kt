/*
 * Supplies REST documentation text for the visibility types. The constructor hands GapDocContainer
 * a builder block that declares each entity with its description, and for the limited kind it also
 * documents the two permitted collections.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.visibility.LimitedVisibility
import jetbrains.charisma.persistent.visibility.UnlimitedVisibility
import jetbrains.charisma.persistent.visibility.Visibility
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class VisibilityRestDoc : GapDocContainer({
    entity<Visibility> {
        doc { "Describes visibility settings for an entity (issue, comment, etc.)" }
    }

    entity<UnlimitedVisibility> {
        doc { "Represents unlimited visibility." }
    }

    /**
     * Only this subtype gets property-level docs here; the base and unlimited kinds carry just a
     * description.
     */
    entity<LimitedVisibility> {
        doc { "Represents visibility limited to several users and/or groups." }

        property(LimitedVisibility::permittedGroups) {
            primary { true }
            doc { "Members of these groups are allowed to access the entity." }
        }
        property(LimitedVisibility::permittedUsers) {
            primary { true }
            doc { "These users are allowed to access the entity." }
        }
    }
})
