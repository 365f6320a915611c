/*
 * Lets each subclass get its view by passing a layout resource id to the constructor, which
 * onCreateView inflates.
 */
package kg.yandex.taxiregistration.lib.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment whose view is the given layout.
 */
open class BaseFragment(private val layoutId: Int) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is not attached here, because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(layoutId, container, false)
    }
}
