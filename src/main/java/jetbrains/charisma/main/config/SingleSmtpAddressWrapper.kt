/*
 * Holds at most one parsed email address with an optional personal name. It exposes the address,
 * the name and a display form, each as an empty string when nothing is held.
 */
package jetbrains.charisma.main.config

import java.io.UnsupportedEncodingException

import javax.mail.internet.AddressException
import javax.mail.internet.InternetAddress
import javax.mail.internet.ParseException

import jetbrains.youtrack.core.l10n.localizer

class SingleSmtpAddressWrapper {
    private var address: InternetAddress? = null

    /**
     * A null address becomes an empty string, and no validation happens here. An encoding failure
     * for `personal` clears the held address.
     */
    fun update(address: String?, personal: String?) {
        try {
            this.address = InternetAddress(address ?: "", personal)
        } catch (ignored: UnsupportedEncodingException) {
            this.address = null
        }
    }

    @Throws(AddressException::class, ParseException::class)
    fun parse(unparsed: String?) {
        // Null and empty input are rejected before parsing.
        if (unparsed.isNullOrEmpty()) {
            throw ParseException(localizer.localizedMsg("SingleSmtpAdressWrapper.Empty_email_and_personal"))
        } else {
            var addresses: Array<InternetAddress>
            try {
                addresses = InternetAddress.parse(unparsed)
            } catch (exception: AddressException) {
                throw ParseException(localizer.localizedMsg("SingleSmtpAdressWrapper.Cannot_parse_email_address"))
            }

            if (addresses.size > 1) throw ParseException(localizer.localizedMsg("SingleSmtpAdressWrapper.Only_one_email_address_available"))
            if (addresses.isEmpty()) throw ParseException(localizer.localizedMsg("SingleSmtpAdressWrapper.No_email_has_been_specified"))
            // The address is stored before validation, so if `validate()` throws, the new address
            // is still held.
            address = addresses[0]
            address!!.validate()
        }
    }

    fun getAddress(): String = (address?.address) ?: ""

    fun getPersonal(): String = (address?.personal) ?: ""

    fun getRaw(): String {
        val current = this.address ?: return ""
        return if (current.personal.isNullOrEmpty()) current.address else current.toUnicodeString()
    }
}
