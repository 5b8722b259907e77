package com.quavatia.app.piano;

import app.core.AppListFetcher;

import kotlin.jvm.internal.Intrinsics;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class AppListActivity extends BaseActivity implements AppListFetcher.AppListListener {
    /**
     * Stays null until onAppsLoaded; the adapter then reports zero items and clears rows.
     */
    private ArrayList<AppListFetcher.AppInfo> apps;
    /**
     * Assigned in initViews; may be null if the layout has no progress bar, in which case
     * showLoading and hideLoading do nothing.
     */
    private ProgressBar progressBar;

    /**
     * An inner class, so it always reads the activity's current apps list; it is also the click
     * listener for every row it inflates.
     */
    private final class AppAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private final int v;
        private final int halfV;

        public AppAdapter() {
            // Converts 16 in unit 1 (dip) to pixels for the outer padding and keeps half of it for
            // row gaps; at density 2.0 this gives v = 32 and halfV = 16, and the int division
            // drops any odd pixel.
            int padding = (int) TypedValue.applyDimension(1, 16.0f, AppListActivity.this.getResources().getDisplayMetrics());
            this.v = padding;
            this.halfV = padding / 2;
        }

        /**
         * Blanks only the two text views; the icon and badge keep whatever a previous binding left
         * in them.
         */
        private final void clearViewHolder(AppViewHolder holder) {
            TextView titleView = holder.getTitleView();
            if (titleView != null) {
                titleView.setText("");
            }
            TextView subtitleView = holder.getSubtitleView();
            if (subtitleView != null) {
                subtitleView.setText("");
            }
        }

        /**
         * Fills the row from the AppInfo at this position and then sets padding by position. A
         * null list or a null entry clears the text but still gets the padding.
         */
        public void bindAppItem(AppViewHolder holder, int position) {
            String description;
            ImageView badgeView;
            Intrinsics.checkNotNullParameter(holder, "holder");
            ArrayList arrayList = AppListActivity.this.apps;
            int visibility = 0;
            if (arrayList == null) {
                clearViewHolder(holder);
            } else {
                AppListFetcher.AppInfo appInfo = (AppListFetcher.AppInfo) arrayList.get(position);
                AppListActivity appListActivity = AppListActivity.this;
                if (appInfo != null) {
                    // The position tag is what onClick uses to find the app, so it must be set on
                    // each bind.
                    holder.itemView.setTag(Integer.valueOf(position));
                    if (appInfo.getName() != null) {
                        TextView titleView = holder.getTitleView();
                        if (titleView != null) {
                            titleView.setText(appInfo.getName());
                        }
                    } else {
                        TextView titleView2 = holder.getTitleView();
                        if (titleView2 != null) {
                            titleView2.setText("");
                        }
                    }
                    if (appInfo.getDescription() != null) {
                        TextView subtitleView = holder.getSubtitleView();
                        if (subtitleView != null) {
                            description = appInfo.getDescription();
                            subtitleView.setText(description);
                        }
                    } else {
                        TextView subtitleView2 = holder.getSubtitleView();
                        if (subtitleView2 != null) {
                            subtitleView2.setText("");
                        }
                    }
                    // The update badge shows only when both version codes are positive and the
                    // store code is higher: installed 5 and available 7 show it, while installed 0
                    // or available 7 against installed 7 hide it.
                    if (appInfo.getInstalledVersionCode() <= 0 || appInfo.getVersionCode() <= 0 || appInfo.getVersionCode() <= appInfo.getInstalledVersionCode()) {
                        ImageView badgeView2 = holder.getBadgeView();
                        if (badgeView2 != null) {
                            // 8 is View.GONE; the other branch uses 0, View.VISIBLE.
                            visibility = 8;
                            badgeView2.setVisibility(visibility);
                        }
                    } else {
                        badgeView = holder.getBadgeView();
                        if (badgeView != null) {
                            badgeView.setVisibility(visibility);
                        }
                    }
                    if (holder.getIconView() != null) {
                        // Glide loads the icon URL into the view, tied to this activity's
                        // lifecycle.
                        Glide.with(appListActivity).load(appInfo.getIconUrl()).into(holder.getIconView());
                    }
                } else {
                    clearViewHolder(holder);
                }
            }
            // The first row gets full top padding and the last full bottom padding, while inner
            // edges get halfV. Two neighbours then add up to one full gap, e.g. 16 + 16 = 32 when
            // v is 32. A one-item list takes only this first branch, so its bottom padding is
            // halfV.
            if (position == 0) {
                View view = holder.itemView;
                int padding = this.v;
                view.setPadding(padding, padding, padding, this.halfV);
                return;
            }
            if (position == getItemCount() - 1) {
                View view2 = holder.itemView;
                int padding = this.v;
                view2.setPadding(padding, this.halfV, padding, padding);
            } else {
                View view3 = holder.itemView;
                int padding = this.v;
                int halfPadding = this.halfV;
                view3.setPadding(padding, halfPadding, padding, halfPadding);
            }
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // Inflated with attachToRoot false, because RecyclerView adds the row itself.
            View viewInflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false);
            viewInflate.setOnClickListener(this);
            Intrinsics.checkNotNull(viewInflate);
            return new AppViewHolder(viewInflate);
        }

        @Override
        public int getItemCount() {
            ArrayList arrayList = AppListActivity.this.apps;
            if (arrayList != null) {
                return arrayList.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAppItem((AppViewHolder) holder, position);
        }

        /**
         * Ignores views whose tag is not an Integer, and checks the index against the current
         * count, since the list may have changed since the row was bound.
         */
        @Override
        public void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "v");
            Object tag = view.getTag();
            Number numberValueOf = tag instanceof Integer ? (Integer) tag : null;
            if (numberValueOf != null) {
                AppListActivity appListActivity = AppListActivity.this;
                int index = numberValueOf.intValue();
                if (index >= 0 && index < getItemCount()) {
                    ArrayList arrayList = appListActivity.apps;
                    AppListFetcher.AppInfo appInfo = arrayList != null ? (AppListFetcher.AppInfo) arrayList.get(index) : null;
                    if (appInfo != null) {
                        appListActivity.openStorePage(appInfo.getPackageName());
                    }
                }
            }
        }
    }

    private static final class AppViewHolder extends RecyclerView.ViewHolder {
        private final ImageView badgeView;
        private final ImageView iconView;
        private final TextView subtitleView;
        private final TextView titleView;

        public AppViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            this.iconView = view.findViewById(R.id.img_icon);
            this.badgeView = view.findViewById(R.id.img_badge);
            this.titleView = view.findViewById(R.id.tv_title);
            this.subtitleView = view.findViewById(R.id.description_text);
        }

        public final ImageView getBadgeView() {
            return this.badgeView;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final TextView getSubtitleView() {
            return this.subtitleView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }

    /**
     * Each row fades in over 50 ms while sliding from one own height above (RELATIVE_TO_SELF, -1.0
     * to 0) over 100 ms. The 0.5 delay starts each next row half an animation duration after the
     * one before.
     */
    private final LayoutAnimationController createListAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(50L);
        animationSet.addAnimation(alphaAnimation);
        Animation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, -1.0f, 1, 0.0f);
        translateAnimation.setDuration(100L);
        animationSet.addAnimation(translateAnimation);
        return new LayoutAnimationController(animationSet, 0.5f);
    }

    private final void openStorePage(String pkgName) {
        if (pkgName == null || pkgName.length() == 0) {
            return;
        }
        try {
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (ActivityNotFoundException unused) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Does nothing while finishing, when there is no bar, or when it is already GONE (8).
     */
    private final void hideLoading() {
        View view;
        if (isFinishing() || (view = this.progressBar) == null || view.getVisibility() == 8) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Runs on every onAppsLoaded call and sets a new adapter each time, so the layout animation
     * plays again for the whole list.
     */
    private final void showAppList() {
        RecyclerView recyclerView = findViewById(R.id.app_list);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(new AppAdapter());
            recyclerView.setLayoutAnimation(createListAnimation());
        }
    }

    /**
     * Mirrors hideLoading: skips when finishing, when there is no bar, or when it is already
     * VISIBLE (0).
     */
    private final void showLoading() {
        View view;
        if (isFinishing() || (view = this.progressBar) == null || view.getVisibility() == 0) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_app_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_list_title);
        } else {
            toolbar = null;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The bar starts hidden and becomes visible only when the fetcher calls onLoadStart.
        ProgressBar bar = findViewById(R.id.progress_bar);
        this.progressBar = bar;
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        // Passes this activity as the listener, so onLoadStart, onAppsLoaded and onNoApps are
        // called back here.
        AppListFetcher.requestAppList$default(new AppListFetcher(this), this, null, 2, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == 16908332) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAppsLoaded(ArrayList apps) {
        this.apps = apps;
        hideLoading();
        showAppList();
    }

    @Override
    public void onLoadStart() {
        showLoading();
    }

    @Override
    public void onNoApps() {
    }
}
