/*
 * Unchecked exception with a message and an optional cause, which defaults to null.
 */
package jetbrains.youtrack.security

public class MalformedSignatureException : RuntimeException {

  public constructor(message : String , e : Exception? = null) :super(message ,e)
}
