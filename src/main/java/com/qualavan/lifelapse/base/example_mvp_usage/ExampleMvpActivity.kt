/*
 * Shows MVP wiring in a minimal activity: a button click asks the presenter to act, and the
 * presenter answers through the View callback showToast.
 */
package com.qualavan.lifelapse.base.example_mvp_usage

import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity

class ExampleMvpActivity : BaseMvpActivity<ExampleMvpPresenter>(), ExampleMvpPresenter.View {
    override fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_test)

        // The click only reaches the presenter, and the text comes back through showToast.
        findViewById<Button>(R.id.testButton).setOnClickListener {
            presenter.setString()
        }
    }
}
