/*
 * Small helpers: setGone and setVisible set a view's visibility, and toast shows a short message
 * through the fragment's context.
 */
package kg.yaros.shtraf.extensions

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment

fun View.setGone() {
    visibility = View.GONE
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

/**
 * Shown only while the fragment is attached.
 */
fun Fragment.toast(pText: String?) {
    context?.let { Toast.makeText(it, pText, Toast.LENGTH_SHORT).show() }
}
