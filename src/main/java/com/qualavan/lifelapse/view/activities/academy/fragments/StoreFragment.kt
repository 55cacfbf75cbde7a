/*
 * Subscription store screen: three cards (free, yearly, monthly) let the user pick a plan, and the
 * feature list, check marks and continue button follow that pick, while prices come from
 * BillingManager product details. The host activity must implement OnFragmentInteractionListener,
 * which supplies toasts, billing reconnects, purchase launching, web views and screen metrics. Two
 * states drive the UI: subTypeSelected, the card the user tapped, and currentSubType, the plan
 * StoreManager reports as owned. The selection sets check marks and features, the owned plan sets
 * card borders, and both decide the button text and what "Continue" does. onResume reloads
 * purchases, reinstalls billing listeners and requests prices, then redraws borders.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import android.content.Context
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpFragment
import com.qualavan.lifelapse.model.CurrencyUtil
import com.qualavan.lifelapse.model.managers.BillingManager
import com.qualavan.lifelapse.model.managers.StoreManager
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.tools.ext.isLastItemVisible
import com.qualavan.lifelapse.tools.ext.safeClick
import com.qualavan.lifelapse.view.activities.academy.vm.StoreFragPresenter
import com.qualavan.lifelapse.view.activities.store.ProgramFeature
import com.qualavan.lifelapse.view.activities.store.RFeaturesAdapter
import com.qualavan.lifelapse.view.activities.store.StoreActivity
import com.qualavan.lifelapse.view.activities.store.SubType
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_store.*
import java.math.RoundingMode
import java.text.DecimalFormat

class StoreFragment : BaseMvpFragment<StoreFragPresenter>(), StoreFragPresenter.ViewState,
    RFeaturesAdapter.RFeaturesAdapterDelegate {

    /**
     * Contract the host must meet; onAttach throws if the context does not implement it.
     */
    interface OnFragmentInteractionListener {
        fun showToast(message: String)
        fun initBillingManager(action: () -> Unit)
        fun openPurchase(id: String)
        fun openTosWebView()
        fun openSubscriptionsWebView()
        fun dpToPixels(dp: Int): Int
        fun getScreenHeight(): Int
    }

    companion object {
        fun newInstance() = StoreFragment()
    }

    /**
     * Null before onAttach and after onDetach, so every call goes through a safe call and silently
     * does nothing then.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Prices are in whole currency units (priceAmountMicros / 1,000,000) and stay 0.0 until
     * product details arrive.
     */
    private var monthlyPrice = 0.0
    private var yearPrice = 0.0
    /**
     * Symbol taken from the first product's formatted price; empty when there are no products or
     * extraction throws.
     */
    private var currency = ""
    /**
     * The card the user tapped, not the owned plan; onViewCreated resets it to the owned plan
     * through changeSelected.
     */
    private var subTypeSelected = SubType.Free
    /**
     * Holds the click subscriptions made by safeClick; cleared in onDestroyView.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var adapter: RFeaturesAdapter
    /**
     * Same order and text as the free features, with the third flag set to true; shown whenever a
     * paid card is selected.
     */
    private val proProgramFeatures: List<ProgramFeature> =
        StoreActivity.freeProgramFeatures.map {
            ProgramFeature(it.order, it.featureText, true)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_store, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Конфигурируем адаптер "Программа" (Features)
        adapter = RFeaturesAdapter(this)

        // Скрываем по умолчанию
        textViewSaveMoneyFrag.visibility = View.GONE
        // Конфигурируем текст (описание программ, которые появляются после онбординга)
        val string = getString(R.string.onboarding_payment_html_text_default)
        // Default payment text, shown until initLogicAfterBilling replaces it with the
        // price-filled version.
        val spanned: Spanned = HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY)

        onBoardingInnerTextFrag.text = HtmlCompat.fromHtml(getString(R.string.onboarding_text_4), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Скрываем кнпоку закрытия и меняем текст если с онбординга или отсылка от пользователя
        storeScreenCloseImageFrag.visibility = View.INVISIBLE
        // The thank-you title is shown once: the flag is reset so later openings keep the default
        // title.
        if (!AppStore.refTrailActivated && AppStore.referrerId.isNotEmpty() && AppStore.tnxForStoreChangeText) {
            onBoardingInnerTitleFrag.text = getString(R.string.tnx_use_app_desc)
            AppStore.tnxForStoreChangeText = false
        }

        if (AppStore.referrerId.isNotEmpty()) {
            textViewFreeWeekFrag.visibility = View.GONE
        }

        textViewOnboardingTextPaymentFrag.text = spanned

        // Инициализация адптера для списка "Программа" (Features)
        listOnboardingFrag.adapter = adapter

        // Открыть Веб-вью при нажатии на "Условия использования" (пользовательское соглашение)
        textViewOnboardingTextPaymentFrag.safeClick(compositeDisposable) {
            listener?.openTosWebView()
        }

        // Обрабатывае нажатие на карту с подпиской "Фри"
        layoutCardFreeFrag.safeClick(compositeDisposable) {
            clickCard(SubType.Free)
        }

        // Обрабатывае нажатие на карту с подпиской "Год"
        layoutCardYearlyFrag.safeClick(compositeDisposable) {
            clickCard(SubType.Year)
        }

        // Обрабатывае нажатие на карту с подпиской "Месяц"
        layoutCardMonthlyFrag.safeClick(compositeDisposable) {
            clickCard(SubType.Month)
        }

        // Обрабатываем нажатие на "Восстановить покупку"
        storeScreenRestoreFrag.safeClick(compositeDisposable) {

            // Restore reloads purchases, reinstalls billing listeners and re-queries prices, then
            // redraws borders and button text for whatever plan is now owned.
            BillingManager.loadAndProcessPurchases()
            initBilling()
            reflectCurrentPurchase()

        }



        // Стрелка вниз видна, пока последний элемент списка не показан
        listOnboardingFrag.setOnTouchListener(object : View.OnTouchListener {
            // Returns false so the RecyclerView still receives the touch and scrolls normally.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                imageViewDownFrag.visibility =
                    if (listOnboardingFrag.isLastItemVisible())
                        View.GONE
                    else View.VISIBLE
                return false
            }
        })

        listOnboardingFrag.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                imageViewDownFrag.visibility =
                    if (listOnboardingFrag.isLastItemVisible())
                        View.GONE
                    else View.VISIBLE
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        // Конфигурируем размеры карт (подписок) и списка Фичей
        layoutCardsFrag.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Runs on every layout pass because it is never removed, so sizes are recomputed each
            // time. Example: layoutCardsFrag 1000px wide and 12dp = 36px gives cardWidth = (1000 -
            // 72) / 3 = 309 with integer division.
            override fun onGlobalLayout() {

                listener?.apply {

                    val spaceBetweenCards = dpToPixels(12)
                    val recyclerViewListBottomMargin = dpToPixels(8)

                    val cardWidth = (layoutCardsFrag.width - spaceBetweenCards * 2) / 3

                    // Ширина карт
                    layoutCardFreeFrag.layoutParams.width = cardWidth
                    layoutCardYearlyFrag.layoutParams.width = cardWidth
                    layoutCardMonthlyFrag.layoutParams.width = cardWidth

                    // Серая надпись внизу (описание) или отступ (если без карт)
                    val textViewOnboardingTextPaymentBottomMargin = resources.getDimension(R.dimen.dimen_24dp).toInt()

                    // Вспомогательные для вычисления высоты списка Феаьчей
                    val contentTopHeight = textViewSaveMoneyFrag.measuredHeight + layoutCardYearlyFrag.measuredHeight + textViewSimpleFrag.measuredHeight
                    val contentBottomHeight = buttonContinueFrag.measuredHeight + textViewOnboardingTextPaymentFrag.measuredHeight

                    // Высота списка с Фичерами (от общей высоты вычитаем конетненты ниже и выше)
                    val listHeight = whiteFrameFrag.measuredHeight - contentTopHeight - contentBottomHeight - textViewOnboardingTextPaymentBottomMargin - recyclerViewListBottomMargin

                    // Устанавливаем высоту списка с Фичерами
                    listOnboardingFrag.layoutParams.height = listHeight
                }


            }
        })

        // The white frame gets 60% of screen height, divided first: 2340 / 10 * 6 = 1404, and 2345
        // gives the same 1404.
        listener?.let {
            // Устанаваливаем высоту "белой рамки" со списком Фичерами
            whiteFrameFrag.layoutParams.height = it.getScreenHeight() / 10 * 6
        }

        // Обрабатываем нажатие на кнопку "Продолжить"
        buttonContinueFrag.safeClick(compositeDisposable) {

            BillingManager.loadAndProcessPurchases()

            // Owned plan, read after reloading purchases; it is not awaited, so it reflects what
            // StoreManager holds at this moment.
            val type = currentSubType

            // Free selected while owning a paid plan opens subscription management and does
            // nothing when owning Free; Year opens a purchase unless Year is owned; Month opens
            // one only from Free, so a yearly owner tapping Month gets no action.
            when (subTypeSelected) {
                SubType.Free -> {
                    if (type != SubType.Free)
                        listener?.openSubscriptionsWebView()
                }
                SubType.Year -> if (type == SubType.Free || type == SubType.Month) initPurchaseFlow(
                    SubType.Year
                )
                SubType.Month -> if (type == SubType.Free) initPurchaseFlow(SubType.Month)
            }
        }

        // Starts with the owned plan selected so the check mark, features and button match the
        // current subscription.
        changeSelected(currentSubType)

    }

    override fun onResume() {
        // Purchases and billing listeners are refreshed before the view resumes, and borders are
        // redrawn afterwards from the reloaded state.
        BillingManager.loadAndProcessPurchases()
        initBilling()
        super.onResume()
        reflectCurrentPurchase()
    }

    override fun onAttach(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        super.onAttach(context)
    }

    override fun onDestroyView() {
        // clear, not dispose, so the same composite still accepts new subscriptions if the view is
        // created again.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Called by the adapter; changeFlags calls notifyDataSetChanged after subTypeSelected changes,
     * so the list switches between the two feature sets.
     */
    override fun onFeaturesRequested(): List<ProgramFeature> =
        if (subTypeSelected == SubType.Free) StoreActivity.freeProgramFeatures else proProgramFeatures


    override fun isListExtended(): Boolean = true

    /**
     * The indexes 0, 1, 2 must match the order of the image views set in changeFlags.
     */
    private fun changeSelected(type: SubType) {

        subTypeSelected = type

        when (type) {
            SubType.Free -> changeFlags(0)
            SubType.Year -> changeFlags(1)
            SubType.Month -> changeFlags(2)
        }

        changeButtonText(type)

    }

    /**
     * Builds three grey circles and swaps the selected index for the red check; selected = 1
     * checks the yearly card. An index outside 0..2 would throw.
     */
    private fun changeFlags(selected: Int = 0) {

        val frags = arrayListOf(
            R.drawable.ic_empty_circle_gray,
            R.drawable.ic_empty_circle_gray,
            R.drawable.ic_empty_circle_gray
        )

        frags[selected] = R.drawable.ic_check_red

        imageViewCardFreeFrag.setImageResource(frags[0])
        imageViewCardYearlyFrag.setImageResource(frags[1])
        imageViewCardMonthlyFrag.setImageResource(frags[2])

        adapter.notifyDataSetChanged()

    }

    /**
     * Free selection reads free_version_text when Free is owned and cancel_pro_text when a paid
     * plan is owned, matching the continue handler that opens subscription management; paid
     * selections read continue_text.
     */
    private fun changeButtonText(type: SubType) {
        when (type) {
            SubType.Free -> {
                if (currentSubType == SubType.Free) {
                    buttonContinueFrag?.text = getString(R.string.free_version_text)
                } else {
                    buttonContinueFrag?.text = getString(R.string.cancel_pro_text)
                }
            }
            else -> buttonContinueFrag?.text = getString(R.string.continue_text)
        }
    }


    private fun initBilling() {
        // These listeners are replaced on each call, so the fragment that called last receives
        // billing errors and reconnect requests.
        BillingManager.billingErrorListener = object : BillingManager.BillingErrorListener {
            override fun onHandleError(message: String) {
                listener?.showToast(message)
            }
        }

        BillingManager.billingDisconnectListener = object :
            BillingManager.BillingDisconnectListener {
            override fun onServiceDisconnected(action: () -> Unit) {
                listener?.initBillingManager(action)
            }
        }

        // The callback can arrive after the view is gone; initLogicAfterBilling uses safe calls
        // and a catch for that case.
        BillingManager.queryProductsDetails { subscriptionList ->
            val price = subscriptionList.firstOrNull()?.price ?: ""
            currency = runCatching { CurrencyUtil.extractCurrencySymbol(price) }.getOrNull() ?: ""

            for (details in subscriptionList) {

                // Only these two ids set a price; any other product, such as the long-trial one,
                // leaves both prices unchanged.
                if (details.sku == "purchase_year_subscription") {
                    yearPrice = (details.priceAmountMicros / 1000000.0)
                } else if (details.sku == "purchase_month_subscription") {
                    monthlyPrice = (details.priceAmountMicros / 1000000.0)
                }

                // Called once per product, so the UI is redrawn each iteration with the prices
                // known so far; after the last product both are filled in.
                initLogicAfterBilling(yearPrice, monthlyPrice, currency)

            }
        }
    }


    private fun initLogicAfterBilling(yearPrice : Double, monthlyPrice : Double, currency : String) {

        try {

            // FLOOR with "#.##" truncates to two decimals and drops trailing zeros: 59.999 shows
            // as "59.99", 4.0 as "4".
            val df = DecimalFormat("#.##")
            df.roundingMode = RoundingMode.FLOOR

            textViewYearPriceFrag?.text = """$currency${df.format(yearPrice)}/YR"""


            val df1 = DecimalFormat("#.##")
            df1.roundingMode = RoundingMode.FLOOR

            textViewMonthPriceFrag?.text = """$currency${df1.format(monthlyPrice)}/MO"""


            // The string resource takes three arguments in this order: currency, yearly price,
            // monthly price.
            val string = getString(
                R.string.onboarding_payment_html_text_variable,
                currency,
                df.format(yearPrice).toString(),
                df1.format(monthlyPrice).toString()
            )

            val spanned: Spanned = HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY)

            textViewOnboardingTextPaymentFrag.text = spanned

            if(textViewSaveMoneyFrag == null || textViewSaveMoneyFrag.visibility != View.VISIBLE) {
                textViewSaveMoneyFrag?.visibility = View.VISIBLE
            }

            // Saving is twelve months against one year: monthly 4.99 and yearly 39.99 give 59.88 -
            // 39.99 = 19.89, shown as 19 because toInt truncates toward zero.
            val save = monthlyPrice * 12 - yearPrice

            textViewSaveMoneyFrag?.text = """${getString(R.string.save)} $currency ${save.toInt()}"""


        } catch (e: Exception) {

            // Any failure is printed and sent to Crashlytics; labels already set before the
            // failure keep their new text.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)

        }
    }


    /**
     * Year uses the long-trial id when a referrer id is present; Free maps to null, so no purchase
     * opens.
     */
    private fun initPurchaseFlow(type: SubType) {
        val id: String? = when (type) {
            SubType.Year -> if(AppStore.referrerId.isNotEmpty()) "purchase_year_subscription_long_trial" else "purchase_year_subscription"
            SubType.Month -> "purchase_month_subscription"
            else -> null
        }
        id?.let { listener?.openPurchase(it) }
    }

    /**
     * Called from onResume, restore and card taps; borders follow the owned plan while the button
     * text follows the selection.
     */
    fun reflectCurrentPurchase() {

        changeBorder(currentSubType)
        changeButtonText(subTypeSelected)

    }

    /**
     * Maps StoreManager's current subscription id: both yearly ids give Year, the monthly id gives
     * Month, anything else, unknown ids included, gives Free.
     */
    private val currentSubType: SubType
        get() {

            return when (StoreManager.getCurrentSubscription()) {

                "purchase_year_subscription" -> {
                    SubType.Year
                }
                "purchase_year_subscription_long_trial" -> {
                    SubType.Year
                }
                "purchase_month_subscription" -> {
                    SubType.Month
                }
                else -> {
                    SubType.Free
                }
            }
        }


    /**
     * Every card is reset to its plain background before the owned plan gets a border; the yearly
     * card and textViewSimpleFrag form one two-part card, so both are bordered together, and Free
     * never gets a border.
     */
    private fun changeBorder(type: SubType) {

        layoutCardFreeFrag?.setBackgroundResource(R.drawable.bg_shop_small_card_rounded)
        layoutCardMonthlyFrag?.setBackgroundResource(R.drawable.bg_shop_small_card_rounded)
        layoutCardYearlyFrag?.setBackgroundResource(R.drawable.bg_shop_part1)
        textViewSimpleFrag?.setBackgroundResource(R.drawable.bg_shop_part2)

        when (type) {
            SubType.Year -> {
                layoutCardYearlyFrag?.setBackgroundResource(R.drawable.bg_shop_part1_border)
                textViewSimpleFrag?.setBackgroundResource(R.drawable.bg_shop_part2_border)
            }
            SubType.Month -> layoutCardMonthlyFrag?.setBackgroundResource(R.drawable.bg_shop_small_card_rounded_border)
            else -> {}
        }

    }

    /**
     * Reloads purchases, moves the selection, then redraws borders so a tap also picks up a plan
     * change.
     */
    private fun clickCard(type: SubType) {
        BillingManager.loadAndProcessPurchases()
        changeSelected(type)
        reflectCurrentPurchase()
    }




}
