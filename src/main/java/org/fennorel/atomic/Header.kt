package org.fennorel.atomic

import android.util.Base64
import org.fennorel.cm.SYSPrefReader
import org.fennorel.cm.m.toMd5
import org.json.JSONObject
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Header {
	private val message = JSONObject()

	init {
		putString("apiVersion", API_VER)
		putString("app_version", APP_VER)
		putString("appid", APP_VID)
		putInt("expired_date", (System.currentTimeMillis() / 1000).toInt() + 43200)
	}

	companion object {
		val APP_ID by SYSPrefReader<String>("st_app_id", "YOUR_APP_ID")
		val APP_CODE by SYSPrefReader<String>("st_app_code", "129")

		val APP_KEY2 by SYSPrefReader<String>("st_app_key2", "YOUR_APP_KEY")
		val IV2 by SYSPrefReader<String>("st_iv2", "YOUR_IV!")
		val KEY2 by SYSPrefReader<String>("st_key2", "YOUR_DESEDE_KEY")

		val API_VER by SYSPrefReader<String>("st_apiver", "novel")
		val APP_VER by SYSPrefReader<String>("st_appver", "8.5")
		val APP_VID by SYSPrefReader<String>("st_appid", "com.example.reader")
		val rankTypes = listOf("week", "month", "total")

		// KEY2 bytes cut or zero-padded to the 24 bytes DESede needs
		val sksBytes: ByteArray by lazy {
			ByteArray(24).also {
				val b = KEY2.toByteArray(Charsets.UTF_8)
				val j = if (b.size < 24) b.size else 24
				System.arraycopy(b, 0, it, 0, j)
				for (i in j until 24) {
					it[i] = 0x0
				}
			}
		}

	}

	fun buildQueryString(): String {
		val data = encodeRequest(toJsonString())
		return "data=$data&appid=${APP_ID}&platform=android&version=${APP_CODE}"
	}


	fun putInt(name: String, i: Int) {
		message.put(name, i.toString())
	}
	fun putString(name: String, s: String) {
		message.put(name, s)
	}
	fun toJsonString(): String {
		return message.toString()
	}
	fun encodeRequest(plain: String?): String? {
		if (plain == null)
			return null
		val encrypt = encryptData(plain)
		val json = JSONObject()
		json.put("app_key", APP_KEY2.toMd5())
		json.put("encrypt_data", encrypt)
		json.put("verify", "${APP_KEY2.toMd5()}${KEY2}${encrypt}".toMd5())
		return Base64.encode(json.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP).toString(Charsets.UTF_8)
	}

	fun encryptData(data: String): String? {
		try {
			val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
			cipher.init(
				Cipher.ENCRYPT_MODE,
				SecretKeySpec(sksBytes, "DESede"),
				IvParameterSpec(IV2.toByteArray(Charsets.UTF_8))
			)
			val enc = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
			return Base64.encode(enc, Base64.NO_WRAP).toString(Charsets.UTF_8)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return null
	}

}

/**
 * Chapter text as the store sends it: Base64 of the request cipher (DESede/CBC, KEY2 and IV2).
 * Text in any other form, such as a JSON envelope, is kept as it came.
 */
fun decodeText(text: String): String? {
	if (!text.matches(Regex("[A-Za-z0-9+/=\\s]+"))) return text
	return try {
		val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
		cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(Header.sksBytes, "DESede"), IvParameterSpec(Header.IV2.toByteArray(Charsets.UTF_8)))
		cipher.doFinal(Base64.decode(text, Base64.DEFAULT)).toString(Charsets.UTF_8)
	} catch (e: Exception) {
		text
	}
}
