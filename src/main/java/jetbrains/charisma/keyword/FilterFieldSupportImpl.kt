/*
 * Spring service named filterFieldSupport that reads and writes a filter field on a raw entity.
 * Each call builds a fresh FilterFieldAdapter from the three link names passed in, so no state is
 * kept between calls.
 */
package jetbrains.charisma.keyword

import jetbrains.charisma.parser.filter.FilterFieldSupport
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField

import org.springframework.stereotype.Service

@Service("filterFieldSupport")
class FilterFieldSupportImpl : FilterFieldSupport {
    override fun find(entity: Entity,
                      predefinedPropertyName: String?,
                      prototypeLinksName: String?,
                      boardLinkName: String?): IField? =
            FilterFieldAdapter(predefinedPropertyName, prototypeLinksName, boardLinkName).getField(entity)

    override fun setField(entity: Entity, field: IField?,
                          predefinedPropertyName: String?,
                          prototypeLinksName: String?,
                          boardLinkName: String?) {
        // A null field is handed to the adapter unchanged.
        FilterFieldAdapter(predefinedPropertyName, prototypeLinksName, boardLinkName).setField(entity, field)
    }
}
