/*
 * Decides where the app goes on launch. The Branch session callback stores referral data when
 * present, then calls checkTrialReferralAndRun. If a referral trial is active, that method first
 * asks FirebaseStoreObject whether the trial has expired. checkFirstRunAndNext then compares the
 * stored version code with this build's and opens welcome, what's-new or HomeActivity, finishing
 * this activity each time.
 */
package com.qualavan.lifelapse.view.activities

import android.content.Context
import android.os.Bundle
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.db.FirebaseStoreObject
import com.qualavan.lifelapse.presenter.splash.SplashPresenter
import com.qualavan.lifelapse.tools.ext.startActivityReorderedToFront
import com.qualavan.lifelapse.view.activities.academy.HomeActivity
import com.qualavan.lifelapse.view.activities.welcome.WelcomeActivity
import com.qualavan.lifelapse.view.activities.whatsnew.WhatsNewActivity
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

open class SplashActivity: BaseMvpActivity<SplashPresenter>(), SplashPresenter.View {

    companion object{
        const val PREF_VERSION_CODE_KEY = "version_code"
        const val DOESNT_EXIST = -1
        const val PREFS_NAME = "MyPrefsFile"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Branch init
        val branch = Branch.getInstance()
        branch.initSession(object : Branch.BranchReferralInitListener {
            override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
                try {
                    // The flag is read as a string and parsed, so a missing key, an empty string
                    // or a non-numeric value all become null and skip the referral branch.
                    val isRef14 = referringParams?.optString("isRefferal14", "")?.toIntOrNull()
                    if(isRef14==1&&referringParams!=null){
                        val referrerLink = referringParams.getString("~referring_link")
                        // The id is the last path segment of the referring link; a link ending in
                        // /abc123 gives abc123.
                        val referrerId = referrerLink.split("/").lastOrNull()?:""
                        AppStore.referrerLinkId = referrerLink
                        AppStore.referrerId = referrerId
                        checkTrialReferralAndRun()
                    }else{
                        checkTrialReferralAndRun()
                    }
                }catch (e: Exception){
                }
            }
        }, intent.data, this)
    }


    private fun checkTrialReferralAndRun(){
         // The expiry check runs only when a referral trial is active and a referral link is
         // stored. Both the success and the error path continue to checkFirstRunAndNext, so a
         // failed lookup still moves the launch forward.
         if(AppStore.refTrailActivated && AppStore.referrerLinkId.isNotEmpty()){
            var disposableCheckReferralTrialExpire: Disposable? = null
            disposableCheckReferralTrialExpire = FirebaseStoreObject.isExpiredReferralTrial(applicationContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    disposableCheckReferralTrialExpire?.dispose()
                }
                .subscribe({
                    if(it){
                        AppStore.tnxForStoreChangeText = true
                        AppStore.isNeedStoreOpen = true
                    }
                    checkFirstRunAndNext()
                    disposableCheckReferralTrialExpire?.dispose()
                },{
                    checkFirstRunAndNext()
                    it.printStackTrace()
                    disposableCheckReferralTrialExpire?.dispose()
                })
        }else{
             checkFirstRunAndNext()
         }
    }

    private fun checkFirstRunAndNext(){
        // version code of this build
        val currentVersionCode = 127
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val savedVersionCode = prefs.getInt(PREF_VERSION_CODE_KEY, DOESNT_EXIST)
        // A saved code of 127 skips every branch and opens HomeActivity. With no saved code and a
        // review count of exactly 1, the count is reset and welcome or what's-new follows. A count
        // of 1 with no saved camera option shows what's-new only on an upgrade. Any other case
        // shows what's-new if it is not yet done.
        if (currentVersionCode != savedVersionCode) {
            if (savedVersionCode == DOESNT_EXIST && !wasStartedBefore()) {
                rechargePrefs()
                if(!AppStore.isWelcomeStepProceeded) {
                    startActivityReorderedToFront(WelcomeActivity::class.java)
                    finish()
                    return
                }
                if(!AppStore.isWhatsnewStepProceeded) {
                    startActivityReorderedToFront(WhatsNewActivity::class.java)
                    finish()
                    return
                }
            } else if (!haveCameraSavedShared() && !wasStartedBefore()) {
                if(currentVersionCode > savedVersionCode&& !AppStore.isWhatsnewStepProceeded){
                    startActivityReorderedToFront(WhatsNewActivity::class.java)
                    finish()
                    return
                }
            } else {
                if(!AppStore.isWhatsnewStepProceeded) {
                    startActivityReorderedToFront(WhatsNewActivity::class.java)
                    finish()
                    return
                }
            }
        }
        // The version is saved only on the path to HomeActivity, so leaving welcome or what's-new
        // early repeats this check on the next launch.
        prefs.edit().putInt(PREF_VERSION_CODE_KEY, currentVersionCode).apply()
        startActivityReorderedToFront(HomeActivity::class.java)
        finish()
    }

    private fun rechargePrefs() {
        val editor = applicationContext.getSharedPreferences("ReviewSharedPreferencesFileName", Context.MODE_PRIVATE)
            .edit()
        editor.putInt("ReviewSharedPreferencesKeyTimes", 0)
        editor.apply()
    }

    private fun wasStartedBefore(): Boolean {
        val sharedPreferences = applicationContext.getSharedPreferences("ReviewSharedPreferencesFileName", Context.MODE_PRIVATE)
        val sharedValue = sharedPreferences.getInt("ReviewSharedPreferencesKeyTimes", 0)
        // True for any stored count other than 1, including the default 0 when the key is absent.
        return sharedValue != 1
    }

    private fun haveCameraSavedShared(): Boolean {
        val built = applicationContext.getSharedPreferences(
            "OptionsSharedPreferencesFileName",
            Context.MODE_PRIVATE
        ).contains("OptionsPreferencesKeyPhoto")
        return built
    }

}
