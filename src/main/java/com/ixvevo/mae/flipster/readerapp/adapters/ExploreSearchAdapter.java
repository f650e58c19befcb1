/*
 * Shows search results as holdings editions and keeps their download state current while the list
 * is on screen. setData replaces the contents in place. updateEditionIdForItem finds an item by
 * accession number, stores its new edition id and marks checkout complete. updateProgressForItem
 * then finds the item by that edition id, records its percentage and marks page images complete at
 * exactly 100. Each update changes only the first match and refreshes only that row.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.ixvevo.mae.flipster.readerapp.views.extensions.ExploreSearchResultViewHolder;

import java.util.ArrayList;

public class ExploreSearchAdapter extends RecyclerView.Adapter<ExploreSearchResultViewHolder> {
    /**
     * Taken from the first parent seen in onCreateViewHolder and reused for later inflation.
     */
    private Context mContext;
    private ExploreSearchAdapterListener mListener;
    private ArrayList<HoldingsEditionSummary> mAryItems;

    public ExploreSearchAdapter() {
        this.mAryItems = new ArrayList<>();
    }

    /**
     * The list passed in becomes the backing list itself, so setData later clears and refills that
     * same list object.
     */
    public ExploreSearchAdapter(ExploreSearchAdapterListener listener, ArrayList<HoldingsEditionSummary> aryItems) {
        this.mAryItems = new ArrayList<>();
        this.mListener = listener;
        this.mAryItems = aryItems;
    }

    @NonNull
    @Override
    public ExploreSearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null)
            mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.explore_search_list_item, parent, false);
        return (new ExploreSearchResultViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NonNull ExploreSearchResultViewHolder holder, int position) {
        HoldingsEditionSummary item;
        // The holder's current adapter position is preferred; the bound position is used only when
        // that is NO_POSITION.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
            item = mAryItems.get(holder.getAdapterPosition());
        else
            item = mAryItems.get(position);
        holder.render(item, mListener);
    }

    @Override
    public int getItemCount() {
        return mAryItems.size();
    }

    public void setData(ArrayList<HoldingsEditionSummary> aryItems) {
        // Contents are replaced in place rather than swapping the reference, followed by a full
        // refresh.
        if (mAryItems.size() > 0)
            mAryItems.clear();
        mAryItems.addAll(aryItems);
        notifyDataSetChanged();
    }

    public void updateEditionIdForItem(Long editionId, String accessionNumber){
        for (int index = 0; index < mAryItems.size(); index++){
            HoldingsEditionSummary item = getItemAtPosition(index);
            // TextUtils.equals treats two nulls as equal, so an item with no accession number
            // matches a null argument.
            if (TextUtils.equals(item.accessionNumber, accessionNumber)){
                item.editionId = editionId;
                item.downloadStatus = DownloadStatus.CHECKOUT_COMPLETE;
                notifyItemChanged(index);
                break;
            }
        }
    }

    public void updateProgressForItem(Long editionId, int downloadPercentage){
        for (int index = 0; index < mAryItems.size(); index++){
            HoldingsEditionSummary item = getItemAtPosition(index);
            // The boxed id is unboxed for a numeric comparison; a null editionId argument throws
            // here.
            if (item.editionId == editionId.longValue()){
                item.downloadProgress = downloadPercentage;
                // Only exactly 100 completes the download; for example, 99 updates the progress
                // bar but leaves the status unchanged.
                if (downloadPercentage == 100){
                    item.downloadStatus = DownloadStatus.PAGE_IMAGE_DOWNLOAD_COMPLETE;
                }
                notifyItemChanged(index);
                break;
            }
        }
    }

    private HoldingsEditionSummary getItemAtPosition(int position) {
        return mAryItems.get(position);
    }
}
