// Stand-in for the object layer's link delete policies and the named form of the parent link.
package kotlinx.dnq.link

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.xdParent
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty1

/** What happens on delete: to the target when the owner goes, or to the owner's link when the target goes. */
enum class OnDeletePolicy { FAIL, CLEAR, CASCADE }

/** The parent link of a child whose parent holds its children in a multiple link. */
fun <R : XdEntity, T : XdEntity> xdParent_opposite_multi(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null): ReadWriteProperty<R, T> =
        xdParent(oppositeLink, dbPropertyName)
