/*
 * Returns the warning that this resource manages only the YouTrack profile of a user, and that
 * account, credential and permission changes belong to the Hub REST API.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserSettingsWarningText : (GapDocStringBuilder) -> String {

    override fun invoke(builder: GapDocStringBuilder): String =
        """
                    Please note that this resource lets you manage <emphasis>only</emphasis> the YouTrack's 
                    profile of the user account. Any operation that relates to the authorization or access management must 
                    be performed with the Hub REST API. That is, for operations like create a new user, update user 
                    credentials, grant or revoke roles and permissions, and so on, you must use respective 
                    <a href="https://www.jetbrains.com/help/hub/HUB-REST-API.html">Hub REST API end-points</a>.
                    """
}
