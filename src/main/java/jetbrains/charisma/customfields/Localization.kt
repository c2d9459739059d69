/*
 * Gathers the message keys used by the custom-field code into one singleton that implements
 * LocalizationMessagesContainer. Most members are delegated properties, built from a key by
 * localizeInLocaleO, localize0 to localize3 or localizeInServer0 to localizeInServer2. The rest
 * are plain key strings that other code passes on to be localized. The object holds no other
 * state. The only ordering it needs is that key strings used by later delegates are declared above
 * them.
 */
package jetbrains.charisma.customfields

import jetbrains.youtrack.api.l10n.LocalizationMessagesContainer
import jetbrains.youtrack.api.l10n.localize0
import jetbrains.youtrack.api.l10n.localize1
import jetbrains.youtrack.api.l10n.localize2
import jetbrains.youtrack.api.l10n.localize3
import jetbrains.youtrack.api.l10n.localizeInLocaleO
import jetbrains.youtrack.api.l10n.localizeInServer0
import jetbrains.youtrack.api.l10n.localizeInServer1
import jetbrains.youtrack.api.l10n.localizeInServer2

object Localization : LocalizationMessagesContainer {
    /**
     * These delegates come from localizeInLocaleO. Nothing in this object shows how it differs
     * from the localize and localizeInServer families.
     */
    val myName by localizeInLocaleO("youtrack.single_user_field_type.my")
    val meName by localizeInLocaleO("youtrack.single_user_field_type.me")
    val released by localizeInLocaleO("youtrack.version.released")
    val version by localizeInLocaleO("youtrack.version.description")
    val state by localizeInLocaleO("youtrack.groups.state.description")
    val resolved by localizeInLocaleO("youtrack.states.resolved")
    val unresolved by localizeInLocaleO("youtrack.states.unresolved")
    /**
     * These three properties hold message keys, not translated text. A caller that reads them gets
     * the key string itself and must resolve it.
     */
    val dateTimeName = "DateTimeFieldType.name"
    val wrongFormat = "DateTimeValueRenderer.wrong_format"
    val archived = "youtrack.version.archived"

    /**
     * The delegate gets dateTimeName as its key. Kotlin runs object property initializers from top
     * to bottom, so dateTimeName must stay declared above this line. Otherwise the delegate would
     * be built with a null key.
     */
    val dateToDateTime by localize0(dateTimeName)
    val dateTimeToDate by localize0("youtrack.customfieldtype.date")
    val intToFloat by localize0("converters.int_float")
    val floatToIntFloor by localize0("converters.float_int_floor")
    val floatToIntCeil by localize0("converters.float_int_ceil")
    val floatToIntRound by localize0("converters.float_int_round")
    val buildSingleToMulti by localize0("converters.build_1_build_n")
    val buildMultiToSingle by localize0("converters.build_n_build_1")
    val enumSingleToMulti by localize0("converters.enum_1_enum_n")
    val enumMultiToSingle by localize0("converters.enum_n_enum_1")
    val ownedSingleToMulti by localize0("converters.ownedField_1_ownedField_n")
    val ownedMultiToSingle by localize0("converters.ownedField_n_ownedField_1")
    val versionSingleToMulti by localize0("converters.version_1_version_n")
    val versionMultiToSingle by localize0("converters.version_n_version_1")
    val groupSingleToMulti by localize0("converters.group_1_group_n")
    val userSingleToMulti by localize0("converters.user_1_user_n")
    val userMultiToSingle by localize0("converters.user_n_user_1")
    /**
     * These two properties are raw keys, like dateTimeName. Each key carries one positional
     * placeholder, {0}.
     */
    val slowCommentRequestErrorId = "GroupFieldValue.Search_request_commented_by_{0}_was_not_processed_because_it_might_cause_significant_system_slow-down_please_refine_the_query"
    val slowSearchRequestErrorId = "SearchRequestExecutor.Search_request_was_not_processed_because_its_part_{0}_might_cause_significant_system_slow-down_please_refine_the_query"

    /**
     * For keys that show positional placeholders, the digit in the delegate name matches their
     * count. MyFieldValue.{0}_me uses localizeInServer1, and
     * BundleCustomFieldValueSuggestion.{0}_in_{1} uses localizeInServer2.
     */
    val floatDescription by localizeInServer0("FloatFieldType.float_value")
    val intDescription by localizeInServer0("IntegerFieldType.integer_value")
    val stringDescription by localizeInServer0("StringFieldType.string_value")
    val groupDescription by localizeInServer0("GroupFieldValue.user_group")
    val noUserDescription by localizeInServer0("EmptyUserFieldValue.No_User")
    val itsMe by localizeInServer1("MyFieldValue.It_s_me_{0}")
    val meDisplayName by localizeInServer1("MyFieldValue.{0}_me")
    val unvotedDescription by localizeInServer0("EmptyUserFieldValue.Unvoted")
    val bundleValueSuggestion by localizeInServer2("BundleCustomFieldValueSuggestion.{0}_in_{1}")
    val multiValueDescription by localizeInServer0("BundleCustomFieldValue.value_in_several_bundles")
    val multiUndefinedValueDescription by localizeInServer0("EmptyCustomFieldValue.undefined_value_in_several_projects")
    val undefined by localizeInServer1("EmptyCustomFieldValue.undefined_{0}")
    /**
     * This key uses named placeholders, {field_prototype_name} and {project}, rather than
     * positional ones. Its delegate still has the suffix 2, one for each name.
     */
    val undefinedInProject by localizeInServer2("EmptyCustomFieldValue.undefined_{field_prototype_name}_in_{project}")
    val userSuggestionDescription by localizeInServer0("jetbrains.youtrack.user_suggestion_description")
    val setValuePresentation by localize0("ProjectVersionCommandExecutor.Set")
    /**
     * The key has placeholders {0} and {1}, which match localize2.
     */
    val setValueCommandDescription by localize2("FloatFieldValue.Set_{0}_to_{1}")
    val clearFieldCommandDescription by localize1("ComplexCommandExecutor.Clear_field_{0}")
    val removeFieldCommandDescription by localize2("ComplexCommandExecutor.Remove_{0}_{1}")

    /**
     * Both keys have the single named placeholder {users} and use localize1.
     */
    val starIssueForUsers by localize1("UserCommandExecutor.Star_issue_for_{users}")
    val unstarIssueForUsers by localize1("UserCommandExecutor.Unstar_issue_for_{users}")

    /**
     * This key shows no placeholder, yet it is declared with localize2. For keys like this one,
     * the arity comes only from the delegate chosen here, so keep it in step with the message
     * text.
     */
    val noFieldInProject by localize2("ComplexCommandExecutor.no_field_in_project")

    /**
     * The delegate uses slowCommentRequestErrorId as its key, so that constant has to stay
     * declared above this line. Its {0} placeholder matches localize1.
     */
    val slowRequestError by localize1(slowCommentRequestErrorId)

    val valueNotAllowed by localize0("DatabaseSingleValueIssueCustomField.value_is_not_allowed")
    val bundleIsRequired by localize0("BundleProjectCustomField.bundle_is_required")
    val cantMoveToBundle by localize0("BundleProjectCustomField.cant_move_field_to_selected_bundle")
    /**
     * The next two messages take one argument each.
     */
    val valueTooBig by localize1("SimpleIssueCustomField.too_big_value_for_type")
    val incompatibleValue by localize1("SimpleIssueCustomField.incompatible_value_format_for_type")

    val cantReplaceBundleElement by localize0("BundleElementReplacerResource.cant_replace_element")

    val noFieldValueForId by localize1("DatabaseMultiValueIssueCustomField.can_not_find_issue_custom_field_value_with_id")
    val norNameOrIdWereProvided by localize0("DatabaseMultiValueIssueCustomField.nor_name_or_id_were_provided")

    val unrecognizedBundleElementType by localize1("BundleElement.unrecognized_value_type")
    /**
     * This is the only member with three arguments. Its key text shows no placeholders.
     */
    val conditionalFieldNotVisible by localize3("ConditionalField.field_cant_have_value")

    val quickFixAdd by localize0("AddValueToBundleCommandQuickFixProvider.Add")
    /**
     * The delegate has two arguments, one for each of the placeholders {0} and {1} in the key.
     */
    val quickFixAddDescription by localize2("AddValueToBundleCommandQuickFixProvider.Add_value_{0}_to_field_{1}")

    /**
     * The placeholders {0} and {1} in the key match the two arguments of localize2.
     */
    val cantConvert by localize2("CustomFieldConverter.Can_t_convert_from_{0}_using_{1}_converter")
    val noConverterForId by localize1("FieldType.no_converter_for_id")

    /**
     * From here on, each supplied field has a group of raw keys. The group holds a no-value key
     * and a name key, and some fields also have an aliases key and a bundle-name key. Subsystem,
     * for example, has no_subsystem, subsystem.name and subsystem.aliases but no bundle name.
     */
    val noAssignee = "youtrack.supplied_field.no_assignee"
    val assigneeName = "youtrack.supplied_field.assignee.name"
    val assigneeAliases = "youtrack.supplied_field.assignee.aliases"

    val noDueDate = "youtrack.supplied_field.no_due_date"
    val dueDateName = "youtrack.supplied_field.due_date.name"

    val noSubsystem = "youtrack.supplied_field.no_subsystem"
    val subsystemName = "youtrack.supplied_field.subsystem.name"
    val subsystemAliases = "youtrack.supplied_field.subsystem.aliases"

    val noFixedInBuild = "youtrack.supplied_field.no_fixed_in_build"
    val fixedInBuildName = "youtrack.supplied_field.fixed_in_build.name"
    val fixedInBuildAliases = "youtrack.supplied_field.fixed_in_build.aliases"
    val fixedInBuildBundleName = "youtrack.builds.bundle_name"

    val noAffectedVersion = "youtrack.supplied_field.no_affected_versions"
    val affectedVersionsName = "youtrack.supplied_field.affected_versions.name"
    val affectedVersionsAliases = "youtrack.supplied_field.affected_versions.aliases"
    /**
     * This is the same key string as fixVersionsBundleName. Both properties therefore resolve to
     * the same bundle name, and changing one key without the other splits them.
     */
    val affectedVersionsBundleName = "youtrack.vesions.bundle_name"

    val noFixVersions = "youtrack.supplied_field.no_fix_versions"
    val fixVersionsName = "youtrack.supplied_field.fix_versions.name"
    val fixVersionsAliases = "youtrack.supplied_field.fix_versions.aliases"
    val fixVersionsBundleName = "youtrack.vesions.bundle_name"

    val noPriority = "youtrack.supplied_field.no_priority"
    val priorityName = "youtrack.supplied_field.priority.name"
    /**
     * Priority, type and state each have a bundle-name key but no aliases key.
     */
    val priorityBundleName = "youtrack.priorities.bundle_name"

    val noType = "youtrack.supplied_field.no_type"
    val typeName = "youtrack.supplied_field.type.name"
    val typeBundleName = "youtrack.types.bundle_name"

    val noState = "youtrack.supplied_field.no_state"
    val stateName = "youtrack.supplied_field.state.name"
    val stateBundleName = "youtrack.states.bundle_name"

    /**
     * The message takes no arguments. It is the last member, and it is unrelated to the raw
     * supplied-field keys above it.
     */
    val cantTranslate by localize0("SuppliedCustomFieldsTranslator.Cannot_translate_custom_fields_because_you_already_have_custom_fields_with_names")
}
