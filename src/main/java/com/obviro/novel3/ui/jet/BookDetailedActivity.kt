/*
 * Shows the profile of one Book2 in a Compose screen. onCreate leaves early if
 * XStatus.isFlvUnset(). Otherwise resolveBook reads the book from IntentCarrier, using the launch
 * intent or an Intent saved earlier, and wraps it in a VmProfile for novelProfile. The book field
 * links the steps: resolveBook sets it, onSaveInstanceState stores it again, and onDestroy cancels
 * the profile's search.
 */
package com.obviro.novel3.ui.jet

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.obviro.novel3.ui.xsite.VmProfile
import com.obviro.novel3.ui.xsite.novelProfile
import com.google.accompanist.appcompattheme.AppCompatTheme
import org.fennorel.xcore.XStatus
import unnamed.Book2
import unnamed.IntentCarrier

class BookDetailedActivity : AppCompatActivity() {
    private lateinit var profile: VmProfile
    private var book: Book2? = null

    private val intentKey = "intent"

    /**
     * The carrier value can be a single Book2 or a list, and for a list the SOURCE_INDEX extra
     * picks the element, 0 by default. For example, a list of three with SOURCE_INDEX 2 yields the
     * third book. Any other value leaves book unchanged, which is null on the first call.
     */
    private fun resolveBook(savedInstanceState: Bundle?): Book2? {
        val intent =
            if (savedInstanceState == null) getIntent()
            else savedInstanceState.getParcelable<Parcelable>(intentKey) as? Intent

        val any = IntentCarrier.getInstance().get(intent)
        val index = getIntent().getIntExtra("SOURCE_INDEX", 0)
        if (any == null) return null
        when (any) {
            is Book2 -> {
                book = any
            }
            is List<*> -> {
                book = any[index] as Book2?
            }
        }
        return book
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(XStatus.isFlvUnset()) {
            finish()
            return
        }

        // If no book is found, onCreate returns without setting content or finishing, so profile
        // stays uninitialized.
        val np = resolveBook(savedInstanceState) ?: return
        profile = VmProfile(this,np)
        setContentView(ComposeView(this).apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AppCompatTheme {
                    novelProfile(profile)
                }
            }
        })
    }

    override fun onDestroy() {
        // The check is needed because the early returns in onCreate skip assigning profile.
        if (this::profile.isInitialized) {
            profile.cancelSearch()
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The state is saved only when a book was resolved. Otherwise the restored bundle has no
        // intent under this key, and resolveBook passes null to the carrier.
        book?.let {
            val intent = Intent()
            IntentCarrier.getInstance().put(intent,it)
            outState.putParcelable(intentKey,intent)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object
}
