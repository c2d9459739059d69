/*
 * Supplies localized message text through one singleton that implements
 * LocalizationMessagesContainer. Most entries are function-typed properties whose values come from
 * a delegate built by localizeInServer0, localizeInServer1 or localize0, each given a single
 * message key, and callers invoke the property to get text. A smaller group are const string keys
 * kept as raw text, which nothing in this object resolves.
 */
package jetbrains.charisma

import jetbrains.youtrack.api.l10n.LocalizationMessagesContainer
import jetbrains.youtrack.api.l10n.localize0
import jetbrains.youtrack.api.l10n.localizeInServer0
import jetbrains.youtrack.api.l10n.localizeInServer1

/**
 * As an object it has exactly one instance, so every caller reads the same delegated properties.
 */
object Localization : LocalizationMessagesContainer {
    /**
     * Zero-argument entries are typed () -> String, so a caller writes Localization.project()
     * rather than reading a plain string.
     */
    val project : () -> String by localizeInServer0("ProjectFieldValue.project")
    /**
     * Takes one argument of any type, and the key names a single placeholder, {name}, matching
     * that one parameter.
     */
    val projectWithName : (Any) -> String by localizeInServer1("ProjectFieldValue.project_{name}")
    /**
     * The key's placeholder here is positional, {0}, rather than named, yet the property type is
     * the same (Any) -> String as the entry above.
     */
    val moveToProject : (Any) -> String by localizeInServer1("ProjectFieldValue.Move_to_project_{0}")
    val cantSwitchOffFeatureFlag : () -> String by localizeInServer0("AbstractFeatureFlag._Can_t_switch_off_this_feature_flag")
    val openRangeDescription : () -> String by localizeInServer0("OpenRangeValue.description")

    val invalidImage : () -> String by localizeInServer0("AppearanceSettings.unsupported_image")
    val notEnoughPermissionsToShareWatchFolder : () -> String by localizeInServer0("WatchFolder.You_do_not_have_permission_to_share_watch_folders_make_it_visible_only_for_you_if_needed")

    /**
     * These const values are plain key strings, not text; being compile-time constants, they can
     * appear wherever Kotlin requires a constant expression, such as annotation arguments.
     */
    const val spentTime = "youtrack.timetracking.spent_time"
    const val estimation = "youtrack.timetracking.estimation"

    /**
     * Key strings grouped under the youtrack.savedsearch prefix; each changes only if the matching
     * resource key changes too.
     */
    const val reportedByMeName = "youtrack.savedsearch.reported_by_me.name"
    const val assignedToMeName = "youtrack.savedsearch.assigned_to_me.name"
    const val commentedByMeName = "youtrack.savedsearch.commented_by_me.name"
    /**
     * This key sits under a field-type prefix rather than savedsearch, unlike its neighbours.
     */
    const val me = "youtrack.single_user_field_type.me"
    const val unassignedInProject = "youtrack.savedsearch.unassigned_in_project_query"
    const val unassignedInProjectName = "youtrack.savedsearch.unassigned_in_project_name"

    /**
     * From here to the end every entry uses localize0 instead of localizeInServer0, so switching
     * an entry between the two changes which delegate factory supplies it.
     */
    val noPermissionToUpdateVisibility: () -> String by localize0("VisibilityCommandExecutor.You_don_t_have_the_permissions_to_update_visibility_settings_for_this_issue")

    val addValuePresentation: () -> String by localize0("VisibilityCommandExecutor.Add")

    val removeValuePresentation: () -> String by localize0("VisibilityCommandExecutor.Remove")

    /**
     * Its key prefix is ProjectVersionCommandExecutor, unlike the VisibilityCommandExecutor keys
     * just above, so a rename must follow each key as written.
     */
    val setValuePresentation: () -> String by localize0("ProjectVersionCommandExecutor.Set")

    /**
     * Feature flag text comes in pairs built from one key stem, ending in .name and .description,
     * so a new flag needs both entries.
     */
    val reactionsFeatureFlagName: () -> String by localize0("ReactionsFeatureFlag.name")
    val reactionsFeatureFlagDescription: () -> String by localize0("ReactionsFeatureFlag.description")

    val helpDeskFeatureFlagName: () -> String by localize0("HelpDeskFeatureFlag.name")
    val helpDeskFeatureFlagDescription: () -> String by localize0("HelpDeskFeatureFlag.description")

    val infiniteScrollFeatureFlagName: () -> String by localize0("InfiniteScrollFeatureFlag.name")
    val infiniteScrollFeatureFlagDescription: () -> String by localize0("InfiniteScrollFeatureFlag.description")

    val fusFeatureFlagName: () -> String by localize0("FusFeatureFlag.name")
    val fusFeatureFlagDescription: () -> String by localize0("FusFeatureFlag.description")

    val enableFieldValueRecalculationFeatureFlagName: () -> String by localize0("EnableFieldValueRecalculationFeatureFlag.name")
    val enableFieldValueRecalculationFeatureFlagDescription: () -> String by localize0("EnableFieldValueRecalculationFeatureFlag.description")

    val enableVisualWorkflowEditorFeatureFlagName: () -> String by localize0("EnableVisualWorkflowEditorFeatureFlag.name")
    val enableVisualWorkflowEditorFeatureFlagDescription: () -> String by localize0("EnableVisualWorkflowEditorFeatureFlag.description")

    val enableWYSIWYGFeatureFlagName: () -> String by localize0("EnableWYSIWYGFeatureFlag.name")
    val enableWYSIWYGFeatureFlagDescription: () -> String by localize0("EnableWYSIWYGFeatureFlag.description")

    val landToLiteFeatureFlagName: () -> String by localize0("LandToLiteFeatureFlag.name")
    val landToLiteFeatureFlagDescription: () -> String by localize0("LandToLiteFeatureFlag.description")

    val enableUIPickerFeatureFlagName: () -> String by localize0("EnableUIPickerFeatureFlag.name")
    val enableUIPickerFeatureFlagDescription: () -> String by localize0("EnableUIPickerFeatureFlag.description")

    val scriptsDebuggerFeatureFlagName: () -> String by localize0("ScriptsDebuggerFeatureFlag.name")
    val scriptsDebuggerFeatureFlagDescription: () -> String by localize0("ScriptsDebuggerFeatureFlag.description")

    val deprecatedAPIFeatureFlagName: () -> String by localize0("DeprecatedAPIFeatureFlag.name")
    val deprecatedAPIFeatureFlagDescription: () -> String by localize0("DeprecatedAPIFeatureFlag.description")

    /**
     * This pair's key stem ends in Flag rather than FeatureFlag, so its keys do not follow the
     * stem form of the other pairs.
     */
    val enableArticlesTableOfContentFlagName: () -> String by localize0("EnableArticlesTableOfContentFlag.name")
    val enableArticlesTableOfContentFlagDescription: () -> String by localize0("EnableArticlesTableOfContentFlag.description")
}
