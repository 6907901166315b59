/*
 * Builds loading and alert dialogs, shows toasts through the app context, and packs payloads into
 * handler messages in the form that Dialogs.payload and Dialogs.context read back. Every
 * loading-dialog helper ends in createLoadingDialog, which is cancelable unless told otherwise.
 */
package unnamed

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Message
import android.widget.Toast

/** A spinning progress dialog with a message; it shows only when asked to. */
@Suppress("DEPRECATION")
class LoadingDialog(context: Context) : ProgressDialog(context) {
    fun showLoading() = show()

    fun hideLoading() = dismiss()

    fun updateMessage(message: String) = setMessage(message)

    companion object {
        @JvmStatic
        fun create(context: Context): LoadingDialog = LoadingDialog(context)
    }
}

typealias LoadingDialog2 = LoadingDialog

fun createLoadingDialog(ctx: Context, message: String, cancelable: Boolean = true): LoadingDialog2 =
    LoadingDialog(ctx).apply {
        setMessage(message)
        setCancelable(cancelable)
    }

fun Context.loadingDialog(message: String): LoadingDialog2 = createLoadingDialog(this, message)

fun Context.loadingView(message: String, cancelable: Boolean): LoadingDialog2 =
    createLoadingDialog(this, message, cancelable)

/**
 * Loading dialogs, and the bus messages the screens post. A payload sent with a context travels
 * as obj = [context, payload] (the form KHelper's handlers unpack); without one, obj is the payload.
 */
object Dialogs {
    fun loadingDialog(ctx: Context, message: String, cancelable: Boolean = true): LoadingDialog2 =
        createLoadingDialog(ctx, message, cancelable)

    fun loading(ctx: Context, message: String, cancelable: Boolean): LoadingDialog2 =
        createLoadingDialog(ctx, message, cancelable)

    fun withPayload(msg: Message, what: Int, payload: Any, ctx: Context? = null): Message = msg.apply {
        this.what = what
        // With what 5, payload "x" and an activity, obj is [activity, "x"]; without a context, obj
        // is "x" itself.
        obj = if (ctx != null) listOf(ctx, payload) else payload
    }

    fun fillMessage(msg: Message, what: Int, text: String): Message = withPayload(msg, what, text)

    // Only what and arg1 are set; obj keeps whatever the message already held.
    fun message(msg: Message, what: Int, arg: Int): Message = msg.apply {
        this.what = what
        arg1 = arg
    }

    // Reads either form. A list of two or more items whose first item is a Context yields its
    // second item; anything else is returned whole, null included.
    fun payload(msg: Message): Any? = msg.obj.let { if (contextOf(it) != null) (it as List<*>)[1] else it }

    // fallback runs only when obj carries no context.
    fun context(msg: Message, fallback: () -> Context): Context = contextOf(msg.obj) ?: fallback()

    private fun contextOf(obj: Any?): Context? = (obj as? List<*>)?.takeIf { it.size > 1 }?.get(0) as? Context
}

fun Message.withPayload(what: Int, payload: Any, ctx: Context): Message = Dialogs.withPayload(this, what, payload, ctx)

object Toasts {
    // Uses the application context, so a toast can be shown without an activity.
    fun show(text: String) = Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show()

    fun show(resId: Int) = show(AppContext.get().getString(resId))

    fun success(text: String) = show(text)
}

object MessageUtil {
    fun show(text: String) = Toasts.show(text)
}

object Alerts {
    /**
     * The OK button has no listener and just closes the dialog; show() has already displayed it.
     */
    fun show(ctx: Context, cancelable: Boolean, message: String, title: String): AlertDialog =
        AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok, null).show()
}
