/*
 * Opens an explorer screen described by an ExplorerOption. launch turns its argument into an
 * option, puts it in IntentCarrier against a new Intent and starts this activity. onCreate reads
 * the option back from the launch intent, or from the Intent written by onSaveInstanceState, then
 * shows siteExplorer for type 1 or bookExplorer for type 2. vmOption keeps the option so it can be
 * put into the carrier again when state is saved.
 */
package com.obviro.novel3.ui.jet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.obviro.novel3.ui.xsite.VmExplorer
import com.obviro.novel3.ui.xsite.bookExplorer
import com.obviro.novel3.ui.xsite.siteExplorer
import com.dalnovan.ISource
import com.dalnovan.NSource
import com.google.accompanist.appcompattheme.AppCompatTheme
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookSource
import org.fennorel.xcore.XStatus
import unnamed.Book2
import unnamed.ExplorerOption
import unnamed.ExplorerOptions
import unnamed.IntentCarrier
import unnamed.MessageUtil
import unnamed.Tab

class ExplorerActivity : AppCompatActivity() {
    private lateinit var vmOption: ExplorerOption
    private val intentKey = "intent"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(XStatus.isFlvUnset()) {
            finish()
            return
        }

        //获取参数
        val intent : Intent? =
            if (savedInstanceState == null) getIntent()
            else savedInstanceState.getParcelable<Parcelable>(intentKey) as? Intent
        // The option is null when the carrier holds nothing or holds something other than an
        // ExplorerOption. In that case a message is shown, the activity finishes, and onCreate
        // returns before vmOption is set.
        val option = kotlin.run {
            var option: ExplorerOption? = null
            val any: Any? = IntentCarrier.getInstance().get(intent)
            if (any is ExplorerOption) option = any
            option
        } ?: kotlin.run {
            MessageUtil.show("本次操作發生了錯誤，請再試一次。")
            finish()
            return
        }
        vmOption = option

        setContentView(ComposeView(this).apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AppCompatTheme {
                    // This is the composition's lifecycle owner, and it is what each VmExplorer is
                    // built with.
                    val owner = LocalLifecycleOwner.current
                    // Any type other than 1 or 2 composes nothing inside the theme.
                    when (option.type) {
                        1 -> {
                            // With remember, a single VmExplorer survives recompositions instead
                            // of being rebuilt each time.
                            val vm = remember { VmExplorer(owner,option) }
                            siteExplorer(vm)
                        }
                        2 -> {
                            // Only a Book2 is handled here; any other book value leaves the screen
                            // empty. After this check, np is smart-cast to Book2.
                            if (option.book !is Book2) return@AppCompatTheme
                            val np = option.book
                            // a source id below 1 falls back to source 4
                            val source = if (1L > np.source) 4L else np.source
                            val vm2 = remember {
                                // The passed option is replaced by one built from the book's
                                // source. The book is then opened at once through onBookClicked(1,
                                // np), and because this runs inside remember it happens once per
                                // composition.
                                val newOp = ExplorerOptions.fromSource(NSource.getSourceById(source))
                                VmExplorer(owner,newOp).apply { onBookClicked(1, np) }
                            }
                            bookExplorer(vm2)
                        }
                    }

                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val intent = Intent()
        IntentCarrier.getInstance().put(intent,vmOption)

        outState.putParcelable(intentKey,intent)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * ISource, Tab and BookSource become type-1 site options. extra is used as select only for
         * ISource and BookSource, and a Tab also sets homeTab. Book and Book2 become type-2
         * options, and an existing ExplorerOption is passed through unchanged. Any other type
         * throws before anything is started.
         */
        fun launch(ctx: Context, opt1: Any, extra: Any? = null) {
            val intent = Intent(ctx,ExplorerActivity::class.java)
            val heldData = when(opt1) {
                is ExplorerOption -> opt1
                is ISource -> ExplorerOption(
                    type = 1,
                    site = opt1,
                    select = extra
                )
                is Tab -> ExplorerOption(
                    type = 1,
                    site = NSource.getSourceById(opt1.source),
                    homeTab = opt1
                )
                is BookSource -> ExplorerOption(
                    type = 1,
                    site = NSource.getSource(opt1.bookSourceUrl),
                    select = extra
                )
                is Book -> ExplorerOption(type = 2, book = opt1)
                is Book2 -> ExplorerOption(type = 2, book = opt1)
                else -> throw RuntimeException("not support action")
            }
            // The option reaches onCreate through the carrier entry for this Intent, not through
            // the Intent's own extras.
            IntentCarrier.getInstance().put(intent,heldData)
            ctx.startActivity(intent)
        }
    }
}
