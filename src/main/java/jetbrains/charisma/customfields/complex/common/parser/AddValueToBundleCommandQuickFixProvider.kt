/*
 * Offers a command quick fix that adds a typed value to a custom field's bundle. provideFixes
 * accepts only a categorized custom field whose prototype has a bundle type. It then visits each
 * selected project's project field, lets the injected checkers veto it and gathers the bundles. It
 * returns one AddValueToBundleQuickFix carrying the bundle, the prototype and the value. The
 * bundle and field are kept out of JSON; the params and id are plain strings, and apply checks
 * update access again before it creates the element.
 */
package jetbrains.charisma.customfields.complex.common.parser

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.youtrack.api.commands.CommandQuickFix
import jetbrains.youtrack.api.commands.CommandQuickFixProvider
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.security.Operation
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class AddValueToBundleCommandQuickFixProvider : CommandQuickFixProvider {

    /**
     * Spring injects every CanAddValueToBundleAdditionalChecker bean, and any one of them can veto
     * the fix for a project's field.
     */
    @Autowired
    lateinit var checkers: List<CanAddValueToBundleAdditionalChecker>

    // The fix is offered only when all selected projects use one and the same bundle that can be updated
    override fun provideFixes(field: IField?, value: String?, context: IContext): Collection<CommandQuickFix>? {
        if (field !is CategorizedCustomField) return null
        // A null or empty value gives no fix, since there is nothing to add.
        if (value.isNullOrEmpty()) return null

        val prototype = field.prototype

        val fieldType = prototype.type
        if (fieldType !is BundleCustomFieldType) return null

        val contextProjects = context.selectedProjects

        var canHelp = true
        val projectFieldBundles = hashSetOf<XdFieldBundle<*>>()
        for (project in contextProjects) {
            val pcf = prototype.getProjectCustomField(project) as? XdBundleProjectCustomField
            // If a selected project has no bundle project field for this prototype, the loop stops
            // and no fix is returned.
            if (pcf == null) {
                canHelp = false
                break
            }

            for (checker in checkers) {
                // This break leaves only the checker loop, so the bundle is still collected, but
                // canHelp stays false and the method returns null.
                if (!checker.canApplyQuickFix(pcf)) {
                    canHelp = false
                    break
                }
            }
            projectFieldBundles.add(pcf.bundle)
        }

        if (!canHelp) return null

        // Two projects sharing one bundle leave a set of size 1 and get the fix; projects with
        // different bundles give size 2, and no selected projects give size 0, so both return
        // null.
        if (projectFieldBundles.size != 1) return null
        val targetBundle = projectFieldBundles.first()
        if (!targetBundle.isAccessible(Operation.UPDATE)) return null

        return setOf(AddValueToBundleQuickFix(targetBundle, prototype, value))
    }

    class AddValueToBundleQuickFix(@JsonIgnore private val bundle: XdFieldBundle<*>,
                                   @JsonIgnore private val field: XdCustomFieldPrototype,
                                   private val valueToAdd: String) : CommandQuickFix {

        override fun getFixType(): String = "addValueToBundle"

        @JsonIgnore
        override fun getContext(): Map<String, Any> {
            val result = hashMapOf<String, Any>()
            result["bundle"] = bundle.entity
            result["field"] = field.entity
            return result
        }

        override fun getParams(): Map<String, String> {
            val result = hashMapOf<String, String>()
            result["valueToAdd"] = valueToAdd
            result["bundleId"] = bundle.entityId.toString()
            result["bundleName"] = bundle.name
            return result
        }

        override fun getId() = "${getFixType()}-${bundle.entityId}-$valueToAdd"

        /**
         * The template gets the literal "{{valueToAdd}}" placeholder, not the value itself; the
         * value travels separately in getParams.
         */
        override fun getMessage(): String = Localization.quickFixAddDescription.invoke("{{valueToAdd}}", field.presentation)

        override fun getButtonMessage(): String = Localization.quickFixAdd.invoke()

        override fun apply() {
            // Access is checked again at apply time; without UPDATE access the call does nothing.
            if (bundle.isAccessible(Operation.UPDATE)) {
                bundle.createElement(valueToAdd)
            }
        }
    }

    /**
     * Returning false for any selected project's field suppresses the quick fix.
     */
    interface CanAddValueToBundleAdditionalChecker {
        fun canApplyQuickFix(field: XdProjectCustomField): Boolean
    }
}
