package screens;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dma.author.authorid.R;

public class InstructionsFragment extends Fragment {

    public InstructionsFragment() {
        // Required empty public constructor
    }

    /**
     * This class implements a listener that triggers when a user releases a touch on a link that
     * the text contains, and reports the URL of that link
     */
    public abstract class LinkTouchHandler extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
            // Anything but a finger release keeps the default link behaviour.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(widget, buffer, event);
            }

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are relative to the view; removing padding and adding scroll gives
            // layout coordinates. Touch y 100, top padding 16, scrolled 40 gives layout y 124.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns only spans covering that character offset.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                onLinkClicked(link[0].getURL(), widget);
            }

            // The release is consumed even with no link under it, so the base class never opens
            // URLs itself.
            return true;
        }

        public abstract void onLinkClicked(String rawUrl, TextView textView);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_instructions, container, false);
        setupLinkText(fragmentView);
        return fragmentView;
    }

    /**
     * Sets up the text views to display the message which contains a link to the bluetooth settings
     * @param fragmentView the view in which the message must be set up as user facing text
     */
    @SuppressLint("SetTextI18n")
    void setupLinkText(View fragmentView){
        // The href is passed to onLinkClicked, but EnableBluetoothLink ignores it.
        String link = getString(R.string.instructions_message) + " <a href=\"com.dma.author.authorid://enableBluetooth\">" + getString(R.string.enable_bluetooth) + "</a>";
        Spanned instructionsMessage;
        // The flag form of fromHtml needs API 24; older versions only have the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            instructionsMessage = Html.fromHtml(link, Html.FROM_HTML_MODE_LEGACY);
        else
            instructionsMessage = Html.fromHtml(link);
        final TextView textView = fragmentView.findViewById(R.id.instructions_message);
        textView.setText(instructionsMessage);
        textView.setMovementMethod(new EnableBluetoothLink(this));
    }
}
