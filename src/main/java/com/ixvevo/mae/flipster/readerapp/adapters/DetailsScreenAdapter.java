/*
 * Builds the details screen as one list: position 0 is a header for latestEdition, and the
 * positions after it are the editions from the data list. getItemCount adds one for the header,
 * getItemViewType marks position 0 as the header, and onBindViewHolder shifts item positions back
 * by one when reading the list. Callers set latestEdition and accentColor directly before the
 * header binds. The header also receives a flag that is true only when the edition list is
 * non-empty.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.activities.DetailsActivity;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.ixvevo.mae.flipster.readerapp.views.extensions.HoldingViewHolder;
import com.ixvevo.mae.flipster.readerapp.views.extensions.HoldingViewHolderHeader;

import java.util.ArrayList;

public class DetailsScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater _inflater;
    private ArrayList<HoldingsEditionSummary> _data;
    private HoldingCollectionAdapterListener _listener;
    /**
     * Bound into the header at position 0; it is assigned by the caller, not through the
     * constructor.
     */
    public HoldingsEditionSummary latestEdition;
    public int accentColor;
    private ArrayList<HoldingsEditionSummary> _searchData = new ArrayList<>();
    /**
     * View type tags returned by getItemViewType; their values only need to differ from each
     * other.
     */
    private final int TYPE_HEADER = 1;
    private final int TYPE_ITEM = 2;

    public DetailsScreenAdapter(LayoutInflater inflater, HoldingCollectionAdapterListener listener, ArrayList<HoldingsEditionSummary> data) {
        _inflater = inflater;
        _data = data;
        _listener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header gets the metadata layout, and every other type uses the same explore cell as
        // the plain holdings list.
        if(viewType == TYPE_HEADER){
            View view = _inflater.inflate(R.layout.activity_details_metadata, parent, false);
            return new HoldingViewHolderHeader(view);
        }else{
            View view = _inflater.inflate(R.layout.cell_explore, parent, false);
            return new HoldingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        if(holder instanceof HoldingViewHolder){
                // For example, adapter index 3 reads _data.get(2), since index 0 is the header.
                if (_data.size() > 0){
                    // Position 0 is the header, so items are shifted by one
                    bindItem( (HoldingViewHolder) holder, _data.get(index-1));
                }
        } else if (holder instanceof HoldingViewHolderHeader){
            bindHeader((HoldingViewHolderHeader) holder,latestEdition);
        }

    }


    private void bindItem(HoldingViewHolder holder, HoldingsEditionSummary holdings){
        holder.render(holdings, _listener);
        // This is an exact class comparison, so the info button is hidden only when the listener
        // is a DetailsActivity itself, not a subclass of it.
        if(_listener.getClass().equals(DetailsActivity.class)){
            holder.infoButton.setVisibility(View.INVISIBLE);
        }

    }

    private void bindHeader(HoldingViewHolderHeader holder, HoldingsEditionSummary holdings){

        // The final argument is true only when at least one edition follows the header.
        holder.render(holdings, accentColor,_listener, _data.size() > 0);
    }

    @Override
    public long getItemId(int position) {
        return _data.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        // A four-item list gives 5: the header plus four rows. A null list gives 0, so not even
        // the header is shown.
        if(_data != null){
            return _data.size()+1;
        }else{
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(isHeader(position)){
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * This only replaces the reference; no notify call is made here, so the caller must refresh
     * the adapter.
     */
    public void setData(ArrayList<HoldingsEditionSummary> data) {
        _data = data;
    }

    /**
     * Only position 0 is the header; all later positions are edition rows.
     */
    public boolean isHeader(int position) {
        if (position == 0){
            return true;
        }else{
            return false;
        }
    }
}
