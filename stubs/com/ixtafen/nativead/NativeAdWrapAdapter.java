// Stand-in for the native ad SDK's NativeAdWrapAdapter (com.ixtafen.nativead): it adds no ads.
// Counts, view types, holders, binding and observers all go to the wrapped adapter.
package com.ixtafen.nativead;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

@SuppressWarnings("unchecked")
public class NativeAdWrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private NativeAdWrapAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /** No ads here, so nothing to turn on. */
    public void setAdEnabled(boolean enabled) {
    }

    /** No ad network: nothing loads, so always false. */
    public boolean loadAd() {
        return false;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        adapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        adapter.onViewRecycled(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        adapter.unregisterAdapterDataObserver(observer);
    }

    public static class Builder {
        private final RecyclerView.Adapter adapter;

        /** adLayoutId would lay out the ads; with no ads it is unused. */
        public Builder(Activity activity, RecyclerView.Adapter adapter, int adLayoutId) {
            this.adapter = adapter;
        }

        /** Ads every `interval` items; with no ads it changes nothing. */
        public Builder setInterval(int interval) {
            return this;
        }

        /** Layout params for ad items; with no ads it changes nothing. */
        public Builder setItemLayoutParams(RecyclerView.LayoutParams params) {
            return this;
        }

        public NativeAdWrapAdapter build() {
            return new NativeAdWrapAdapter(adapter);
        }
    }
}
