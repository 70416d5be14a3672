/*
 * Shows one post: takes the PostModel from the "postModel" extra and puts its title and content
 * into the two text lines of the platform's two-line layout.
 */
package com.melriria.jellyskinformcpe.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melriria.jellyskinformcpe.model.PostModel

class DetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(android.R.layout.simple_list_item_2)
        val postModel = intent.getSerializableExtra("postModel") as PostModel
        findViewById<TextView>(android.R.id.text1)!!.text = postModel.title
        findViewById<TextView>(android.R.id.text2)!!.text = postModel.content
    }
}
