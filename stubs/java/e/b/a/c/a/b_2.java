/*
 * STAND-IN for the list-adapter library's view holder (not served by Maven), kept under the shrunk
 * name its callers use. Only what the app's code calls is here.
 */
package e.b.a.c.a;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The view holder of {@link a}: a plain RecyclerView holder over one item view. */
public class b_2 extends RecyclerView.ViewHolder {
    public b_2(View view) {
        super(view);
    }
}
