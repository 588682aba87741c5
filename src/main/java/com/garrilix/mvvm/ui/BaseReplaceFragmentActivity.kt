/*
 * Opens a bare activity that shows a fragment object the caller has already built. A Fragment
 * instance cannot travel inside an Intent, so the companion parks it in a static map keyed by its
 * identity hash and puts only that int into the intent. onCreate takes the fragment back out of
 * the map and places it in a full-screen FrameLayout. startFragment launches plainly, while start
 * goes through a result launcher so the caller can receive a result.
 */
package com.garrilix.mvvm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Hosts one fragment instance in a new activity.
 */
class BaseReplaceFragmentActivity : AppCompatActivity() {

    companion object {
        private const val KEY_FRAGMENT = "fragment_key"
        /**
         * Shared by all launches. An entry stays until its activity is created, and onCreate
         * removes it on the first read.
         */
        private val pending = HashMap<Int, Fragment>()

        private fun intent(fragment: Fragment, activity: Activity): Intent {
            pending[System.identityHashCode(fragment)] = fragment
            return Intent(activity, BaseReplaceFragmentActivity::class.java)
                .putExtra(KEY_FRAGMENT, System.identityHashCode(fragment))
        }

        fun startFragment(fragment: Fragment, activity: Activity) {
            activity.startActivity(intent(fragment, activity))
        }

        fun start(fragment: Fragment, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
            launcher.launch(intent(fragment, activity))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        val container = FrameLayout(this).apply { id = android.R.id.widget_frame }
        setContentView(container)
        // Removing the entry here means a recreated activity, which has savedInstanceState set,
        // finds nothing; the fragment manager restores the fragment in that case. A missing extra
        // reads as key 0.
        val fragment = pending.remove(intent.getIntExtra(KEY_FRAGMENT, 0))
        if (savedInstanceState == null && fragment != null) {
            supportFragmentManager.beginTransaction().replace(container.id, fragment).commitNow()
        } else if (fragment == null && savedInstanceState == null) {
            // On first creation with no parked fragment there is nothing to show, so the empty
            // activity closes.
            finish()
        }
    }
}
