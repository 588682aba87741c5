// The view accessors that the kotlin-android-extensions plugin generates for layout
// dialog_withdraw_extra (that plugin cannot run under Maven).
package kotlinx.android.synthetic.main.dialog_withdraw_extra

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.walk.R

/**
 * Looks the recycler up on every access. The !! throws NullPointerException if this view has no
 * R.id.recycler.
 */
val View.recycler: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler)!!
