/*
 * Spring component whose init, run after construction, sets the name, localized label and from/to
 * types for turning a single-user field into a multi-user field.
 */
package jetbrains.charisma.customfields.complex.user

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.SingleToMultiTypeConverter

import org.springframework.stereotype.Component

@Component
class UserSingleToMultiTypeConverter : SingleToMultiTypeConverter() {

    @PostConstruct
    fun init(){
        name = "SingleToMultiUserFieldTypeConverter"
        localizedNameGetter = Localization.userSingleToMulti
        from = singleUserFieldType
        to = multiUserFieldType
    }

}
