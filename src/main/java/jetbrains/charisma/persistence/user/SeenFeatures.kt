/*
 * Exposes the logged-in user's seen feature tokens as a REST entity. Reading splits the string
 * stored in the profile. updateFrom applies the incoming list to the setter, which marks tokens as
 * seen.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.update.Feature
import kotlin.reflect.KProperty

/**
 * The tokens of the features the logged-in user has seen; an update marks the given ones seen.
 */
@RestInternal
open class SeenFeatures : DelegateProvider<SeenFeatures>() {

    var features: List<String> by delegate {
        object : PropertyDelegate<SeenFeatures, List<String>>(simple()) {
            /**
             * Tokens are stored joined by "|". Empty pieces are dropped and a null string gives an
             * empty list, so "a||b" reads as [a, b].
             */
            override fun getValue(thisRef: SeenFeatures, property: KProperty<*>): List<String> =
                    xdLoggedInUser.profile.seenFeatures?.split("|")?.filter { it.isNotEmpty() } ?: emptyList()

            override fun setValue(thisRef: SeenFeatures, property: KProperty<*>, value: List<String>) {
                val profile = xdLoggedInUser.profile
                // Only ever adds: tokens missing from the new list stay seen, and tokens already
                // seen are skipped.
                value.map { Feature().apply { token = it } }.filter { profile.isUnseen(it) }.forEach { profile.saveAsSeen(it) }
            }
        }
    }

    override val id: String get() = "seenFeatures"

    override fun updateFrom(that: Entity) {
        apply(that, SeenFeatures::features)
    }
}
