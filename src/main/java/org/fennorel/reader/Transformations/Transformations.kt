/*
 * Page-turn transformers for a ViewPager, which calls transformPage for each attached page on
 * every scroll frame. PageTurn hides pages more than one page from the centre and passes the rest
 * to turn, which each style fills in. Many styles set translationX to -position × width. This
 * cancels the pager's own slide, so the page stays in place and only the style's scale, rotation
 * or fade shows.
 */
package org.fennorel.reader.Transformations

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.max

// The page-turn styles Animation names. position is the page's offset from the centre in pages:
// 0 is the shown page, -1 the one to its left, 1 the one to its right.

/** Shared frame: pages further than one page away are hidden, the rest are drawn by turn(). */
abstract class PageTurn : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Alpha is reset to 1 on every call, because styles fade pages and the pager reuses the
        // same views.
        page.alpha = if (position < -1f || position > 1f) 0f else 1f
        if (position >= -1f && position <= 1f) turn(page, position)
    }

    abstract fun turn(page: View, position: Float)
}

/** The pager's own slide. */
class SimpleTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        // A translation of 0 leaves the pager's own slide unchanged.
        page.translationX = 0f
    }
}

/** The next page slides in over the current one, which stays in place. */
class CovTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        // Only the page on the left is held in place, while the right page slides in. A smaller
        // |position| gives a higher translationZ, so the page nearer the centre draws on top.
        page.translationX = if (position < 0f) -position * page.width else 0f
        page.translationZ = -abs(position)
    }
}

class DepthTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        // The page on the left moves normally. The page on the right is held in place, fading in
        // and growing from a scale of 0.75. At position 0.5: alpha 0.5, scale 0.875.
        if (position <= 0f) {
            page.translationX = 0f
            page.scaleX = 1f
            page.scaleY = 1f
        } else {
            page.alpha = 1f - position
            page.translationX = -position * page.width
            val scale = 0.75f + 0.25f * (1f - position)
            page.scaleX = scale
            page.scaleY = scale
        }
    }
}

class ZoomOutTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        // The scale bottoms out at 0.85, and alpha maps the range 0.85..1 onto 0.5..1. At position
        // 0.1: scale 0.9, alpha about 0.667.
        val scale = max(0.85f, 1f - abs(position))
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 0.5f + 0.5f * (scale - 0.85f) / 0.15f
    }
}

/** Spins about the page's centre, clockwise when clockwise is set. */
open class SpinTransformation(private val clockwise: Boolean, private val degrees: Float) : PageTurn() {
    override fun turn(page: View, position: Float) {
        page.translationX = -position * page.width
        // With degrees 360, position 0.25 turns the page 90°; the sign of position sets which way.
        page.rotation = (if (clockwise) degrees else -degrees) * position
        page.alpha = 1f - abs(position)
    }
}

/**
 * Preset spins, each giving a direction and the angle turned over one page.
 */
class Clock_SpinTransformation : SpinTransformation(true, 360f)
class AntiClockSpinTransformation : SpinTransformation(false, 360f)
class FidgetSpinTransformation : SpinTransformation(true, 1080f)
class SpinnerTransformation : SpinTransformation(false, 180f)

class VerticalFlipTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        page.translationX = -position * page.width
        // A larger camera distance flattens the perspective of the 3D flip.
        page.cameraDistance = 12000f
        page.rotationY = 180f * position
        // The page is hidden past the halfway point, so its mirrored back is never shown.
        page.alpha = if (abs(position) < 0.5f) 1f else 0f
    }
}

class HorizontalFlipTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        page.translationX = -position * page.width
        page.cameraDistance = 12000f
        page.rotationX = 180f * position
        page.alpha = if (abs(position) < 0.5f) 1f else 0f
    }
}

/** The page shrinks to nothing as it leaves and grows as it comes. */
class PopTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        page.translationX = -position * page.width
        // Position 0.5 gives half size, and ±1 gives zero.
        val scale = 1f - abs(position)
        page.scaleX = scale
        page.scaleY = scale
    }
}

class FadeOutTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        page.translationX = -position * page.width
        page.alpha = 1f - abs(position)
    }
}

/** The pages sit on the outer faces of a turning cube. */
class CubeOutRotationTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        // The pivot sits on the edge shared with the neighbouring page, so both turn about one
        // line, like the faces of a cube.
        page.pivotX = if (position < 0f) page.width.toFloat() else 0f
        page.pivotY = page.height * 0.5f
        page.rotationY = 90f * position
    }
}

/** The pages sit on the inner faces of a turning cube. */
class CubeInRotationTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        page.pivotX = if (position < 0f) page.width.toFloat() else 0f
        page.pivotY = page.height * 0.5f
        page.rotationY = -90f * position
    }
}

/** The current page opens like a gate about its left edge, the next about its right edge. */
class GateTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        page.translationX = -position * page.width
        // The left page swings about its left edge and the right page about its right edge, while
        // the translation holds both in place.
        page.pivotX = if (position < 0f) 0f else page.width.toFloat()
        page.pivotY = page.height * 0.5f
        page.rotationY = -90f * position
    }
}

/** The leaving page is tossed away, shrinking and turning. */
class TossTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        page.translationX = -position * page.width
        page.cameraDistance = 20000f
        // At position 0.5: scale 0.75, turned 180° about X, and hidden.
        val scale = 1f - abs(position) * 0.5f
        page.scaleX = scale
        page.scaleY = scale
        page.rotationX = 360f * abs(position)
        page.alpha = if (abs(position) < 0.5f) 1f else 0f
    }
}

/** The page shuts like a blind, from top to bottom. */
class VerticalShutTransformation : PageTurn() {
    override fun turn(page: View, position: Float) {
        page.translationX = -position * page.width
        // With the pivot at the top, the page shrinks upward as scaleY falls.
        page.pivotY = 0f
        page.scaleY = 1f - abs(position)
    }
}
