/*
 * Converts a user custom field from multi-value to single-value by trimming stored defaults to at
 * most one user. init runs after Spring builds the bean and sets the converter's name, label and
 * from/to field types. convertDefaultValues then trims the prototype's shared defaults and also
 * each project instance's default users.
 */
package jetbrains.charisma.customfields.complex.user

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.converter.MultiToSingleTypeConverter
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.firstOrNull

import org.springframework.stereotype.Component

@Component("multipleToSingleUserTypeConverter")
class UserMultiToSingleTypeConverter : MultiToSingleTypeConverter() {
    @PostConstruct
    fun init(){
        name = "MultiToSingleUserFieldTypeConverter"
        localizedNameGetter = Localization.userMultiToSingle
        from = multiUserFieldType
        to = singleUserFieldType
    }

    override fun convertDefaultValues(prototype: XdCustomFieldPrototype) {
        // The casts require a user-field prototype whose instances are all
        // XdUserProjectCustomField. Any other type throws ClassCastException.
        val defaults = prototype.defaults as XdUserCustomFieldDefaults
        removeExtraValues(defaults.defaultValues)
        prototype.instances.asSequence().forEach { removeExtraValues((it as XdUserProjectCustomField).defaultUsers) }

    }

    private fun removeExtraValues(values: XdMutableQuery<XdUser>) {
        // The first user is read before clearing, so it is the one kept. An empty set stays empty.
        val value = values.firstOrNull()
        values.clear()
        value?.apply {
            values.add(value)
        }
    }

}
