/*
 * Spring component that serves as the key for collections of base field values over project custom
 * fields, adding no members to the key interface.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component("emptyCustomFieldTreeKey")
class EmptyCustomFieldTreeKey :
        IdentityPrefixCollectionKey<BaseFieldValue<XdProjectCustomField>> {

}
