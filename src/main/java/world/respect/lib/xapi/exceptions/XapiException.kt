/*
 * Error carrying an HTTP status, such as 409 for a duplicate statement id.
 */
package world.respect.lib.xapi.exceptions

class XapiException(val httpStatusCode: Int, message: String) : Exception(message)
