/*
 * No-argument function object whose single method always returns true.
 */
package jetbrains.charisma.restdoc

import kotlin.jvm.internal.Lambda

internal object AlwaysTrue5 : Lambda<Boolean>(0), Function0<Boolean> {
   override fun invoke(): Boolean {
      return true
   }

}
