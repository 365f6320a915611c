/*
 * Saves and reads strings by tag in one private preferences file, whose name is the value of
 * Manifest.permission_group.STORAGE. Both functions open that file through the given context.
 */
package kg.yandex.taxiregistration.lib.utils

import android.Manifest
import android.content.Context

fun storeString(context: Context, tag: String, body: String) {
    context.getSharedPreferences(Manifest.permission_group.STORAGE, Context.MODE_PRIVATE).edit().apply {
        putString(tag, body)
        // apply() writes to disk asynchronously; reads see the new value at once.
        apply()
    }
}

fun getCacheString(context: Context, tag: String): String {
    // An absent tag returns an empty string, never null.
    return context.getSharedPreferences(Manifest.permission_group.STORAGE, Context.MODE_PRIVATE)
            .getString(tag, "")!!
}
