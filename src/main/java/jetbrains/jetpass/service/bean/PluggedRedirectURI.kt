/*
 * Holds one redirect URI; reading uri before assigning it throws
 * UninitializedPropertyAccessException.
 */
package jetbrains.jetpass.service.bean

public class PluggedRedirectURI {
    public lateinit var uri: String
}
