/*
 * Inflates more_apps once and looks up each view by id into public final fields, so callers reach
 * views without repeated lookups. The three nested classes group the views of the included
 * layouts. Each of them searches the whole inflated root, not a sub-view, so their ids must be
 * unique across the layout. getRoot returns the inflated view for setContentView.
 */
package com.example.app.appcenter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/** View binding of layout more_apps and its three included layouts. */
public final class MoreAppsBinding implements ViewBinding {
    private final View root;
    /**
     * A field is null when the layout has no view with its id, since findViewById returns null
     * then.
     */
    public final View maRoot;
    public final ImageView maIvBack;
    public final ImageView maIvShare;
    public final TabLayout maTabs;
    public final ViewPager maViewPager;
    public final TextView tvNoPackage;
    public final LayoutNoInternet layoutNoInternet;
    public final LayoutWentWrong layoutWentWrong;
    public final LayoutProgress layoutProgress;

    /** Included layout_no_internet. */
    public static final class LayoutNoInternet {
        public final View layoutClNoInternet;
        public final TextView tvNoInternetRetry;

        LayoutNoInternet(View root) {
            layoutClNoInternet = root.findViewById(R.id.layout_cl_no_internet);
            tvNoInternetRetry = root.findViewById(R.id.tv_no_internet_retry);
        }
    }

    /** Included layout_went_wrong. */
    public static final class LayoutWentWrong {
        public final View layoutWentWrong;
        public final TextView tvWentWrongRetry;

        LayoutWentWrong(View root) {
            layoutWentWrong = root.findViewById(R.id.layout_went_wrong);
            tvWentWrongRetry = root.findViewById(R.id.tv_went_wrong_retry);
        }
    }

    /** Included layout_progress. */
    public static final class LayoutProgress {
        public final ProgressBar layoutProgressbar;

        LayoutProgress(View root) {
            layoutProgressbar = root.findViewById(R.id.layout_progressbar);
        }
    }

    private MoreAppsBinding(View root) {
        this.root = root;
        maRoot = root.findViewById(R.id.ma_root);
        maIvBack = root.findViewById(R.id.ma_iv_back);
        maIvShare = root.findViewById(R.id.ma_iv_share);
        maTabs = root.findViewById(R.id.ma_tabs);
        maViewPager = root.findViewById(R.id.ma_view_pager);
        tvNoPackage = root.findViewById(R.id.tv_no_package);
        // Each nested holder receives the outer root and finds its included views by id within it.
        layoutNoInternet = new LayoutNoInternet(root);
        layoutWentWrong = new LayoutWentWrong(root);
        layoutProgress = new LayoutProgress(root);
    }

    public static MoreAppsBinding inflate(LayoutInflater inflater) {
        // No parent is given, so layout_ attributes on the root tag are not applied at inflation.
        return new MoreAppsBinding(inflater.inflate(R.layout.more_apps, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
