// Stand-in for androidx.appcompat's AppCompatImageView (served, but it needs appcompat's own R):
// a plain ImageView.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
    public AppCompatImageView(Context context) {
        super(context);
    }
}
