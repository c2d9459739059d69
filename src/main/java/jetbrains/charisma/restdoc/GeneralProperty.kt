/*
 * Holds a callable reference to the general member of UserProfiles, not its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.UserProfiles

val GeneralProperty = UserProfiles::general
