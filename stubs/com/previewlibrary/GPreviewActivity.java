// Stand-in for the image preview library (not served): pages through the images, each shown by the loader set in ZoomMediaLoader.
package com.previewlibrary;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.MySimpleTarget;

import java.util.ArrayList;
import java.util.Locale;

public class GPreviewActivity extends FragmentActivity {
    static final String EXTRA_DATA = "imagePaths";
    static final String EXTRA_INDEX = "position";
    static final String EXTRA_SINGLE_FLING = "isSingleFling";
    static final String EXTRA_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<IThumbViewInfo> images = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        final boolean singleFling = getIntent().getBooleanExtra(EXTRA_SINGLE_FLING, false);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return PhotoFragment.of(images.get(position).getUrl(), singleFling);
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        root.addView(pager);
        // Only the Number type gets an indicator here. Unlike the library, which draws a row of
        // dots for Dot, this stub shows nothing for it.
        if (GPreviewBuilder.IndicatorType.Number.name().equals(getIntent().getStringExtra(EXTRA_TYPE))) {
            final TextView counter = new TextView(this);
            counter.setTextColor(Color.WHITE);
            root.addView(counter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    counter.setText(String.format(Locale.ROOT, "%d/%d", position + 1, images.size()));
                }
            });
            counter.setText(String.format(Locale.ROOT, "%d/%d", 1, images.size()));
        }
        setContentView(root);
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0), false);
    }

    @Override
    protected void onDestroy() {
        ZoomMediaLoader.getInstance().getLoader().clearMemory(this);
        super.onDestroy();
    }

    /** One image, shown by the app's loader: GIFs through displayGifImage, the rest through displayImage. */
    public static class PhotoFragment extends Fragment {
        static PhotoFragment of(String url, boolean singleFling) {
            PhotoFragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putBoolean("singleFling", singleFling);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout page = new FrameLayout(inflater.getContext());
            // A plain ImageView: unlike the library's zoomable preview view, this stub has no
            // pinch zoom and no drag-to-close.
            final ImageView image = new ImageView(inflater.getContext());
            final ProgressBar progress = new ProgressBar(inflater.getContext());
            page.addView(image);
            page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            if (requireArguments().getBoolean("singleFling")) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requireActivity().finish();
                    }
                });
            }
            String url = requireArguments().getString("url");
            MySimpleTarget target = new MySimpleTarget() {
                @Override
                public void onResourceReady() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    progress.setVisibility(View.GONE);
                    if (errorDrawable != null) {
                        image.setImageDrawable(errorDrawable);
                    }
                }
            };
            if (url != null && url.toLowerCase(Locale.ROOT).endsWith(".gif")) {
                ZoomMediaLoader.getInstance().getLoader().displayGifImage(this, url, image, target);
            } else {
                ZoomMediaLoader.getInstance().getLoader().displayImage(this, url, image, target);
            }
            return page;
        }

        @Override
        public void onStop() {
            ZoomMediaLoader.getInstance().getLoader().onStop(this);
            super.onStop();
        }
    }
}
