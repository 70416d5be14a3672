/*
 * Shows a paged feed of posts from a remote API in a RecyclerView, laid out as a grid or a list
 * depending on SHOW_GRID_VIEW, and mixes a native ad row in after a countdown of posts. onCreate
 * builds the drawer and the list, then getPosts loads page 1. Scrolling to the end calls
 * initLoadMore, which appends a loading row and moves to the next page; each response first runs
 * finishLoad, which clears the loading state, and then appends rows. Swipe-to-refresh cancels the
 * request in flight and restarts from page 1. Building the drawer also starts a second API call,
 * which stores ad settings in Prefs and adds a submenu of extra links.
 */
package com.melriria.jellyskinformcpe.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.melriria.jellyskinformcpe.ADMOB_NATIVE_INTERVAL
import com.melriria.jellyskinformcpe.ADMOB_NATIVE_START
import com.melriria.jellyskinformcpe.SHOW_GRID_COL
import com.melriria.jellyskinformcpe.SHOW_GRID_VIEW
import com.melriria.jellyskinformcpe.R
import com.melriria.jellyskinformcpe.helper.checkPermissionWRITE_EXTERNAL_STORAGE
import com.melriria.jellyskinformcpe.helper.initAdmobBanner
import com.melriria.jellyskinformcpe.helper.initMobileAds
import com.melriria.jellyskinformcpe.helper.showInterstitial
import com.melriria.jellyskinformcpe.helper.dialogPrivacyPolicy
import com.melriria.jellyskinformcpe.helper.goShareApp
import com.melriria.jellyskinformcpe.helper.goRateApp
import com.melriria.jellyskinformcpe.helper.goNextApp
import com.melriria.jellyskinformcpe.helper.shareIntentForUrl
import com.melriria.jellyskinformcpe.holder.AdmobHolder
import com.melriria.jellyskinformcpe.holder.EndlessRecyclerViewScrollListener
import com.melriria.jellyskinformcpe.holder.GridViewHolder
import com.melriria.jellyskinformcpe.holder.ListViewHolder
import com.melriria.jellyskinformcpe.holder.LoadingViewHolder
import com.melriria.jellyskinformcpe.model.ApiResponse
import com.melriria.jellyskinformcpe.model.PostModel
import com.melriria.jellyskinformcpe.model.PostResponse
import com.melriria.jellyskinformcpe.retrofit.ApiClient
import com.melriria.jellyskinformcpe.retrofit.ApiService
import com.melriria.newsapplication.helper.Prefs
import com.google.android.material.navigation.NavigationView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener{

    /**
     * Page number sent with each posts request. It starts at 1, initLoadMore raises it, and it
     * drops back by one after a failed or empty later page, so the next scroll asks for that page
     * again.
     */
    var halaman:Int= 1;
    /**
     * Number of posts left before the next ad row. It is set to ADMOB_NATIVE_START for a fresh
     * list and to ADMOB_NATIVE_INTERVAL after each ad, and it carries over from one page to the
     * next.
     */
    var adsCount = 0
    val groupAdapter = GroupAdapter<ViewHolder>()
    /**
     * True from the start of getPosts until finishLoad runs. initLoadMore checks it so that
     * repeated scroll events cannot start overlapping page requests.
     */
    var isLoading : Boolean = false
    /**
     * Holds the latest posts request so a refresh can cancel it.
     */
    private var postsCall: Call<PostResponse>? = null

    /**
     * Time of the last back press that showed the exit toast. It is zero until the first press, so
     * the first press never exits.
     */
    private var mBackPressed: Long = 0
    private val timeInterval = 4000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        initNavigationDrawer()
        initComponent()

        if (!Prefs(this).privacy_policy){
            dialogPrivacyPolicy(this)
        }

        // Sets the page and the ad countdown for a fresh list before the first load, the same way
        // the refresh handler does.
        halaman = 1
        adsCount = ADMOB_NATIVE_START
        checkPermissionWRITE_EXTERNAL_STORAGE(this)
        getPosts()
    }

    private fun initComponent() {
        if (SHOW_GRID_VIEW){
            val mLayoutManager = GridLayoutManager(this, SHOW_GRID_COL, RecyclerView.VERTICAL, false)
            // Ad and loading rows span every column, while post rows take one cell. In a
            // two-column grid, for example, posts sit in pairs and an ad fills a whole row.
            mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (groupAdapter.getItem(position) is AdmobHolder || groupAdapter.getItem(position) is LoadingViewHolder) {
                        SHOW_GRID_COL
                    } else {
                        1
                    }
                }
            }
            recyclerView?.layoutManager = mLayoutManager
            // Both layout branches attach the same endless-scroll listener. It ignores the page
            // number it is given and uses halaman instead.
            recyclerView?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(mLayoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    initLoadMore()
                }
            })

        }else{
            val mLayoutManager = LinearLayoutManager(this)
            mLayoutManager.orientation = RecyclerView.VERTICAL
            mLayoutManager.generateDefaultLayoutParams()
            // Dividers are added only in list mode.
            val dividerItemDecoration = DividerItemDecoration(recyclerView.getContext(), mLayoutManager.getOrientation())
            recyclerView.addItemDecoration(dividerItemDecoration)

            recyclerView?.layoutManager = mLayoutManager
            recyclerView?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(mLayoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    initLoadMore()
                }
            })
        }

        recyclerView?.adapter=groupAdapter
        // Only post rows open the detail screen. Clicks on ad and loading rows do nothing.
        groupAdapter.setOnItemClickListener {
                item, _ ->
            if (item is ListViewHolder){
                goToDetail(item.postModel)
            }else if (item is GridViewHolder){
                goToDetail(item.postModel)
            }
        }

        swipeRefresh?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The old request is cancelled before the list is cleared, and onFailure returns
                // early for a cancelled call.
                postsCall?.cancel()
                groupAdapter.clear()
                halaman = 1
                adsCount = ADMOB_NATIVE_START
                getPosts()
            }
        })
    }

    /**
     * The loading row appended here sits at the end of the list, which is where finishLoad looks
     * for it once the response arrives.
     */
    private fun initLoadMore() {
        if (!isLoading) {
            groupAdapter.add(LoadingViewHolder())
            halaman++
            getPosts()
        }
    }

    private fun goToDetail(postModel: PostModel){
        val i = Intent(this, DetailActivity::class.java)
        val b = Bundle()
        b.putSerializable("postModel",postModel)
        i.putExtras(b)
        startActivity(i)

        // The interstitial is requested after the detail activity has been started.
        showInterstitial(this)
    }

    private fun initNavigationDrawer() {

        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar, 0, 0)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        nav_view.setNavigationItemSelectedListener(this)
        initApplication(nav_view.getMenu())
    }

    /**
     * Ids that are not listed fall through to the empty branch. The drawer closes for every item,
     * and true is returned for every item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.nav_share -> {
                goShareApp(this)
            }
            R.id.nav_rate -> {
                goRateApp(this)
            }
            R.id.nav_next -> {
                goNextApp(this)
            }
            R.id.nav_privacy_policy -> {
                dialogPrivacyPolicy(this)
            }
            else -> {
            }
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            // Exits only if the previous toast was shown less than 4000 ms ago. For a toast at
            // 10000 ms, a press at 12500 exits because 14000 > 12500, while a press at 15000 shows
            // the toast again and resets the timer.
            if (mBackPressed + timeInterval > System.currentTimeMillis()) {
                super.onBackPressed()
                return
            } else {
                Toast.makeText(applicationContext, getString(R.string.exit_confirm), Toast.LENGTH_SHORT).show()
            }
            mBackPressed = System.currentTimeMillis()
        }
    }

    /**
     * Loads page halaman and appends its posts. isLoading stays true until a callback calls
     * finishLoad, so nothing else can start another page in the meantime.
     */
    fun getPosts(){
        isLoading=true
        // The pull-to-refresh spinner is shown only for the first page. Later pages rely on the
        // loading row added by initLoadMore.
        if (halaman==1){
            swipeRefresh?.isRefreshing = true
        }
        // also stores the call in postsCall before it is enqueued, so a refresh can cancel it
        // while it is still running.
        ApiClient.client.create(ApiService::class.java).getPosts(halaman, applicationContext.packageName).also { postsCall = it }.enqueue(object :
            Callback<PostResponse> {

            override fun onFailure(call: Call<PostResponse>, t: Throwable) {
                // A cancelled request belongs to a list that the refresh handler has already
                // cleared, so none of the cleanup below runs for it.
                if (call.isCanceled) return
                finishLoad()
                // The next load-more asks for this page again.
                if (halaman > 1) halaman--
                Log.d("LOG", "Error "+ t.message)
                Toast.makeText(applicationContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<PostResponse>, response: Response<PostResponse>) {
                val r= response.body()
                // finishLoad runs before the body is checked, so the spinner and the loading row
                // go away even when the body is null. A null body on a later page also drops
                // halaman back by one.
                finishLoad()
                if (r != null){
                    val list = r.data
                    if (list != null){
                        for (item in list){
                            if (SHOW_GRID_VIEW) {
                                groupAdapter.add(GridViewHolder(item))
                            }else{
                                groupAdapter.add(ListViewHolder(item))
                            }

                            // insert a native ad once the countdown of posts runs out
                            adsCount--
                            if(adsCount <= 0){
                                // Adds an ad row once the countdown reaches zero and restarts it
                                // from ADMOB_NATIVE_INTERVAL. For example, if the countdown stood
                                // at 2 with a 5-post interval, the ad would follow the second post
                                // and the next one would follow five posts later.
                                groupAdapter.add(AdmobHolder(this@MainActivity))
                                adsCount = ADMOB_NATIVE_INTERVAL
                            }
                        }
                    }
                } else if (halaman > 1) halaman--
            }
        })
    }

    /**
     * Only the last row is checked for a loading row, because initLoadMore always appends it at
     * the end.
     */
    private fun finishLoad(){
        swipeRefresh?.isRefreshing = false
        isLoading = false
        val i = groupAdapter.itemCount - 1
        if (i > 0) {
            if (groupAdapter.getItem(i) is LoadingViewHolder) {
                groupAdapter.removeGroup(i)
            }
        }
    }

    /**
     * Ads are first set up from whatever Prefs already holds. The response then overwrites the
     * stored ad settings, and on the first run only, guarded by first_loading, ads are set up
     * again with the fetched values.
     */
    fun initApplication(menu: Menu){

        initMobileAds(this)
        initAdmobBanner(this, lyBannerAds)
        val pref = Prefs(this)

        ApiClient.client.create(ApiService::class.java).getApi(applicationContext.packageName).enqueue(object :
            Callback<ApiResponse> {

            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                Log.d("LOG", "Error "+ t.message)
            }

            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                val r= response.body()
                // Returns without changing anything when the body or its item is null.
                val item = r?.item ?: return

                pref.admob_banner = item.admob_banner
                pref.admob_interstitial = item.admob_interstitial
                pref.admob_native = item.admob_native
                pref.unity_game_id = item.unity_game_id
                pref.unity_test_mode = item.unity_test_mode

                if(pref.first_loading) {
                    pref.first_loading = false
                    initMobileAds(this@MainActivity)
                    initAdmobBanner(this@MainActivity, lyBannerAds)
                }

                // Rebinds every row after the stored ad settings have changed.
                groupAdapter.notifyDataSetChanged()

                if (r.more != null){
                    if (r.more.size > 0){
                        // Each link gets a menu item whose id and order equal its index from 0
                        // upward. The submenu is added once per successful response.
                        val subMenu = menu.addSubMenu(getString(R.string.menu_more))
                        var i = 0
                        if (r.more != null){
                            for (more in r.more){
                                // The url is copied into a local value on each pass, so every
                                // listener keeps its own link.
                                val url = more.url;
                                subMenu.add(0, i, i, more.title).setIcon(R.drawable.ic_menu_send)
                                .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                                    override fun onMenuItemClick(item: MenuItem): Boolean {
                                        shareIntentForUrl(this@MainActivity, url)
                                        return true
                                    }
                                })
                                i++
                            }
                        }
                    }
                }
            }
        })
    }

}
