package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

/**
 * A Spring service that gathers every FilterFieldAware bean and answers each lookup by asking them
 * in the injected collection's iteration order.
 */
@Service("filterFieldAwareCollection")
class FilterFieldAwareCollection {
    @Autowired
    lateinit var data: Collection<FilterFieldAware>

    fun find(id: String): IField? {
        // The lazy sequence stops at the first aware that returns a non-null field, and the result
        // is null if none does.
        return data.asSequence().map { it.find(id) }.firstOrNull { it != null }
    }

    fun wrap(field: IField): FilterField? {
        // The first matching aware wraps the field, and the result is null when no aware claims
        // it.
        return data.firstOrNull { it.matches(field) }?.wrap(field)
    }

    fun getAccessibleFilterFields(
        user: XdUser,
        types: Set<String>,
        includeNonFilterFields: Boolean
    ): Iterable<FilterField> {
        // The per-aware lists are joined in order, and each field is wrapped by the aware that
        // listed it. reduce throws when the collection is empty.
        return data.map { filterFieldAware ->
            filterFieldAware.getAccessibleFilterFields(user, types, includeNonFilterFields)
                .map { filterFieldAware.wrap(it) }
        }.reduce { acc, i -> acc + i }
    }
}
