/*
 * Shows a subscription store with three plan cards (free, yearly, monthly), a feature list and a
 * continue button that starts a purchase, opens a subscriptions web page or simply closes. The
 * plan the user owns comes from StoreManager through currentSubType, while prices arrive later
 * from BillingManager.queryProductsDetails and are formatted into the card labels and the payment
 * text. The card the user has picked (subTypeSelected) is kept apart from the owned plan: check
 * marks, the feature list and the button text follow the pick, and card borders follow the owned
 * plan. BillingManager is a shared object whose error, disconnect and update listeners this screen
 * assigns in initBilling and implementBillingUpdateListener. onCreate wires views and clicks once,
 * and onResume refreshes billing and borders each time the screen returns.
 */
package com.qualavan.lifelapse.view.activities.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.CurrencyUtil
import com.qualavan.lifelapse.model.managers.BillingManager
import com.qualavan.lifelapse.model.managers.StoreManager
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.presenter.shop.StorePresenter
import com.qualavan.lifelapse.tools.getWindowsHeight
import com.qualavan.lifelapse.tools.ext.extraNotNull
import com.qualavan.lifelapse.tools.ext.isLastItemVisible
import com.qualavan.lifelapse.tools.ext.safeClick
import com.qualavan.lifelapse.tools.view_tools.ViewTools
import io.reactivex.disposables.CompositeDisposable
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Passes itself to RFeaturesAdapter as the delegate, so the adapter's rows come from
 * onFeaturesRequested.
 */
class StoreActivity : BaseMvpActivity<StorePresenter>(), StorePresenter.ViewState, RFeaturesAdapter.RFeaturesAdapterDelegate {

    private lateinit var adapter: RFeaturesAdapter
    /**
     * Price in whole currency units, converted from micros in initBilling; stays 0.0 until that
     * product's details arrive.
     */
    private var monthlyPrice: Double = 0.0
    private var yearPrice: Double = 0.0
    /**
     * Symbol taken from the first product's formatted price; stays empty if extraction fails or no
     * product is returned.
     */
    private var currency: String = ""
    /**
     * The card the user has picked, which can differ from the plan actually owned
     * (currentSubType).
     */
    private var subTypeSelected: SubType = SubType.Free
    /**
     * Holds the safeClick subscriptions; cleared in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Read from the intent extra written by newIntent, 0 when absent; a value of 0 hides the close
     * icon in onCreate.
     */
    val type: Int by extraNotNull(KEY_STORE_DATA, 0)

    companion object {
        private const val KEY_STORE_DATA = "KEY_STORE_DATA"
        private const val KEY_DIRECT = "KEY_DIRECT"
        const val REQUEST_CODE_FOR_OPEN_STORE = 100

        // A false third argument marks a feature as missing from the free plan; rows without it
        // use ProgramFeature's default flag.
        val freeProgramFeatures = arrayListOf(
            ProgramFeature(1, "Watermark-Free Videos", false),
            ProgramFeature(2, "Unlimited Projects"),
            ProgramFeature(3, "Royalty-Free Music ", false),
            ProgramFeature(4, "Import Photos"),
            ProgramFeature(5, "Adjust (Brightness, Contrast, etc)", false),
            ProgramFeature(6, "Academy Tutorials"),
            ProgramFeature(7, "Full Access to Stop Motion Camera"),
            ProgramFeature(8, "Save as GIF", false),
            ProgramFeature(9, "Crop & Boomerang "),
            ProgramFeature(10, "Filters"),
            ProgramFeature(11, "Bluetooth Remote Connection", false),
            ProgramFeature(13, "No more pop-ups", false),
            ProgramFeature(14, "Academy: Intro to Stop Motion"),
            ProgramFeature(12, "Import Songs", false),
        )

        fun newIntent(packageContext: Context, type: Int = 0, directToAcademy: Boolean = false): Intent {
            val intent = Intent(packageContext, StoreActivity::class.java)
            intent.putExtra(KEY_STORE_DATA, type)
            intent.putExtra(KEY_DIRECT, directToAcademy)
            return intent
        }
    }

    /**
     * Same order and text as the free list but with every flag set to true, so a paid card shows
     * every feature as included.
     */
    private val proProgramFeatures = freeProgramFeatures.map {
        ProgramFeature(
            it.order,
            it.featureText,
            true
        )
    }

    override fun isListExtended(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applied before setContentView so the layout is inflated into a window that already has
        // no status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_subscription_new)

        findViewById<ImageView>(R.id.storeScreenCloseImage).setOnClickListener {
            closeForResult(Activity.RESULT_CANCELED)
        }

        adapter = RFeaturesAdapter(this)
        // Hidden until prices are known; initLogicAfterBilling shows it with the computed saving.
        findViewById<TextView>(R.id.textViewSaveMoney).visibility = View.GONE
        // Default payment text without prices; initLogicAfterBilling replaces it with a version
        // that includes them.
        val text = getString(R.string.onboarding_payment_html_text_default)
        val styledText = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

        findViewById<TextView>(R.id.onBoardingInnerText).text = HtmlCompat.fromHtml(
            getString(R.string.onboarding_text_4),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        // INVISIBLE rather than GONE keeps the icon's space in the layout; the back button still
        // closes the screen.
        if (type == 0)
            findViewById<ImageView>(R.id.storeScreenCloseImage).visibility = View.INVISIBLE

        // The referral thank-you title is shown only once, because the flag is cleared right after
        // it is set.
        if (!AppStore.refTrailActivated && AppStore.referrerId.isNotEmpty() && AppStore.tnxForStoreChangeText) {
            findViewById<TextView>(R.id.onBoardingInnerTitle).text =
                getString(R.string.tnx_use_app_desc)
            AppStore.tnxForStoreChangeText = false
        }

        // With a referrer present, the free-week label is removed.
        if (AppStore.referrerId.isNotEmpty())
            findViewById<TextView>(R.id.textViewFreeWeek).visibility = View.GONE

        findViewById<AppCompatTextView>(R.id.textViewOnboardingTextPayment).text = styledText

        findViewById<RecyclerView>(R.id.listOnboarding).adapter = adapter

        // Tapping the payment text opens the terms-of-service page.
        findViewById<AppCompatTextView>(R.id.textViewOnboardingTextPayment).safeClick(
            compositeDisposable
        ) {
            val urlTOS = getString(R.string.chrome_tab_tos_url)
            openWebView(urlTOS, R.string.web_view_screen_name_tos)
        }

        findViewById<LinearLayout>(R.id.layoutCardFree).safeClick(compositeDisposable) {
            clickCard(SubType.Free)
        }
        findViewById<ConstraintLayout>(R.id.layoutCardYearly).safeClick(compositeDisposable) {
            clickCard(SubType.Year)
        }
        findViewById<LinearLayout>(R.id.layoutCardMonthly).safeClick(compositeDisposable) {
            clickCard(SubType.Month)
        }
        // Restore reloads purchases, sets the billing listeners and price query again, then
        // redraws borders from the current StoreManager state; the update listener redraws again
        // when BillingManager reports a change.
        findViewById<TextView>(R.id.storeScreenRestore).safeClick(compositeDisposable) {
            BillingManager.loadAndProcessPurchases()
            initBilling()
            reflectCurrentPurchase()
        }
        findViewById<ImageView>(R.id.storeScreenCloseImage).safeClick(compositeDisposable) {
            closeForResult(Activity.RESULT_CANCELED)
        }

        // The touch listener returns false, so the RecyclerView still receives the touch and
        // scrolls; the down-arrow hint hides once the last row is visible.
        findViewById<RecyclerView>(R.id.listOnboarding).let { recyclerView ->
            recyclerView.setOnTouchListener { _, _ ->
                val view = findViewById<ImageView>(R.id.imageViewDown)
                view.visibility = if (recyclerView.isLastItemVisible()) View.GONE else View.VISIBLE
                false
            }


            // Scroll state changes re-check the hint as well, covering flings that continue after
            // the finger lifts.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    findViewById<ImageView>(R.id.imageViewDown).visibility =
                        if (recyclerView.isLastItemVisible()) View.GONE else View.VISIBLE
                    super.onScrollStateChanged(recyclerView, newState)
                }
            })
        }

        // Cards share the row equally; the feature list takes the height left in the white frame
        findViewById<ConstraintLayout>(R.id.layoutCards).viewTreeObserver.addOnGlobalLayoutListener {

            // Runs on each layout pass. Example: a 1000px row with 12dp padding of 36px at 3x
            // density gives (1000 - 72) / 3 = 309px per card.
            val padding = ViewTools.dpToPixels(this, 12)
            val extraPadding = ViewTools.dpToPixels(this, 8)
            val itemWidth: Int = (findViewById<ConstraintLayout>(R.id.layoutCards).width - padding * 2) / 3

            findViewById<LinearLayout>(R.id.layoutCardFree).layoutParams.width = itemWidth
            findViewById<ConstraintLayout>(R.id.layoutCardYearly).layoutParams.width = itemWidth
            findViewById<LinearLayout>(R.id.layoutCardMonthly).layoutParams.width = itemWidth

            val minHeight = resources.getDimension(R.dimen.dimen_24dp).toInt()

            // Sum of the other elements inside the white frame; the list gets the rest minus 24dp
            // and 8dp. Example: frame 1200, others 700, 72 and 24 at 3x density leave 404px for
            // the list.
            val heightInfo = findViewById<TextView>(R.id.textViewSaveMoney).measuredHeight +
                    findViewById<ConstraintLayout>(R.id.layoutCardYearly).measuredHeight +
                    findViewById<TextView>(R.id.textViewSimple).measuredHeight +
                    findViewById<AppCompatButton>(R.id.buttonContinue).measuredHeight +
                    findViewById<AppCompatTextView>(R.id.textViewOnboardingTextPayment).measuredHeight

            findViewById<RecyclerView>(R.id.listOnboarding).layoutParams.height =
                findViewById<NestedScrollView>(R.id.whiteFrame).measuredHeight - heightInfo - minHeight - extraPadding

        }

        // Integer division happens first, so a 2345px window gives 234 * 6 = 1404px, not 1407.
        findViewById<NestedScrollView>(R.id.whiteFrame).layoutParams.height =
            (getWindowsHeight(this) / 10) * 6

        // Free picked: open the subscriptions page if a paid plan is owned, else close. Year
        // picked: buy it when owning Free or Month, else close. Month picked: buy it only when
        // owning Free, else close.
        findViewById<AppCompatButton>(R.id.buttonContinue).safeClick(compositeDisposable) {
            BillingManager.loadAndProcessPurchases()
            // Read after loadAndProcessPurchases is called, from whatever StoreManager holds at
            // this moment.
            val storeSub = currentSubType
            when (subTypeSelected) {
                SubType.Free -> {
                    if (storeSub != SubType.Free) {
                        val url = getString(R.string.chrome_tab_store_subscriptions_url)
                        openWebView(url, R.string.web_view_screen_name_subscriptions)
                    } else closeForResult(Activity.RESULT_CANCELED)
                }
                SubType.Year -> {
                    if (storeSub == SubType.Free || storeSub == SubType.Month) {
                        initPurchaseFlow(SubType.Year)
                    } else closeForResult(Activity.RESULT_CANCELED)
                }
                SubType.Month -> {
                    if (storeSub == SubType.Free) {
                        initPurchaseFlow(SubType.Month)
                    } else closeForResult(Activity.RESULT_CANCELED)
                }
            }
        }

        // Starts with the owned plan picked, so its card is checked and the button text matches
        // ownership.
        changeSelected(currentSubType)
        implementBillingUpdateListener()
    }

    /**
     * Resets every card to its plain background, then borders only the owned plan. The yearly card
     * is drawn as two views, so both get the bordered drawable; Free never gets a border.
     */
    private fun changeBorder(order: SubType) {
        findViewById<LinearLayout>(R.id.layoutCardFree).setBackgroundResource(R.drawable.bg_shop_small_card_rounded)
        findViewById<LinearLayout>(R.id.layoutCardMonthly).setBackgroundResource(R.drawable.bg_shop_small_card_rounded)
        findViewById<ConstraintLayout>(R.id.layoutCardYearly).setBackgroundResource(R.drawable.bg_shop_part1)
        findViewById<TextView>(R.id.textViewSimple).setBackgroundResource(R.drawable.bg_shop_part2)
        when (order) {
            SubType.Year -> {
                findViewById<ConstraintLayout>(R.id.layoutCardYearly).setBackgroundResource(
                    R.drawable.bg_shop_part1_border
                )
                findViewById<TextView>(R.id.textViewSimple).setBackgroundResource(R.drawable.bg_shop_part2_border)
            }
            SubType.Month -> {
                findViewById<LinearLayout>(R.id.layoutCardMonthly).setBackgroundResource(
                    R.drawable.bg_shop_small_card_rounded_border
                )
            }
            else -> {}
        }
    }

    /**
     * Returns an empty Intent with the code, so the caller gets only the result code.
     */
    private fun closeForResult(result: Int) {
        setResult(result, Intent())
        finish()
    }

    /**
     * subTypeSelected is set before changeFlags notifies the adapter, so onFeaturesRequested
     * already returns the list for the new pick.
     */
    private fun changeSelected(order: SubType) {
        subTypeSelected = order
        when (order) {
            SubType.Free -> changeFlags(0)
            SubType.Year -> changeFlags(1)
            SubType.Month -> changeFlags(2)
        }
        changeButtonText(order)
    }

    /**
     * Index 0 is Free, 1 Year, 2 Month, matching the three icon views below; changeSelected only
     * passes 0 to 2.
     */
    private fun changeFlags(order: Int = 0) {
        val flags = arrayListOf(
            R.drawable.ic_empty_circle_gray,
            R.drawable.ic_empty_circle_gray,
            R.drawable.ic_empty_circle_gray
        )
        flags[order] = R.drawable.ic_check_red
        findViewById<ImageView>(R.id.imageViewCardFree).setImageResource(flags[0])
        findViewById<ImageView>(R.id.imageViewCardYearly).setImageResource(flags[1])
        findViewById<ImageView>(R.id.imageViewCardMonthly).setImageResource(flags[2])
        adapter.notifyDataSetChanged()
    }

    /**
     * Free picked while a paid plan is owned shows the cancel text, because the button then opens
     * the subscriptions page.
     */
    private fun changeButtonText(order: SubType) {
        if (order == SubType.Free) {
            if (currentSubType == SubType.Free)
                findViewById<AppCompatButton>(R.id.buttonContinue).text =
                    getString(R.string.free_version_text)
            else
                findViewById<AppCompatButton>(R.id.buttonContinue).text =
                    getString(R.string.cancel_pro_text)
        } else
            findViewById<AppCompatButton>(R.id.buttonContinue).text =
                getString(R.string.continue_text)
    }

    /**
     * Borders follow the owned plan, and the button text follows the pick checked against
     * ownership.
     */
    private fun reflectCurrentPurchase() {
        val sub = currentSubType
        changeBorder(sub)
        changeButtonText(subTypeSelected)
    }

    /**
     * The long-trial yearly product counts as yearly; any other or missing id maps to Free.
     */
    private val currentSubType: SubType
        get() =
            when (StoreManager.getCurrentSubscription()) {
                "purchase_year_subscription",
                "purchase_year_subscription_long_trial" -> SubType.Year
                "purchase_month_subscription" -> SubType.Month
                else -> {
                    SubType.Free
                }
            }

    /**
     * Listeners are stored on the shared BillingManager, so setting them here makes this screen's
     * handlers current. A disconnect calls BillingManager.init again with the action the manager
     * passes in.
     */
    private fun initBilling() {
        BillingManager.billingErrorListener =
            object : BillingManager.BillingErrorListener {
                override fun onHandleError(message: String) {
                    Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                }
            }
        BillingManager.billingDisconnectListener =
            object : BillingManager.BillingDisconnectListener {
                override fun onServiceDisconnected(action: () -> Unit) {
                    BillingManager.init(applicationContext, action)
                }
            }
        BillingManager.queryProductsDetails {
            val str1 = it.getOrNull(0)?.price ?: ""
            // runCatching turns a failed extraction into an empty symbol instead of an exception.
            currency = runCatching { CurrencyUtil.extractCurrencySymbol(str1) }.getOrNull() ?: ""
            // A price of 29_990_000 micros becomes 29.99. initLogicAfterBilling runs after each
            // product, so labels update as prices are set; unmatched ids leave both prices as they
            // were.
            for (subscription in it) {
                when (subscription.sku) {
                    "purchase_year_subscription" -> yearPrice = subscription.priceAmountMicros / (1_000_000.0)
                    "purchase_month_subscription" -> monthlyPrice = subscription.priceAmountMicros / (1_000_000.0)
                }
                initLogicAfterBilling(yearPrice, monthlyPrice, currency)
            }
        }
    }

    /**
     * FLOOR with "#.##" cuts instead of rounding: 29.999 shows as 29.99 and 30.0 as 30. Any
     * exception is printed and sent to Crashlytics rather than crashing the screen.
     */
    private fun initLogicAfterBilling(yearPrice: Double, monthlyPrice: Double, currency: String) {
        try {
            val df = DecimalFormat("#.##")
            df.roundingMode = RoundingMode.FLOOR
            findViewById<TextView>(R.id.textViewYearPrice)?.let {
                it.text = "$currency${df.format(yearPrice)}/YR"
            }

            val df2 = DecimalFormat("#.##")
            df2.roundingMode = RoundingMode.FLOOR
            findViewById<TextView>(R.id.textViewMonthPrice)?.let {
                it.text = "$currency${df2.format(monthlyPrice)}/MO"
            }

            val text = getString(
                R.string.onboarding_payment_html_text_variable,
                currency,
                df.format(yearPrice).toString(),
                df2.format(monthlyPrice).toString()
            )
            val styledText = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

            findViewById<AppCompatTextView>(R.id.textViewOnboardingTextPayment).text = styledText

            if (findViewById<TextView>(R.id.textViewSaveMoney)?.visibility != View.VISIBLE) {
                findViewById<TextView>(R.id.textViewSaveMoney)?.visibility = View.VISIBLE
            }
            // Twelve months minus one year, truncated by toInt: 4.99 * 12 - 29.99 = 29.89 shows as
            // 29. While the yearly price is still 0.0, the full 59.88 appears as 59.
            val saveMoneySum = monthlyPrice * 12 - yearPrice
            findViewById<TextView>(R.id.textViewSaveMoney)?.text = "${getString(R.string.save)} $currency ${saveMoneySum.toInt()}"
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * A referrer switches the yearly purchase to the long-trial product; Free maps to null, so no
     * purchase opens.
     */
    private fun initPurchaseFlow(order: SubType) {
        val id: String? = when (order) {
            SubType.Year -> if (AppStore.referrerId.isNotEmpty()) "purchase_year_subscription_long_trial" else "purchase_year_subscription"
            SubType.Month -> "purchase_month_subscription"
            else -> null
        }
        id?.let {
            BillingManager.openPurchase(this, it)
        }
    }

    /**
     * On each billing state change the presenter re-checks the store status, then borders and
     * button text are redrawn.
     */
    private fun implementBillingUpdateListener() {
        BillingManager.billingUpdateListener =
            object : BillingManager.BillingUpdateListener {
                override fun onStateUpdated() {
                    checkStoreStatus()
                    reflectCurrentPurchase()
                }
            }
    }

    /**
     * Returns the list matching the picked card, not the owned plan.
     */
    override fun onFeaturesRequested(): List<ProgramFeature> {
        return if (subTypeSelected == SubType.Free) freeProgramFeatures else (proProgramFeatures)
    }

    /**
     * Reloads purchases before updating the pick, so the redraw uses StoreManager's current state.
     */
    private fun clickCard(sub: SubType) {
        BillingManager.loadAndProcessPurchases()
        changeSelected(sub)
        reflectCurrentPurchase()
    }

    /**
     * Runs on first show and on every return, for example after the purchase dialog or web page
     * closes, refreshing prices, listeners and borders.
     */
    override fun onResume() {
        super.onResume()
        initBilling()
        BillingManager.loadAndProcessPurchases()
        reflectCurrentPurchase()
    }

    /**
     * Public so the billing update listener can ask the presenter to re-check the store.
     */
    fun checkStoreStatus() {
        presenter.checkStoreIsUnlock()
    }

    /**
     * Clears click subscriptions before the base class tears down the activity.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Sets a canceled result before the default back handling runs.
     */
    override fun onBackPressed() {
        closeForResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

}
