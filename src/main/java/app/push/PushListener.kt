/*
 * Callbacks through which PushAgent delivers the token, failures and messages.
 */
package app.push

interface PushListener {
    fun onToken(token: String)
    fun onFailure(code: Int, message: String)
    fun onMessage(message: SptDataMessage): Boolean
}
