/*
 * Collects a car-parts request (brand, model, year, phone and the part needed), checks it, and on
 * the send button both posts a Markdown message to a Telegram chat and hands an Ads record to
 * CarPartsDetailViewModel. A time cached under "carPartTime" holds sends to one per 20 seconds.
 * The Telegram reply comes back on the main thread and either swaps the form for a success panel
 * or returns to the main mode. The view model's LiveData only produces toasts. onViewCreated fills
 * the phone field first, then wires the buttons, then creates the view model.
 */
package kg.yandex.taxiregistration.lib.view.parts

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import br.com.sapereaude.maskedEditText.MaskedEditText
import io.reactivex.disposables.CompositeDisposable
import java.util.Date
import kg.yandex.taxiregistration.lib.Main3Activity
import kg.yandex.taxiregistration.lib.R
import kg.yandex.taxiregistration.lib.conf.MyApp
import kg.yandex.taxiregistration.lib.conf.MyConfig
import kg.yandex.taxiregistration.lib.model.Ads
import kg.yandex.taxiregistration.lib.model.CarAnnouncement
import kg.yandex.taxiregistration.lib.utils.ObserveOnMainThread
import kg.yandex.taxiregistration.lib.utils.getCacheString
import kg.yandex.taxiregistration.lib.utils.storeString
import kg.yandex.taxiregistration.lib.view.viewmodels.CarPartsDetailViewModel
import kg.yaros.shtraf.api.TelegramService
import kg.yaros.shtraf.extensions.setGone
import kg.yaros.shtraf.extensions.setVisible
import kg.yaros.shtraf.extensions.toast
import kg.yaros.shtraf.network.TelegramClient

class CarPartsDetailFragment : Fragment() {

    /**
     * Assigned in initViewModel at the end of onViewCreated; the send handler reads it only on a
     * click, after that setup has run.
     */
    private lateinit var viewModel: CarPartsDetailViewModel
    // The Telegram request's reply touches the view: it is dropped when the view goes.
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.car_parts_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEditText()
        initButtons()
        initViewModel()
    }

    private fun initButtons() {
        requireView().findViewById<Button>(R.id.toLeaveBtn).setOnClickListener {
            // An empty cached value means no earlier send is recorded, which leads to the last
            // branch with no wait.
            val lastTime = getCacheString(context!!, "carPartTime")
            val input = readInput()
            // validate returns the warning text, or null when every field passes.
            if (validate(input) != null) {
                requireView().findViewById<TextView>(R.id.label_warning_text).setVisible()
                requireView().findViewById<TextView>(R.id.label_warning_text).text = validate(input)
            } else if (lastTime != "") {
                val date = Date()
                val lastTimeDate = Date(lastTime.toLong())
                // Integer seconds: stored 1,000,000 ms and now 1,021,500 ms gives 21, so the
                // request goes out; now 1,020,999 ms gives 20, so the wait toast shows.
                val diffSec = (date.time - lastTimeDate.time) / 1000
                // Allow a new request only 20 seconds after the previous one
                if (diffSec > 20) {
                    requireView().findViewById<TextView>(R.id.label_warning_text).setGone()
                    sendTelegramMessage(input)
                    viewModel.createAds(getAds(input))
                    // The time is stored when the request starts, not when it succeeds, so a
                    // failed send still starts the 20-second wait.
                    storeString(context!!, "carPartTime", Date().time.toString())
                } else {
                    toast("Подождите пожалуйста 20 секунд")
                }
            } else {
                requireView().findViewById<TextView>(R.id.label_warning_text).setGone()
                sendTelegramMessage(input)
                viewModel.createAds(getAds(input))
                storeString(context!!, "carPartTime", Date().time.toString())
            }
        }
        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            Main3Activity.Mode.MAIN.set()
        }
        requireView().findViewById<Button>(R.id.ok_btn).setOnClickListener {
            Main3Activity.Mode.MAIN.set()
        }
        requireView().findViewById<EditText>(R.id.input_year).setOnClickListener {
            // Scrolls by the ScrollView's own bottom edge; ScrollView clamps the value to its
            // content's range.
            requireView().findViewById<ScrollView>(R.id.scrollView).scrollTo(0, requireView().findViewById<ScrollView>(R.id.scrollView).bottom)
        }
        requireView().findViewById<MaskedEditText>(R.id.input_phone).setOnClickListener {
            requireView().findViewById<ScrollView>(R.id.scrollView).scrollTo(0, requireView().findViewById<ScrollView>(R.id.scrollView).bottom)
        }
        requireView().findViewById<EditText>(R.id.input_body).setOnClickListener {
            requireView().findViewById<ScrollView>(R.id.scrollView).scrollTo(0, requireView().findViewById<ScrollView>(R.id.scrollView).bottom)
        }
    }

    private fun initEditText() {
        val phone = MyConfig.getPhone()
        if (!TextUtils.isEmpty(phone)) {
            val phoneEditText: MaskedEditText = requireView().findViewById(R.id.input_phone)
            // Strips parentheses and a leading 996 or +996, so "+996(555)123456" becomes
            // "555123456" before the mask formats it.
            var cleanPhone = phone.replace("(", "").replace(")", "")
            if (cleanPhone.startsWith("996")) {
                cleanPhone = cleanPhone.removePrefix("996")
            } else if(cleanPhone.startsWith("+996")) {
                cleanPhone=cleanPhone.removePrefix("+996")
            }
            phoneEditText.setText(cleanPhone);
        }
    }

    private fun readInput(): CarAnnouncement {
        // rawText gives the phone without the mask's characters, which is what validate measures
        // and what the messages send.
        return CarAnnouncement(
                requireView().findViewById<EditText>(R.id.input_brend).text.toString(),
                requireView().findViewById<EditText>(R.id.input_model).text.toString(),
                requireView().findViewById<EditText>(R.id.input_year).text.toString(),
                requireView().findViewById<MaskedEditText>(R.id.input_phone).rawText.toString(),
                requireView().findViewById<EditText>(R.id.input_body).text.toString()
        )
    }

    private fun validate(announcement: CarAnnouncement): String? {
        if (announcement.brend.isEmpty()) {
            return requiredFieldsWarning();
        } else if (announcement.model.isEmpty()) {
            return requiredFieldsWarning();
        } else if (announcement.year.isEmpty()) {
            return requiredFieldsWarning();
        } else if (announcement.body.isEmpty()) {
            return requiredFieldsWarning();
        } else if (announcement.phone.isEmpty() || announcement.phone.length < 9) {
            return "Все поля обязательны для заполнения"
        }

        return null
    }

    private fun sendTelegramMessage(announcement: CarAnnouncement) {
        val telegramEndpoint = TelegramClient().client.create(TelegramService::class.java)
        // User text goes through md so its marks do not break Markdown parsing; the phone gets a
        // leading 0, so "555123456" is sent as "0555123456".
        val queryForBase = telegramEndpoint.sendMessage("TELEGRAM_CHAT_ID", "*Сервис Пример. Android:* ${MyApp._VersionCode}\n" +
                "*Ссылка на баннер Автозапчастей нажата*\n*Марка машины:* " +
                "${md(announcement.brend)} ${md(announcement.model)} ${md(announcement.year)} год\n" +
                "*Требуемая запчасть:* ${md(announcement.body)}\n" +
                "*Номер телефона:* 0${announcement.phone}", "markdown")
                .compose(ObserveOnMainThread())
                .subscribe({ response -> succes() }, { e -> error() })
        // Held so onDestroyView can drop a pending reply; succes and error call requireView or
        // leave the screen, which must not happen once the view is gone.
        compositeDisposable.add(queryForBase)
    }

    /**
     * Escapes the Markdown marks _ * ` [ in the user's text, so "Р_15" or "*" does not break the
     * message.
     */
    private fun md(pText: String) = pText.replace(Regex("([_*`\\[])"), "\\\\$1")

    override fun onDestroyView() {
        // clear disposes the pending reply but leaves the container usable for the next view,
        // unlike dispose.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Hides the form and shows the success panel, whose ok_btn returns to the main mode.
     */
    private fun succes() {
        toast("Объявление отправлено!")
        requireView().findViewById<ScrollView>(R.id.scrollView).setGone()
        requireView().findViewById<ConstraintLayout>(R.id.success_container).setVisible()
    }

    /**
     * Leaves the screen even though the cached send time was already stored.
     */
    private fun error() {
        toast("Ошибка попробуйте позже");
        Main3Activity.Mode.MAIN.set()
    }

    private fun initViewModel() {

        // Scoped to this fragment; the observers are tied to viewLifecycleOwner, so they stop when
        // the view is destroyed and are added again with a new view.
        viewModel = ViewModelProvider(this).get(CarPartsDetailViewModel::class.java)
        viewModel.successCodeLiveData.observe(viewLifecycleOwner, Observer {
            onSuccessGetCode(it)
        })
        viewModel.errorCodeLiveData.observe(viewLifecycleOwner, Observer {
            onErrorGetCode(it)
        })
    }

    private fun onSuccessGetCode(responseStatus: String) {
        toast(responseStatus);
    }

    private fun onErrorGetCode(pMessage: String) {
        toast(pMessage);
    }

    private fun getAds(announcement: CarAnnouncement): Ads {
        // The title joins brand, model and year with spaces, e.g. "Toyota Camry 2010"; the phone
        // goes without the leading 0 that the Telegram text adds.
        return Ads(
                "${announcement.brend} ${announcement.model} ${announcement.year}",
                announcement.body,
                announcement.phone
        )
    }

    private fun requiredFieldsWarning(): String {
        return "Все поля обязательны для заполнения";
    }
}
