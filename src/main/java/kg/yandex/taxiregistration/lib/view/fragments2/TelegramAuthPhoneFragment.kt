/*
 * Verifies the temporary phone number through Telegram. Tapping next makes a check code, opens
 * Telegram with the phone and that code, and counts the launch. When the fragment resumes after a
 * launch, it shows a progress overlay and asks the repository to check the code. The observers set
 * up in initViewModel then hide the overlay and either save the phone and switch the activity to
 * MAIN mode or show an error.
 */
package kg.yandex.taxiregistration.lib.view.fragments2

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import kg.yandex.taxiregistration.lib.Main3Activity
import kg.yandex.taxiregistration.lib.R
import kg.yandex.taxiregistration.lib.base.BaseFragment
import kg.yandex.taxiregistration.lib.conf.MyConfig
import kg.yandex.taxiregistration.lib.events.MyEvent
import kg.yandex.taxiregistration.lib.network.ApiOtherVM
import kg.yandex.taxiregistration.lib.utils.MyMath
import kg.yandex.taxiregistration.lib.utils.MyTelegram
import kg.yandex.taxiregistration.lib.utils.MyTelephon
import kg.yandex.taxiregistration.lib.view.utils.MyStandard
import kg.yaros.shtraf.extensions.setGone
import kg.yaros.shtraf.extensions.setVisible
import kg.yaros.shtraf.extensions.toast

class TelegramAuthPhoneFragment : BaseFragment(R.layout.fragment_telegram_auth_phone) {

    lateinit var viewModel: ApiOtherVM

    /**
     * Counts Telegram launches. While it is zero, onResume skips the check, which also keeps the
     * lateinit mHash from being read before callTelegram sets it.
     */
    var mStep = 0
    private lateinit var mHash: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initButtons()
        initEvents()

        initViewModel()  // vm
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(ApiOtherVM::class.java)
        // On a response the overlay is hidden. Status "OK" stores the temporary phone in MyConfig
        // and posts SET_MAIN_MODE with MAIN; any other status shows it.info as an error.
        viewModel.repo.mResp.observe(viewLifecycleOwner, {
            requireView().findViewById<FrameLayout>(R.id.group_progress).setGone()
            if(it.status=="OK"){
                toast("Проверка пройдена")
                MyConfig.setPhone(MyTelephon._TempPhone)
                MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.MAIN)
            }else {
                MyStandard.error(requireActivity(), it.info)
            }
        })
        // Failures hide the overlay too, so it does not stay up after a failed request.
        viewModel.repo.mError.observe(viewLifecycleOwner, {
            requireView().findViewById<FrameLayout>(R.id.group_progress).setGone()
            MyStandard.error(requireActivity(),it)
        })
    }

    private fun initButtons() {
        requireView().findViewById<Button>(R.id.nextBtn).setOnClickListener {
            callTelegram()
        }
        requireView().findViewById<ImageView>(R.id.button_back).setOnClickListener {
            MyEvent.postEvent(MyEvent.SET_MAIN_MODE, Main3Activity.Mode.PHONE_REGISTRATION)
        }
    }

    private fun callTelegram() {
        // A fresh code is made on every tap, so a repeat tap replaces the hash that the next check
        // sends.
        mHash = MyMath.getCodeForCheck().toString()
        MyTelegram.openTelegramForCheck(MyTelephon._TempPhone, mHash, requireActivity())
        mStep++
        toast("Вызов телеграм")
    }

    private fun initViews() {
        // title
        requireView().findViewById<TextView>(R.id.title).text = "Проверка телефона\n${MyTelephon._TempPhone}\nчерез телеграм"
    }

    override fun onResume() {
        super.onResume()
        // mStep is never reset, so after the first launch every resume sends the check again with
        // the latest hash.
        if(mStep!=0)
        {
            toast("Проверка результата работы с телеграм")
            requireView().findViewById<FrameLayout>(R.id.group_progress).setVisible()
            viewModel.repo.check(mHash, MyTelephon._TempPhone)
        }
    }

    private fun initEvents() {

    }
}
