/*
 * Applies a locale change to stored custom-field data by renaming bundles, bundle values and state
 * descriptions. toLocale runs the steps in a fixed order: it translates localizable field values
 * from every registered provider, then the "no subsystem" value in owned bundles, then the
 * supplied bundle names, then the bundles named after each project, and finally the descriptions
 * of two states. Each bundle or "no subsystem" rename first checks that the target name is not
 * already taken and otherwise leaves the old name in place. The companion's translateFieldValues
 * can also be called on its own for any query of localizable fields.
 */
package jetbrains.charisma.customfields.plugin

import java.util.Locale

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.customfields.TranslatableBundleValuesProvider
import jetbrains.youtrack.api.l10n.BaseTranslator
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.l10n.LocalizationService
import jetbrains.youtrack.api.l10n.TranslatableEnum
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.filterIsInstance
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.XdQuery

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("bundlesTranslator")
class BundlesTranslator : BaseTranslator(), ITranslator {

    /**
     * Spring fills this with every TranslatableBundleValuesProvider bean; their values are
     * flattened into one list in toLocale.
     */
    @Autowired(required = false)
    lateinit var translatableValuesProvider: List<TranslatableBundleValuesProvider>

    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        localizationController.setTranslationStatus("Processing bundles.")

        // Runs first, over all localizable fields, with the values of all providers combined in
        // provider order.
        translateFieldValues(XdLocalizableField.all(), toLocale, translatableValuesProvider.flatMap { it.getValues() })

        for (ownedBundle in XdOwnedFieldBundle.all().asSequence()) {
            val noSubsystem = getInLocale("youtrack.supplied_field.no_subsystem", toLocale)
            // Renames only when the bundle has no child already named in the target locale, so a
            // bundle never gets two such children; the old child is matched by its name as the
            // localizer currently gives it.
            if (ownedBundle.children.filter { it.name eq noSubsystem }.isEmpty) {
                ownedBundle.children
                        .filter { it.name eq localizer.localizedMsg("youtrack.supplied_field.no_subsystem") }
                        .asSequence()
                        .forEach { it.name = noSubsystem }
            }
        }

        // Each call renames bundles of the given kind whose name equals the localizer's current
        // message for the id, using the id's text in the target locale as the new name.
        translateSuppliedFiledBundleName(XdEnumFieldsBundle.all(), localizer.localizedMsg("youtrack.types.bundle_name"), getInLocale("youtrack.types.bundle_name", toLocale))
        translateSuppliedFiledBundleName(XdEnumFieldsBundle.all(), localizer.localizedMsg("youtrack.priorities.bundle_name"), getInLocale("youtrack.priorities.bundle_name", toLocale))
        translateSuppliedFiledBundleName(XdOwnedFieldBundle.all(), localizer.localizedMsg("youtrack.subsystems.bundle_name"), getInLocale("youtrack.subsystems.bundle_name", toLocale))
        translateSuppliedFiledBundleName(XdStatesBundle.all(), localizer.localizedMsg("youtrack.states.bundle_name"), getInLocale("youtrack.states.bundle_name", toLocale))
        translateSuppliedFiledBundleName(XdProjectVersionsBundle.all(), localizer.localizedMsg("youtrack.vesions.bundle_name"), getInLocale("youtrack.vesions.bundle_name", toLocale))
        translateSuppliedFiledBundleName(XdBuildsBundle.all(), localizer.localizedMsg("youtrack.builds.bundle_name"), getInLocale("youtrack.builds.bundle_name", toLocale))

        // Covers bundles named "<project> <bundle name>", which the plain name matches above do
        // not reach.
        translateExistingProjectBundles(fromLocale, toLocale)

        val stateIncompleteDescription = getInLocale("yoturack.state.incomplete.description", toLocale)
        val stateVerifiedDescription = getInLocale("yoturack.state.verified.description", toLocale)

        // States are matched by their default-locale names, so the descriptions are set whatever
        // locale the state names are in.
        XdState.filter { it.name eq getInLocale("youtrack.state.incomplete", ILocalizer.DEFAULT_LOCALE) }.asSequence().forEach { it.description = stateIncompleteDescription }
        XdState.filter { it.name eq getInLocale("youtrack.state.verified", ILocalizer.DEFAULT_LOCALE) }.asSequence().forEach { it.description = stateVerifiedDescription }
    }

    private fun translateExistingProjectBundles(fromLocale: Locale, locale: Locale) {
        val BUNDLE_NAMES_LOCALIZATION_IDS = listOf<String>(
                "youtrack.priorities.bundle_name",
                "youtrack.types.bundle_name",
                "youtrack.states.bundle_name",
                "youtrack.subsystems.bundle_name",
                "youtrack.vesions.bundle_name",
                "youtrack.builds.bundle_name")

        // Maps each bundle name as it reads in fromLocale to its text in the target locale, for
        // all six supplied bundle ids.
        val oldNameToNewName = HashMap<String, String>()
        for (id in BUNDLE_NAMES_LOCALIZATION_IDS) {
            oldNameToNewName.put(localizer.getMsgInLocale(id, fromLocale), getInLocale(id, locale))
        }

        XdBundleProjectCustomField.filter { it.bundle ne null }.asSequence().forEach {
            val bundle = it.bundle

            var oldName: String? = null
            // The first old name that fits wins; e.g. project "Demo" with bundle "Demo Priorities"
            // matches key "Priorities".
            for (value in oldNameToNewName.keys) {
                if (bundle.name == "${it.project.name} ${value}") {
                    oldName = value
                    break
                }
            }

            // Bundles whose name does not follow the "<project> <old name>" pattern are left as
            // they are.
            if (oldName == null || oldName.isEmpty()) {
                return@forEach
            }

            val newName = "${it.project.name} ${(oldNameToNewName[oldName])}"
            // The check covers bundles of every kind, so a rename that would clash with any
            // existing bundle name is skipped.
            if (XdBundle.filter { it.name eq newName }.isEmpty) {
                bundle.name = newName
            }
        }

        // Assignee bundles follow the same "<project> <name>" pattern, but the old name comes from
        // the localizer's current message rather than fromLocale.
        for (project in XdProject.all().asSequence()) {
            val oldAssigneeBundleName = "${project.name} ${localizer.localizedMsg("youtrack.supplied_field.assignee.name")}"
            val newAssigneeBundleName = "${project.name} ${getInLocale("youtrack.supplied_field.assignee.name", locale)}"

            if (XdBundle.filter { it.name eq newAssigneeBundleName }.isEmpty) {
                XdUsersBundle.filter { it.name eq oldAssigneeBundleName }.asSequence().forEach { it.name = newAssigneeBundleName }
            }
        }
    }

    private fun translateSuppliedFiledBundleName(bundles: XdQuery<XdBundle<*>>, oldName: String, newName: String) {

        // Tests the new name against all bundles, not just the passed query, before any renaming
        // happens.
        if (XdBundle.filter { it.name eq newName }.isEmpty) {
            // Narrows the query to field bundles before matching the old name; every match is
            // renamed.
            bundles.filterIsInstance(XdFieldBundle).filter { it.name eq oldName }.asSequence().forEach { it.name = newName }
        }
    }

    override fun getOrdinal() = 50

    /**
     * Looked up through the ServiceLocator on each access instead of being injected.
     */
    private val localizationController: LocalizationService
        @Suppress("UsePropertyAccessSyntax")
        get() = ServiceLocator.getBean("localizationService") as LocalizationService

    companion object : KLogging() {

        /**
         * For the default locale it clears localizedName on every value; otherwise each
         * translatable value is applied in turn, and a value whose translation would clash is
         * skipped with a warning while the others go on.
         */
        fun translateFieldValues(values: XdQuery<XdLocalizableField>, locale: Locale, translatableValues: Iterable<TranslatableEnum>) {
            if (ILocalizer.DEFAULT_LOCALE == locale) {
                values.asSequence().forEach { it.localizedName = null }
            } else {
                translatableValues.forEach { translatableValue ->

                    val translation = translatableValue.presentation(locale)
                    // If any field already carries this translation as its localized name, this
                    // translatable value is skipped for all fields.
                    if (values.filter { it.localizedName eq translation }.isNotEmpty) {
                        logger.warn { "Cannot translate enum with name '$translation' because enum with that name exists" }
                        return@forEach
                    }

                    // Fields are found by their default-locale name, so a field is found again on
                    // later runs even after it has been given a localized name.
                    values
                            .filter { it.name eq translatableValue.presentation(ILocalizer.DEFAULT_LOCALE) }
                            .asSequence()
                            .forEach {
                                // A field whose bundle already holds an element with the
                                // translated name keeps its localized name unchanged; fields
                                // without a bundle are translated.
                                if (it.bundle?.findElement(translation) != null) {
                                    logger.warn { "Cannot translate value with name '$translation' because value with that name exists" }
                                    return@forEach
                                }

                                it.localizedName = translation
                            }
                }
            }
        }
    }
}
