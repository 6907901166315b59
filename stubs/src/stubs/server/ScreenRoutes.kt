// Stands for the zha API's cover images, which the book detail shows: a plain picture per book, its
// colour taken from the book's name.
package stubs.server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

object ScreenRoutes {
    val routes = listOf(
        Route("gate-api.lianzai.com", "/cover/*") { c ->
            val b = Data.book(c.path.substringAfterLast('/').substringBefore('.'))
                ?: return@Route Reply(404, "not found".toByteArray(), "text/plain")
            val img = BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = Color(b.name.hashCode() or 0x404040); fillRect(0, 0, 60, 80) }
            Reply(200, ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray(), "image/png")
        },
    )
}
