/*
 * Checks Header's request signing. The encoded request is Base64 with NO_WRAP around JSON whose
 * app_key must be the hex MD5 of APP_KEY2. Its verify field must be the MD5 of that digest, KEY2
 * and encrypt_data, joined in that order.
 */
package org.fennorel.atomic

import android.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class HeaderTest {
    private fun md5(s: String) =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun requestIsSignedWithTheMd5OfTheAppKey() {
        val header = Header()
        header.putString("module", "getNovelById")
        val data = header.encodeRequest(header.toJsonString())!!
        val json = JSONObject(String(Base64.decode(data, Base64.NO_WRAP)))
        assertEquals(md5(Header.APP_KEY2), json.getString("app_key"))
        assertEquals(md5(md5(Header.APP_KEY2) + Header.KEY2 + json.getString("encrypt_data")), json.getString("verify"))
    }
}
