/*
 * Documents the delete endpoint for issue link types as a receiver lambda that sets the required
 * permission, a description and a sample URI.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal val deleteLinkTypeDoc: GapMethodDocRef.() -> Unit = {
    permissions {
        "Requires Low-level Admin Write permission."
    }
    doc {
        "Delete the link type and its usages."
    }
    sample {
        uri {
            "https://example.myjetbrains.com/youtrack/api/issueLinkTypes/80-9"
        }
    }
}
