package com.melriria.jellyskinformcpe

import androidx.appcompat.widget.Toolbar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ContentServer

// The start, not a test: mvn test -Dtest=Start opens the app and prints its screen.
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        ContentServer.start()
        val activity = launch()
        println(activity.view<Toolbar>(R.id.toolbar).title)
        println(rows(activity).replace(',', '\n'))
    }
}
