/*
 * Lets a view react to window insets while keeping its original padding. applyInsets captures the
 * view's current padding once and installs a listener that hands that padding to an InsetsListener
 * on every insets dispatch. It then asks for insets, waiting for attachment if the view is not
 * attached yet. Because the base padding is fixed when the listener is installed, the listener can
 * add insets to the same base each time instead of adding them on top of earlier results.
 */
package permissions;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class WindowInsetsHelper {

    public interface InsetsListener{
         WindowInsetsCompat onApplyInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets, @NonNull Rect initialPadding);
    }

    // Hands the listener a copy of the padding the view had before any insets were applied
    private static WindowInsetsCompat dispatchInsets(InsetsListener listener, @NonNull Rect initialSystemBarPadding, View view, @NonNull WindowInsetsCompat windowInsets) {
        return listener.onApplyInsets(view, windowInsets, new Rect(initialSystemBarPadding));
    }

    public static void applyInsets(View view, InsetsListener listener){
        // Captured before the listener is set, so padding that the listener applies later never
        // becomes the base.
        Rect initialSystemBarPadding = getPaddingRect(view);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> dispatchInsets(listener, initialSystemBarPadding, v, windowInsets));
        requestInsetsWhenAttached(view);
    }

    private static Rect getPaddingRect(View view){
        return new Rect(view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                view.getPaddingBottom());
    }

    private static void requestInsetsWhenAttached(View view){
        if (!view.isAttachedToWindow()) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // Removed first so the insets request runs only on the first attach.
                    view.removeOnAttachStateChangeListener(this);

                    // When the view is attached, request that insets are applied
                    ViewCompat.requestApplyInsets(view);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        } else {
            ViewCompat.requestApplyInsets(view);
        }
    }
}
