/*
 * Gives each newly registered user, and the super user, a random 42-character secret of letters
 * and digits. Both registration hooks go through one private method. That method calls the
 * companion's generator, which draws from one shared SHA1PRNG SecureRandom created when the
 * companion initialises.
 */
package jetbrains.youtrack.security

import java.security.SecureRandom

import jetbrains.charisma.persistence.user.UserRegistrationHandler
import jetbrains.youtrack.core.persistent.user.XdUser

import org.apache.commons.lang.RandomStringUtils
import org.springframework.stereotype.Component

@Component
public class SecretGenerationRegistrationHandler : UserRegistrationHandler {

  companion object {
    fun newSecuredRandom(): SecureRandom {
      val random = SecureRandom.getInstance("SHA1PRNG")
      // Drawing one value makes the generator seed itself before it is shared.
      random.nextInt() // seed it
      return random
    }

    /**
     * The two zeros allow the whole character range, and the two true flags keep only letters and
     * digits.
     */
    fun newSecret(random: SecureRandom = secureRandom): String =
      RandomStringUtils.random(42, 0, 0, true, true, null, random)

    private val secureRandom = newSecuredRandom();
  }

  override fun register(user: XdUser) {
    setupSecret(user)
  }

  override fun registerSuperUser(superUser: XdUser) {
    setupSecret(superUser)
  }

  private fun setupSecret(user: XdUser) {
    user.secret = SecretGenerationRegistrationHandler.newSecret()
  }
}
