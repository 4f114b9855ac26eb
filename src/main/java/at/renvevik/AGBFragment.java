/*
 * Shows an HTML document read from the app's assets in a WebView, with a button that closes the
 * hosting activity. Everything is set up in onCreateView, and only the two view references are
 * kept.
 */
package at.renvevik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import at.renvevik.util.Utils;

public class AGBFragment extends Fragment {

    private static final String MIME_TYPE_TEXT_HTML = "text/html";

    private final String TAG = getClass().getName();

    private WebView  webTerms;
    private Button btnClose;

    public AGBFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_agb, container, false);
        webTerms   = rootView.findViewById(R.id.webTermsOfUse);
        // The asset folder is the base URL, so relative links and images inside the HTML resolve
        // against that folder. The asset file name comes from a string resource, and the history
        // URL is left empty.
        webTerms.loadDataWithBaseURL(
                "file:///android_asset/terms_of_use/",
                Utils.readHtmlFileFromAssets(getActivity(), getString(R.string.terms_of_use_file)),
                MIME_TYPE_TEXT_HTML, "UTF-8", "");

        btnClose = rootView.findViewById(R.id.btnTermsOfUse);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This finishes the whole hosting activity rather than only removing this
                // fragment.
                getActivity().finish();
            }
        });

        // The button is enabled here whatever state the layout gave it.
        btnClose.setEnabled(true);

        return rootView;
    }

}
