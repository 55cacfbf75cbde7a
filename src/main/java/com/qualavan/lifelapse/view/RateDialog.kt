/*
 * Walks the user through a chain of non-cancelable AlertDialogs about rating the app. The first
 * dialog leads to rate(), which can open the store listing, or to noRate(), which can open a
 * feedback page. Every final choice calls func, so the caller learns when the flow has ended,
 * whichever path was taken.
 */
package com.qualavan.lifelapse.view

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.emoji.text.EmojiCompat
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.tools.ext.openURL
import java.lang.ref.WeakReference

/**
 * func is the completion callback; it runs exactly once on each path through the dialogs, before
 * or after any follow-up action.
 */
class RateDialog(val act: Activity, val func: () -> Unit) {
     fun show() {
        val builder = AlertDialog.Builder(act)
        builder.setMessage(act.getString(R.string.rate_u_expience_desc))
            .setCancelable(false)
            .setNegativeButton(
                act.getString(R.string.no)
            ) { dialog, _ ->
                noRate()
                dialog.cancel()
            }
            .setPositiveButton(
                act.getString(R.string.yes)
            ) { dialog, _ ->
                rate()
                dialog.cancel()
            }
        builder.create().show()
    }

    private fun rate() {
        val builder = android.app.AlertDialog.Builder(act)
        val rateText = act.getString(R.string.rate_u_expirience_desc2)
        // If the library has already loaded, emoji are processed now. The callback below processes the
        // message again once EmojiCompat finishes initializing.
        val loadedEmojiCompat = EmojiCompat.get()
        val message = if (loadedEmojiCompat.loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            loadedEmojiCompat.process(rateText).toString()
        } else {
            rateText
        }
        // The positive button carries the "no" label and only calls func. The negative button
        // carries the "would love to" label; it cancels, calls func, then opens the store listing.
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(
                act.getString(R.string.no)
            ) { dialog, _ ->
                func()
                dialog.cancel()
            }
            .setNegativeButton(
                act.getString(R.string.would_love_to)
            ) { dialog, _ ->
                dialog.cancel()
                func()
                launchMarket()
            }
        val alert = builder.create()
        alert.show()
        // The message TextView is looked up only after show(), since the dialog's views do not
        // exist before it. The view is held weakly so the pending EmojiCompat callback does not
        // keep a dismissed dialog's view alive.
        val messageView = alert.findViewById<View>(android.R.id.message) as? TextView
        val messageViewWeakReference = messageView?.let { WeakReference(it) }
        // Once EmojiCompat finishes loading, this re-runs emoji processing on the message and sets
        // the result on the view. It does nothing if the view has been collected or the TextView
        // was not found.
        EmojiCompat.get().registerInitCallback(object : EmojiCompat.InitCallback() {
            override fun onInitialized() {
                val emojiCompat = EmojiCompat.get()
                messageViewWeakReference?.get()?.text = emojiCompat.process(message)
            }
        })
    }

    private fun noRate() {
        val builder = AlertDialog.Builder(act)
        builder.setMessage(act.getString(R.string.let_us_feedback_desc))
            .setCancelable(false)
            .setNegativeButton(
                act.getString(R.string.not_thanks)
            ) { dialog, _ ->
                func()
                dialog.cancel()
            }
            .setPositiveButton(
                act.getString(R.string.send_feeback)
            ) { dialog, _ ->
                feedback()
                dialog.cancel()
                func()

            }
        builder.create().show()
    }

    private fun feedback() {
        act.openURL("https://www.photo-studio.example/feedback")
    }

    private fun launchMarket() {
        // market: URIs need an installed store app; when none can handle the intent, startActivity
        // throws and a toast is shown instead.
        val uri = Uri.parse("market://details?id=" + act.packageName)
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            act.startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(act, "unable to find market app", Toast.LENGTH_LONG).show()
        }
    }
}
