/*
 * Stores one plugin usage: an enabled flag, a continuous flag, a required plugin name and named
 * string parameters held as child entities. Every parameter operation finds its child by name
 * through a query over the parameters collection. setParameter reuses a match or creates and
 * attaches a new child, and removeParameter deletes the child and hands back its old value.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdRequiredStringProp

class XdPluginUsage(entity: Entity) : XdEntity(entity) {

    companion object : XdNaturalEntityType<XdPluginUsage>("PluginUsage", LegacyStoreContainer) {

        // A new usage is always enabled, whatever the initializer set
        override fun new(init: XdPluginUsage.() -> Unit): XdPluginUsage {
            return super.new(init).also {
                it.enabled = true
            }
        }

    }

    var enabled by xdBooleanProp()
    var continuous by xdBooleanProp()
    var pluginName by xdRequiredStringProp()
    val parameters by xdChildren0_N(XdPluginUsageParameter::pluginUsage)

    /**
     * Returns null both when no parameter exists and when its stored value is null; hasParameter
     * tells these apart.
     */
    fun getParameter(name: String) = findExistingParameter(name)?.value

    fun setParameter(name: String, value: String?): XdPluginUsageParameter {
        // findOrNew runs this block only when the query finds nothing, and adding the new child to
        // parameters lets later name lookups find it.
        val parameter = XdPluginUsageParameter.findOrNew(findParamQuery(name)) {
            this.name = name
            parameters.add(this)
        }
        // The value is assigned outside the block so that reused and new parameters both get it,
        // including null.
        parameter.value = value
        return parameter
    }

    fun removeParameter(name: String): String? {
        val existingParam = findExistingParameter(name)
        // The value is read before delete, and null comes back when the name is absent.
        val oldValue = existingParam?.value
        existingParam?.delete()
        return oldValue
    }

    private fun findParamQuery(name: String): XdQuery<XdPluginUsageParameter> {
        return parameters.query(XdPluginUsageParameter::name eq name)
    }

    private fun findExistingParameter(name: String): XdPluginUsageParameter? {
        // Takes the first match, relying on names being unique within one usage.
        return findParamQuery(name).firstOrNull()
    }

    fun hasParameter(name: String) = findExistingParameter(name) != null
}
