/*
 * Groupie items for the post list in list and grid form, plus a loading row and a native ad row.
 * It also holds a scroll listener that asks for the next page once the last row shows. Post rows
 * write the title into the row's root view, which is cast to TextView.
 */
package com.melriria.jellyskinformcpe.holder

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.melriria.jellyskinformcpe.R
import com.melriria.jellyskinformcpe.model.PostModel
import com.melriria.newsapplication.helper.Prefs
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

open class ListViewHolder(val postModel: PostModel) : Item() {
    override fun getLayout() = android.R.layout.simple_list_item_1

    override fun bind(viewHolder: ViewHolder, position: Int) {
        (viewHolder.itemView as TextView).text = postModel.title
    }
}

/**
 * Only the layout differs: bind is inherited, so the root of row_grid must be a TextView.
 */
class GridViewHolder(postModel: PostModel) : ListViewHolder(postModel) {
    override fun getLayout() = R.layout.row_grid
}

class LoadingViewHolder : Item() {
    override fun getLayout() = R.layout.row_loading

    override fun bind(viewHolder: ViewHolder, position: Int) {}
}

class AdmobHolder(val activity: Activity) : Item() {
    override fun getLayout() = android.R.layout.simple_list_item_1

    // The id is read at bind time, so rows bound again after the config arrives use the stored one.
    override fun bind(viewHolder: ViewHolder, position: Int) {
        AdLoader.Builder(activity, Prefs(activity).admob_native)
            .forUnifiedNativeAd { ad -> (viewHolder.itemView as TextView).text = ad.headline }
            .build().loadAd(AdRequest.Builder().build())
    }
}

abstract class EndlessRecyclerViewScrollListener(val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    private var page = 1

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val total = layoutManager.itemCount
        // This fires on every downward scroll while the last item is visible, and page is
        // pre-incremented: with 7 items and item 6 visible, the first call is onLoadMore(2, 7).
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() == total - 1) onLoadMore(++page, total)
    }
}
