/*
 * Shows one photo with its title and caption as a page of the viewer. newInstance puts everything
 * the page needs into the argument bundle and onCreateView reads it back, so a page rebuilt by the
 * system shows the same content. updateCaptions writes to the arguments before it touches the
 * views, which makes the bundle the source of the caption state: a page without a view takes the
 * latest state when its view is created.
 */
package com.Telsalor.yellow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the viewer: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_SHOWN = "captionsShown";
    private static final String SETTINGS = "settings";

    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsShown, ViewerSettings settings) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_SHOWN, captionsShown);
        // Stored by serialization, so each page holds its own copy of the colours.
        args.putSerializable(SETTINGS, settings);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        // Set before the fragment is added, as the framework requires.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Only fragments built by newInstance carry the settings this line needs.
        ViewerSettings settings = (ViewerSettings) args.getSerializable(SETTINGS);
        // Not attached here; the container adds the returned view itself.
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        view.setBackgroundColor(settings.backgroundColor);

        ImageView photoView = view.findViewById(R.id.photo);
        Glide.with(this).load("file:///android_asset/" + args.getString(ASSET_PATH)).into(photoView);
        // The long-press menu is the activity's: set as wallpaper and share.
        getActivity().registerForContextMenu(photoView);

        titleView = view.findViewById(R.id.title);
        captionView = view.findViewById(R.id.caption);
        titleView.setText(args.getString(TITLE));
        captionView.setText(args.getString(CAPTION));
        titleView.setTextColor(settings.textColor);
        captionView.setTextColor(settings.textColor);
        // Applies the stored state at creation; updateCaptions writes it back unchanged.
        updateCaptions(args.getBoolean(CAPTIONS_SHOWN), false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that updateCaptions on a page whose view is gone only records the state.
        titleView = null;
        captionView = null;
    }

    /**
     * Shows or hides the title and caption; a page whose view doesn't exist yet shows the state
     * when it is created. changed tells that the user has just toggled them on this page.
     */
    public void updateCaptions(boolean shown, boolean changed) {
        // Written first, so the state holds whether or not the view exists.
        getArguments().putBoolean(CAPTIONS_SHOWN, shown);
        if (titleView != null) {
            // GONE, so hidden text takes no room under the photo.
            int visibility = shown ? View.VISIBLE : View.GONE;
            titleView.setVisibility(visibility);
            captionView.setVisibility(visibility);
        }
    }
}
