/*
 * Lists holdings editions in explore cells, with one cell per list entry and no header row. Each
 * bind renders the edition through the holder with the listener. When the listener is exactly a
 * DetailsActivity, the bind also hides the holder's info button.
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

import java.util.ArrayList;

public class HoldingCollectionAdapter extends RecyclerView.Adapter<HoldingViewHolder> {
    private LayoutInflater _inflater;
    private ArrayList<HoldingsEditionSummary> _data;
    private HoldingCollectionAdapterListener _listener;
    private ArrayList<HoldingsEditionSummary> _searchData = new ArrayList<>();

    public HoldingCollectionAdapter(LayoutInflater inflater, HoldingCollectionAdapterListener listener, ArrayList<HoldingsEditionSummary> data) {
        _inflater = inflater;
        _data = data;
        _listener = listener;
    }

    @NonNull
    @Override
    public HoldingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = _inflater.inflate(R.layout.cell_explore, parent, false);
        return new HoldingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HoldingViewHolder holder, int index) {
        HoldingsEditionSummary holdings = _data.get(index);
        holder.render(holdings, _listener);
        // This is an exact class match, so a subclass of DetailsActivity still shows the info
        // button.
        if(_listener.getClass().equals(DetailsActivity.class)){
            holder.infoButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        return _data.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if(_data != null){
            return _data.size();
        }else{
            return 0;
        }
    }

    /**
     * This only swaps the reference and makes no notify call; the caller must refresh the adapter.
     */
    public void setData(ArrayList<HoldingsEditionSummary> data) {
        _data = data;
    }
}
