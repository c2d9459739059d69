package jetbrains.youtrack.api.features

import jetbrains.youtrack.core.persistent.user.XdUserGroup

/**
 * A switch of a feature, named by its configuration property; on for everyone, for no one or for
 * the members of some groups.
 */
interface FeatureFlag {
    val propertyName: String

    val defaultValue: FeatureFlagValue

    val value: FeatureFlagValue

    /**
     * Reads whether the flag is on for the logged-in user; setting it switches the flag on or off
     * for everyone.
     */
    var isEnabled: Boolean

    fun getDisplayedName(): String

    fun getDescription(): String

    /**
     * Internal flags that are off are listed only when dangerous features are allowed.
     */
    fun isInternal(): Boolean

    fun isExperimental(): Boolean = false

    fun getCanBeSwitchedOff(): Boolean

    fun enableForGroups(groups: Iterable<XdUserGroup>)

    fun getFlagValueForGroups(groups: Iterable<XdUserGroup>): FeatureFlagValue

    fun getAllPossibleUserGroups(): Iterable<XdUserGroup>

    /**
     * Called after the value has been changed and saved.
     */
    fun onChange(newValue: FeatureFlagValue, oldValue: FeatureFlagValue) {}
}
