/*
 * Drives MainActivity under Robolectric against the ContentServer, which is started once for the
 * class. The tests cover the post grid with its ad and loading rows, paging, refresh, failure
 * handling, the privacy dialog, drawer entries, back handling and the config-built menu. Top-level
 * helpers launch the activity and wait for loading to end, and they flatten the adapter into a
 * comma-separated string. Tests that stop the server start it again in a finally block so that
 * later tests still reach it.
 */
package com.melriria.jellyskinformcpe

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.view.*
import android.widget.TextView
import androidx.core.view.GravityCompat.START
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.*
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.melriria.jellyskinformcpe.activity.*
import com.melriria.jellyskinformcpe.holder.*
import com.melriria.jellyskinformcpe.retrofit.ApiClient
import com.melriria.newsapplication.helper.Prefs
import com.sun.net.httpserver.HttpServer
import java.net.*
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import stubs.ContentServer

/**
 * The expected first page: six posts, with the ad row at index 3.
 */
const val PAGE_1 = "Skin 1,Skin 2,Skin 3,ad,Skin 4,Skin 5,Skin 6"

/**
 * Polls up to 250 times, sleeping 20 ms only while the condition is false. Each round runs the
 * main looper so that callbacks posted from network threads get delivered, which gives about five
 * seconds before the final assertion.
 */
fun await(done: () -> Boolean) {
    repeat(250) {
        if (!done()) Thread.sleep(20)
        idleMainLooper()
    }
    assertTrue(done())
}

fun <T : View> Activity.view(id: Int) = findViewById<T>(id)!!

/**
 * Creates, starts and resumes MainActivity, and returns it only once isLoading is false, so the
 * first response has been handled.
 */
fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { await { !it.isLoading } }

/**
 * Maps each adapter position to a label. Grid rows extend ListViewHolder, so they give titles too;
 * any other item, such as LoadingViewHolder, shows as "loading".
 */
fun rows(activity: MainActivity) = (0 until activity.groupAdapter.itemCount).joinToString(",") {
    when (val item = activity.groupAdapter.getItem(it)) {
        is ListViewHolder -> item.postModel.title
        is AdmobHolder -> "ad"
        else -> "loading"
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = ContentServer.start()
    }

    /**
     * Fires a drawer entry as if it were tapped, then describes the activity it started as "action
     * data".
     */
    private fun select(activity: MainActivity, id: Int): String {
        activity.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        return shadowOf(activity).nextStartedActivity.run { "$action $data" }
    }

    // Runs the frames that slide the drawer shut.
    private fun closed(drawer: DrawerLayout): Boolean {
        idleMainLooper(1, TimeUnit.SECONDS)
        // Once the looper has moved the clock forward a second, computeScroll advances the slide
        // animation; the next idle runs whatever that frame posted.
        drawer.computeScroll()
        idleMainLooper()
        return !drawer.isDrawerOpen(START)
    }

    @Test
    fun launchListsPageOneInAGridAndAsksForStorage() {
        val activity = launch()
        assertEquals(PAGE_1, rows(activity))
        val grid = activity.view<RecyclerView>(R.id.recyclerView).layoutManager as GridLayoutManager
        // The grid has two columns: the post at index 2 takes one and the ad at index 3 takes
        // both.
        assertEquals(listOf(2, 1, 2), listOf(grid.spanCount, grid.spanSizeLookup.getSpanSize(2), grid.spanSizeLookup.getSpanSize(3)))
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPageAndRefreshGoesBackToPageOne() {
        val activity = launch()
        // Scrolling 5000 px passes the last row, so it becomes visible and the next page is
        // requested.
        activity.view<RecyclerView>(R.id.recyclerView).scrollBy(0, 5000)
        // Until page 2 arrives, a loading row sits after Skin 6.
        assertTrue(rows(activity).endsWith("Skin 6,loading"))
        await { !activity.isLoading }
        // Page 2 adds posts 7 to 12, with the next ad after Skin 8, five posts after the first ad.
        assertEquals("$PAGE_1,Skin 7,Skin 8,ad,Skin 9,Skin 10,Skin 11,Skin 12", rows(activity))
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called the way a pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(activity.view(R.id.swipeRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        await { !activity.isLoading }
        assertEquals(PAGE_1, rows(activity))
    }

    @Test
    fun serverDownToastsAndStopsTheSpinner() {
        ContentServer.stop()
        // The server is restarted in finally, even if launch throws, so the remaining tests can
        // reach it.
        val activity = try { launch() } finally { ContentServer.start() }
        assertEquals("Failed to load, cek your internet connection", getTextOfLatestToast())
        assertFalse(activity.view<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
    }

    @Test
    fun configErrorStatusLeavesTheMenuAsItWas() {
        ContentServer.stop()
        // A bare HttpServer with no contexts takes the same port, so requests get a 404 response
        // rather than a connection failure.
        val failing = HttpServer.create(InetSocketAddress(URI(BASE_URL).port), 0).apply { start() }
        val activity = try {
            // Waits until OkHttp has no call in flight, so the failed config response is handled
            // before the menu is checked.
            launch().also { await { (ApiClient.client.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0 } }
        } finally { failing.stop(0); ContentServer.start() }
        // Only the four built-in entries remain; no More submenu was added.
        assertEquals(4, activity.view<NavigationView>(R.id.nav_view).menu.size())
    }

    @Test
    fun privacyPolicyShowsUntilAcceptedAndFromTheDrawer() {
        val activity = launch()
        val dialog = getLatestAlertDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMainLooper()
        // The second launch shares the stored preferences, so it shows no dialog and the latest
        // dialog is still the first one.
        launch()
        assertSame(dialog, getLatestAlertDialog())
        select(activity, R.id.nav_privacy_policy)
        // Even after acceptance, the drawer entry opens a fresh dialog.
        assertTrue(getLatestAlertDialog() !== dialog && getLatestAlertDialog().isShowing)
    }

    @Test
    fun tappingAPostOpensItsDetail() {
        val activity = launch()
        // Child 1 is Skin 2; tapping it starts DetailActivity, which is then built from that
        // intent.
        activity.view<RecyclerView>(R.id.recyclerView).getChildAt(1).performClick()
        val detail = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The title and content are joined by a space; the content comes from stubs/posts.json.
        assertEquals("Skin 2 Jelly 2", "${detail.view<TextView>(android.R.id.text1).text} ${detail.view<TextView>(android.R.id.text2).text}")
    }

    @Test
    fun drawerEntriesStartTheirIntentsAndBackClosesTheDrawerThenExitsOnASecondPress() {
        val activity = launch()
        val drawer = activity.view<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(START, false)
        // The share entry starts a chooser whose intent carries no data, so its data prints as
        // null.
        assertEquals("android.intent.action.CHOOSER null", select(activity, R.id.nav_share))
        assertEquals("android.intent.action.VIEW $STORE_URL${activity.packageName}", select(activity, R.id.nav_rate))
        assertEquals("android.intent.action.VIEW $NEXT_APP_URL", select(activity, R.id.nav_next))
        assertTrue(closed(drawer))
        drawer.openDrawer(START, false)
        // With the drawer open, back only closes it.
        activity.onBackPressed()
        assertTrue(closed(drawer))
        // With the drawer shut, the first back shows the exit prompt and keeps the activity; the
        // next back finishes it.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.exit_confirm), getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun configLandsInPrefsRenewsTheBannerAndBuildsTheMoreMenu() {
        val activity = launch()
        val menu = activity.view<NavigationView>(R.id.nav_view).menu
        // The More entry is added once the config arrives, growing the menu past its four built-in
        // items.
        await { menu.size() > 4 }
        val prefs = with(Prefs(activity)) { "$admob_banner $admob_interstitial $admob_native $unity_game_id $unity_test_mode $first_loading" }
        // These values come from stubs/config.json; first_loading reads false once the config has
        // been handled.
        assertEquals("banner-1 interstitial-1 native-1 4000001 true false", prefs)
        assertEquals("banner-1", (activity.view<ViewGroup>(R.id.lyBannerAds).getChildAt(0) as AdView).adUnitId)
        val more = menu.getItem(4).subMenu!!
        assertEquals("More: Editor, Maps", "${menu.getItem(4).title}: " + (0 until more.size()).joinToString { "${more.getItem(it).title}" })
        // Submenu item id 1 is the Maps link; choosing it starts a view intent for its URL.
        more.performIdentifierAction(1, 0)
        assertEquals("http://localhost/maps", shadowOf(activity).nextStartedActivity.dataString)
    }
}
