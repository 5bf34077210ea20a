/*
 * Feeds a list of UsesListDAO entries into a RecyclerView. Each null entry is drawn as a loading
 * row with a spinning progress bar, and each other entry as a card showing its uses name. The
 * constructor attaches a scroll listener that calls the registered OnLoadMoreListener when the end
 * of the list comes near. It then blocks further calls through isLoading until the owner calls
 * setLoaded. Tapping a card checks values read through CommonUtility.getGlobalString: a paid
 * account with remaining days on the matching device opens DetailUsesActivity, and every other
 * case shows a contact dialog, with the unpaid and expired cases also loading an interstitial ad.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.activity.DetailUsesActivity;
import com.dalrarix.does.allmypharmacy.activity.FrenchIgcseActivity;
import com.dalrarix.does.allmypharmacy.dao.UsesListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
* This class contains all scrollView auto loading logic
*/
public class UsesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only these two values, and onCreateViewHolder picks the layout from
     * them; any other value would make onCreateViewHolder return null.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;

    private Activity activity;
    private ArrayList<UsesListDAO> usesListDAOS;

    /**
     * Number of rows below the last visible one at which the next page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when load-more fires and cleared only by setLoaded, so the listener fires once per page
     * instead of on every scroll event near the end.
     */
    private boolean isLoading;
    /**
     * Holds the ad created by the latest tap that did not open the detail screen; showInterstitial
     * reads this field when loading finishes.
     */
    InterstitialAd mInterstitialAd;

    public UsesListAdapter(RecyclerView recyclerView, ArrayList<UsesListDAO> usesListDAOS, Activity activity) {
        this.activity = activity;
        this.usesListDAOS = usesListDAOS;

        // The RecyclerView must already have a LinearLayoutManager attached, since another manager
        // type makes this cast throw; the result is captured for the scroll listener below.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                // Example: with 20 items and the last visible position at 15, 20 <= 15 + 5 holds
                // and the next page is requested; at position 14, 20 <= 19 fails and nothing
                // happens.
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so until setLoaded runs no later
                    // scroll can trigger a load.
                    isLoading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list is drawn as the loading row, so inserting a null shows a
        // spinner at that position.
        return usesListDAOS.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View usersCv = LayoutInflater.from(activity).inflate(R.layout.medicines_uses_row, parent, false);
            viewHolder = new UserViewHolder(usersCv);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View loadingLayout = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(loadingLayout);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            // Final so the click listener below captures this entry instead of re-reading the list
            // by position when tapped.
            final UsesListDAO usesListDAO = usesListDAOS.get(position);
            UserViewHolder myHolder = (UserViewHolder) holder;
            myHolder.usesNameTv.setText(usesListDAO.getUsesName());

            myHolder.usesCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three checks in order: paid_status must equal "Yes" ignoring case and
                    // surrounding spaces, then remdays_status must be neither "0" nor empty after
                    // trimming, then log_device_id must equal pkg_device_id; only passing all
                    // three opens the detail screen.
                    if (CommonUtility.getGlobalString(activity, "paid_status").trim().equalsIgnoreCase("Yes")) {
                        if (!(CommonUtility.getGlobalString(activity, "remdays_status").trim().equals("0")) && !(CommonUtility.getGlobalString(activity, "remdays_status").trim().equals(""))) {
                            if (CommonUtility.getGlobalString(activity, "log_device_id").trim().equals(CommonUtility.getGlobalString(activity, "pkg_device_id").trim())) {

                                Intent intent = new Intent(activity, DetailUsesActivity.class);
                                intent.putExtra("uses_name", usesListDAO.getUsesName());
                                activity.startActivity(intent);

                            } else {
                                contactPersonPopup("You are already login another device, Please contact nearest franchise or Us");
                            }

                        } else {
                            // Paid but with remdays_status "0" or empty: an ad is requested and
                            // the dialog below is shown at once, while the ad appears later
                            // through onAdLoaded only if loading succeeds.
                            mInterstitialAd = new InterstitialAd(activity);
                            mInterstitialAd.setAdUnitId(activity.getString(R.string.type_add));
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mInterstitialAd.loadAd(adRequest);
                            mInterstitialAd.setAdListener(new AdListener() {

                                @Override
                                public void onAdLoaded() {
                                    showInterstitial();
                                }
                            });
                            contactPersonPopup("Your paid days complete, Please contact nearest franchise or Us");
                        }
                    } else {
                        // Not paid: the same ad request and dialog as the expired case, with a
                        // different message.
                        mInterstitialAd = new InterstitialAd(activity);
                        mInterstitialAd.setAdUnitId(activity.getString(R.string.type_add));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(adRequest);
                        mInterstitialAd.setAdListener(new AdListener() {

                            @Override
                            public void onAdLoaded() {
                                showInterstitial();
                            }
                        });
                        contactPersonPopup("For free trial version, If you are Chemist, Pharma Stockist or M.R. please contact nearest franchise or Us");
                    }
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Guards show(), which only succeeds once the ad has finished loading.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return usesListDAOS == null ? 0 : usesListDAOS.size();
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView usesNameTv;
        public CardView usesCv;

        public UserViewHolder(View itemView) {
            super(itemView);

            usesNameTv = (TextView) itemView.findViewById(R.id.usesNameTv);
            usesCv = (CardView) itemView.findViewById(R.id.usesCv);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * The owner must call this once a requested page has been handled; otherwise isLoading stays
     * true and scrolling never requests another page.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void contactPersonPopup(String statusMsg) {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.contact_app_popup, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Touches outside the dialog do not close it, so it is closed through the contact button,
        // the not button or the cancel icon.
        alertDialog.setCanceledOnTouchOutside(false);

        Button contactButton = (Button) promptsView.findViewById(R.id.contactButton);
        Button notButton = (Button) promptsView.findViewById(R.id.notButton);

        ImageView cancelIv = (ImageView) promptsView.findViewById(R.id.cancelIv);
        TextView msgTv = (TextView) promptsView.findViewById(R.id.msgTv);
        msgTv.setText(statusMsg);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FrenchIgcseActivity and then dismisses the dialog; the other two controls
                // only dismiss it.
                Intent fre_intent = new Intent(activity, FrenchIgcseActivity.class);
                activity.startActivity(fre_intent);
                alertDialog.dismiss();
            }
        });

        notButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
    }
}
