/*
 * Encodes request paths and decodes reply bodies as URL-safe Base64. "ab" encodes to "YWI" with
 * its padding dropped; the decoder accepts such unpadded text but throws IllegalArgumentException
 * on other characters.
 */
package unnamed

import java.util.Base64

/**
 * The 美書網 API's codec: request paths go as URL-safe Base64 of their UTF-8 text, and reply
 * bodies come as the same Base64 text, which [decode] turns back into the bytes.
 */
object Codec {
    fun encode(text: String): String = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray(Encodings.charset))

    fun decode(data: ByteArray): ByteArray = Base64.getUrlDecoder().decode(data)
}

/** The charset of the 美書網 API's decoded bodies. */
object Encodings {
    val charset = Charsets.UTF_8
}
