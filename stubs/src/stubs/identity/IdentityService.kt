// Stands for the sign-in/identity service behind org.fennorel.cm.CEms (the app's account SDK, which
// no registry serves): it signs a device in under an app key, and never reports an account as
// activated.
package stubs.identity

import java.util.UUID

object IdentityService {
    class Account(val uid: String, val token: String)

    /** The same device and key always get the same uid; each sign-in a new token. */
    fun signIn(appKey: String, deviceId: String) =
        Account(UUID.nameUUIDFromBytes("$appKey:$deviceId".toByteArray()).toString(), UUID.randomUUID().toString())

    fun isActivated(uid: String) = false
}
