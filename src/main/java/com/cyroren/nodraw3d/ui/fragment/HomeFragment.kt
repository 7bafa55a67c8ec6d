/*
 * Hosts the main screen as a fragment that swaps three pages (home list, works list, settings)
 * inside one frame under a bottom navigation bar. The host activity must implement
 * MainContract.MainView: onAttach captures it, onCreate builds the presenter from its coreBean and
 * the sale dialog, and onCreateView inflates the layout and shows the current page. switchPage
 * saves the outgoing page's view hierarchy state by view id, adds the next page and animates
 * between them, while transitionDone blocks further navigation until the old page is removed. A
 * "SALES-AGENT" RxBus event toggles a sales banner in the toolbar, applied only while the home
 * page is shown.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.support.design.widget.AppBarLayout
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.CoordinatorLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.rxbus.RxBus
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.bean.HomeContent
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.contract.MainContract
import com.cyroren.nodraw3d.contract.ProxyContract
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.cacheTag
import com.cyroren.nodraw3d.presenter.MainPresenter
import com.cyroren.nodraw3d.ui.action.MaterialActions
import com.cyroren.nodraw3d.ui.action.UserLicenseDialog
import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.cyroren.nodraw3d.ui.view.HomeRecyclerView
import com.cyroren.nodraw3d.ui.view.WorkRecyclerView
import com.ixtafen.hecate.SaleManager2
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import me.solvino.common.function.cache.BitmapCache
import me.solvino.common.function.animateIn
import me.solvino.common.function.animateOut
import me.solvino.common.function.getScreenWidth
import com.raizlabs.android.dbflow.config.FlowManager

@Suppress("NOTHING_TO_INLINE", "MemberVisibilityCanBePrivate", "unused", "CanBeParameter")
class HomeFragment : BaseFragment<MainPresenter>()
        , ProxyContract.ProxyCallbacks {

    companion object {
        /**
         * The flag is read back in onCreate into showOnCreate; false makes onCreateView hide the
         * root until showRoot is called.
         */
        fun newInstance(showFirst: Boolean): HomeFragment {
            val frag = HomeFragment()
            val args = Bundle()
            args.putBoolean("_show_", showFirst)
            frag.arguments = args
            return frag
        }
    }

    /**
     * Reads through the attached host, so the !! throws if this is used before onAttach or after
     * onDetach; onCreate and createHomeListView rely on it.
     */
    private val coreBean: HomeContent
        get() = contract!!.coreBean

    private lateinit var mRootView: ViewGroup
    private lateinit var mMainView: FrameLayout
    /**
     * Set in onAttach and cleared in onDetach, so callbacks that outlive the host use ?. on it.
     */
    private var contract: MainContract.MainView? = null
    /**
     * Stays null when onCreate ran without an activity, so every use goes through ?.
     */
    private var saleDialog: SaleManager2? = null
    /**
     * Holds the last "SALES-AGENT" value so switchPage can reapply the banner when returning to
     * the home page.
     */
    private var salesVisible = false
    /**
     * Keyed by page view id (home_recycler_id or work_recycler_id); settings pages (tag 3) are
     * never saved.
     */
    private val savedStates = HashMap<Int, SparseArray<Parcelable>>()
    /**
     * Replaced by switchPage for the home and works pages and run from onStart.
     */
    private var startCallback: () -> Unit = {}
    /**
     * Reset to a no-op on every switch and given a body only for the home page.
     */
    override var refreshCallback: () -> Unit = {}

    override val activityView: MainContract.MainView?
        get() = contract

    // page types: 1 home, 2 works, 3 settings
    private var pageType: Byte = 1

    /**
     * Indexed by setActionBarIcon: 0 for the home and works pages, 1 for settings.
     */
    private val tabDrawables = arrayOf(ColorDrawable(0xffe6edf1.toInt()), ColorDrawable(Color.WHITE))

    /**
     * Built once and reused on every return to home, unlike the works and settings views, which
     * are rebuilt on each switch.
     */
    private val mHomeListView: HomeRecyclerView by lazy { createHomeListView() }

    /**
     * Shared by both lists and by the edit dialog opened from the works list.
     */
    val bitmapCache = BitmapCache()

    init {
        // Enabled in init so vector drawables load from resources before any layout inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the host does not implement MainContract.MainView, since coreBean, the
        // presenter and navigation all depend on it.
        if (context is MainContract.MainView) {
            contract = context
        } else
            throw RuntimeException(context.toString() + " must implement MainContract.View")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs coreBean, so contract must already be set by onAttach.
        presenter = MainPresenter(coreBean)
        presenter.context = context
        presenter.view = this
        presenter.loadRateState()
        if (activity != null) {
            // The !! throws if the host exposes no checkout.
            saleDialog = SaleManager2(activity!!, 0, contract?.checkout!!.getBillingClient(),
                    R.style.SaleDialogNormal, presenter)
        }
        if (arguments != null) {
            // Falls back to showing the root when the key is missing.
            showOnCreate = arguments!!.getBoolean("_show_", true)
        }
    }

    override fun onStart() {
        super.onStart()
        // The sale check runs only after the presenter reports the app as rated.
        if (presenter.isRated()) {
            saleDialog?.checkSale()
        }
        presenter.start()
        // A NullPointerException from the current page's callback is reported to analytics instead
        // of crashing onStart.
        try {
            startCallback.invoke()
        } catch (e: NullPointerException) {
            MobclickAgent.reportError(context, e)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    private var showOnCreate = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_home, container, false) as ViewGroup
        mRootView = root
        mMainView = root.findViewById(R.id.mHomeFrame)
        activity?.let {
            if (it is AppCompatActivity) {
                // The toolbar becomes the support action bar but is hidden just below; only
                // updateSalesLayout shows it, as the sales banner.
                it.setSupportActionBar(root.findViewById(R.id.toolbar))
                it.title = getString(R.string.app_name)
            }
        }
        with(root.findViewById<Toolbar>(R.id.toolbar)) {
            visibility = View.GONE
        }
        root.findViewById<BottomNavigationView>(R.id.mHomeNavigation)
                .setOnNavigationItemSelectedListener { item ->
                    if (!transitionDone) {
                        return@setOnNavigationItemSelectedListener false
                    }
                    when (item.itemId) {
                        R.id.navigation_home -> {
                            switchPage(1)
                            return@setOnNavigationItemSelectedListener true
                        }
                        R.id.navigation_setting -> {
                            switchPage(3)
                            return@setOnNavigationItemSelectedListener true
                        }
                        R.id.navigation_work -> {
                            switchPage(2)
                            return@setOnNavigationItemSelectedListener true
                        }
                        else -> {
                            return@setOnNavigationItemSelectedListener false
                        }
                    }
                }
        // Reshows the last page after view recreation; on first creation pageType is 1, the home
        // page. The new frame is empty, so no animation runs.
        switchPage(pageType)
        val bottomNav = root.findViewById<BottomNavigationView>(R.id.mHomeNavigation)
        bottomNav.setItemIconTintList(null)
        // The subscription is tied to this fragment and released in onDetach; the !! throws on a
        // null event.
        RxBus.getDefault().subscribe(this, "SALES-AGENT", object : RxBus.Callback<Boolean>() {
            override fun onEvent(t: Boolean?) {
                salesVisible = t!!
                if (pageType == 1.toByte()) {
                    updateSalesLayout(salesVisible)
                }
            }
        })
        // Tapping the toolbar, which only shows while the banner is up, opens the sale dialog.
        root.findViewById<Toolbar>(R.id.toolbar).setOnClickListener { saleDialog?.showSaleDialog() }
        setActionBarTitle(null)
        if (!showOnCreate)
            mRootView.visibility = View.INVISIBLE
        return root
    }

    /**
     * Reveals a root that onCreateView hid because the fragment was created with showFirst false.
     */
    fun showRoot() {
        showOnCreate = true
        mRootView.visibility = View.VISIBLE
    }

    override fun onDetach() {
        super.onDetach()
        contract = null
        // Drops the RxBus subscription and stops the presenter once the host is gone.
        RxBus.getDefault().unregister(this)
        presenter.stop()
    }

    @Synchronized
    fun switchPage(type: Byte) {
        var lastPage: View? = null
        if (mMainView.childCount > 0) {
            lastPage = mMainView.getChildAt(0)
            if (lastPage!!.tag == type) {
                return
            } else if (lastPage.tag != 3.toByte()) {
                val state = SparseArray<Parcelable>()
                lastPage.saveHierarchyState(state)
                savedStates[lastPage.id] = state
            }
        }
        refreshCallback = {}
        // More than one child means an earlier animation still holds both pages; everything is
        // cleared and the new page is added without animation.
        if (mMainView.childCount > 1) {
            mMainView.removeAllViews()
            lastPage = null
        }
        // Stays false until the outgoing page is removed in animatePages, or is set at the end
        // when there is nothing to animate.
        transitionDone = false
        updateSalesLayout(type == 1.toByte() && salesVisible)
        val nextPage: View
        when (type) {
            1.toByte() -> {
                val home = mHomeListView
                nextPage = home
                refreshCallback = {
                    home.curAdapter.notifyDataSetChanged()
                }
                startCallback = {
                    home.curAdapter.notifyDataSetChanged()
                    home.loadNativeAd()
                }
                // Retries the native ad 3000 ms later if the home list has none loaded.
                if (!home.isAdLoaded)
                    home.postDelayed({ home.loadNativeAd() }, 3000)
                home.curAdapter.notifyDataSetChanged()
                setActionBarIcon(0)
            }
            2.toByte() -> {
                val work = createWorkListView()
                nextPage = work
                startCallback = {
                    work.adapter!!.notifyDataSetChanged()
                }
                // Applies state saved when the works list was last left, since createWorkListView
                // returns a fresh view with the same id.
                if (savedStates[work.id] != null) work.restoreHierarchyState(savedStates[work.id])
                setActionBarIcon(0)
            }
            3.toByte() -> {
                setActionBarIcon(1)
                nextPage = createSettingsView()
            }
            else -> throw IllegalArgumentException("page type error!Page Code:$type")
        }
        // The reused home list may still belong to the frame of a destroyed view; addView throws
        // if the child already has a parent.
        nextPage.parent.let {
            if (it is ViewGroup)
                it.removeView(nextPage)
        }
        val oldType = pageType
        pageType = type
        mMainView.addView(nextPage)
        if (lastPage != null) {
            // Moving to a lower page type (e.g. settings 3 to home 1) gives forward true.
            animatePages(nextPage, lastPage, oldType > pageType)
        } else {
            transitionDone = true
        }
    }

    /**
     * Both pages animate for 256 ms. Only the outgoing page's completion removes it and sets
     * transitionDone, directly on the main thread or else through a Handler post.
     */
    private fun animatePages(nextPage: View, lastPage: View, forward: Boolean) {
        if (forward) {
            nextPage.animateIn(1, 256, null)
            lastPage.animateIn(3, 256, Runnable {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    mMainView.removeView(lastPage)
                    transitionDone = true
                } else Handler().post {
                    mMainView.removeView(lastPage)
                    transitionDone = true
                }
            })
        } else {
            nextPage.animateOut(1, 256, null)
            lastPage.animateOut(3, 256, Runnable {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    mMainView.removeView(lastPage)
                    transitionDone = true
                } else Handler().post {
                    mMainView.removeView(lastPage)
                    transitionDone = true
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the support action bar so the activity no longer holds the toolbar from the
        // destroyed view.
        activity?.let {
            if (it is AppCompatActivity)
                it.setSupportActionBar(null)
        }
    }

    /**
     * Volatile because the navigation listener reads it while animation callbacks write it.
     */
    @Volatile
    private var transitionDone = true

    /**
     * Binds the list to coreBean's local, recommended and topic data, forwards topic clicks to the
     * host and sets tag 1 so switchPage can recognize it.
     */
    private fun createHomeListView(): HomeRecyclerView =
            HomeRecyclerView(
                    context!!, bitmapCache, coreBean.localMaterials, coreBean.recommendMaterials, coreBean.topics).apply {
                curAdapter.topicClickListener = { model: TopicEntity ->
                    contract?.gotoTopicsFragment(model)
                }
                id = R.id.home_recycler_id
                tag = 1.toByte()
                selectJmpListener = MaterialActions(context, contract).unlockAction
                // Zero durations stop item animations on the frequent notifyDataSetChanged calls
                // from switchPage and the callbacks.
                itemAnimator!!.apply {
                    setAddDuration(0L)
                    setChangeDuration(0L)
                    setRemoveDuration(0L)
                    setMoveDuration(0L)
                }
            }

    /**
     * Each call builds a new list with the fixed id work_recycler_id, so its saved state can be
     * found again.
     */
    private fun createWorkListView(): WorkRecyclerView =
            WorkRecyclerView(context!!, bitmapCache).apply {
                id = R.id.work_recycler_id
                tag = 2.toByte()
                // Stamps the archive with the current time, saves it on an io thread, then opens
                // the edit dialog on the main thread with the cached bitmap; the disposable joins
                // the presenter's, and errors are only printed.
                selectJmpListener = { model, onDone ->
                    presenter.disposables.add(
                            Observable.fromCallable {
                                model.time = System.currentTimeMillis()
                                val database = FlowManager.getWritableDatabaseForTable(UserArchiveModel::class.java)
                                FlowManager.getModelAdapter(UserArchiveModel::class.java).save(model, database)
                            }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            Consumer {
                                                presenter.showEditDialog(model, bitmapCache.getBitmap(model.cacheTag), onDone)
                                            }, Consumer { it.printStackTrace() }
                                    )
                    )
                }
            }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the whole page-state map under "_p_state_" for onViewStateRestored.
        outState.putSerializable("_p_state_", savedStates)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            savedInstanceState.getSerializable("_p_state_").let {
                savedStates.clear()
                if (it is HashMap<*, *>) {
                    savedStates.clear()
                    savedStates.putAll(it as HashMap<Int, SparseArray<Parcelable>>)
                }
            }
        }
    }

    /**
     * Rebuilt on each switch to settings; one listener serves all six buttons by id.
     */
    private fun createSettingsView(): ViewGroup {
        val view = LayoutInflater.from(this.context)
                .inflate(R.layout.page_settings, mMainView, false) as ViewGroup
        view.tag = 3.toByte()
        var listener = SettingsClickListener()
        view.findViewById<AppCompatButton>(R.id.page_about).setOnClickListener(listener)
        view.findViewById<AppCompatButton>(R.id.page_rate).setOnClickListener(listener)
        view.findViewById<AppCompatButton>(R.id.page_help).setOnClickListener(listener)
        view.findViewById<AppCompatButton>(R.id.page_tof).setOnClickListener(listener)
        view.findViewById<AppCompatButton>(R.id.page_policy).setOnClickListener(listener)
        view.findViewById<AppCompatButton>(R.id.page_feedback).setOnClickListener(listener)

        val activity = activity
        // The vibration switch is bound only when the host is a MainActivity that is not
        // finishing; otherwise it keeps its layout default.
        if (activity != null && !activity.isFinishing && activity is MainActivity) {
            val vibration = view.findViewById<SwitchCompat>(R.id.vibrationSwitch)
            vibration.isChecked = activity.callBack.isVibrationEnabled
            view.findViewById<SwitchCompat>(R.id.vibrationSwitch)
                    .setOnCheckedChangeListener { buttonView, isChecked ->
                        activity.callBack.isVibrationEnabled = isChecked
                    }
        }

        return view
    }

    /**
     * Routes each settings button to the host's navigation or click handlers; the terms and policy
     * dialogs need the activity as an AppCompatActivity.
     */
    private inner class SettingsClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.page_about -> {
                    contract?.gotoAboutFragment()
                    return
                }
                R.id.page_rate -> {
                    contract?.rateClickListener?.invoke()
                    return
                }
                R.id.page_help -> {
                    contract?.gotoHelpFragment()
                    return
                }
                R.id.page_tof -> {
                    UserLicenseDialog.showTermsOfService(activity!! as AppCompatActivity)
                    return
                }
                R.id.page_policy -> {
                    UserLicenseDialog.showPrivacyPolicy(activity!! as AppCompatActivity)
                    return
                }
                R.id.page_feedback -> {
                    contract?.feedbackClickListener?.invoke()
                    return
                }
            }
        }
    }

    /**
     * A null title hides the title display; nothing happens without a support action bar.
     */
    private fun setActionBarTitle(str: String?) {
        activity?.let {
            if (it is AppCompatActivity) {
                val abar = it.supportActionBar ?: return
                if (str == null) {
                    abar.setDisplayShowTitleEnabled(false)
                } else {
                    abar.setTitle(str)
                }
            }
        }
    }

    /**
     * Shows the banner in the toolbar, sized from the screen width (1080 px wide gives 140 px; 720
     * gives 93), and gives the frame a ScrollingViewBehavior to lay it out below the app bar.
     * Disabling hides the toolbar and removes the behavior.
     */
    private fun updateSalesLayout(enableSales: Boolean) {
        val visibility: Int
        val behavior: CoordinatorLayout.Behavior<*>?
        if (enableSales) {
            visibility = View.VISIBLE
            behavior = AppBarLayout.ScrollingViewBehavior()
            mRootView.findViewById<AppCompatImageView>(R.id.mNavSaleImageView)
                    .setImageResource(R.drawable.img_sales_banner)
            val lp = mRootView.findViewById<Toolbar>(R.id.toolbar).layoutParams
            lp.height = (App.appInstance.getScreenWidth() / (1080f) * 140).toInt()
            mRootView.findViewById<Toolbar>(R.id.toolbar).layoutParams = lp
        } else {
            visibility = View.GONE
            behavior = null
            mRootView.findViewById<AppCompatImageView>(R.id.mNavSaleImageView).setImageDrawable(null)
        }
        val tb = mRootView.findViewById<Toolbar>(R.id.toolbar)
        // Visibility and layout params are written only when they change, since each write can
        // trigger a new layout.
        if (tb.visibility != visibility)
            tb.visibility = visibility
        val clp = mMainView.layoutParams
        if (clp is CoordinatorLayout.LayoutParams)
            if (clp.behavior != behavior) {
                clp.behavior = behavior
                mMainView.layoutParams = clp
            }
    }

    /**
     * Sets the action bar background from tabDrawables rather than an icon; any index other than 0
     * or 1 throws.
     */
    private fun setActionBarIcon(icon: Int) {
        activity?.let {
            if (it is AppCompatActivity) {
                val abar = it.supportActionBar ?: return
                abar.setBackgroundDrawable(tabDrawables[icon])
            }
        }
    }

}
