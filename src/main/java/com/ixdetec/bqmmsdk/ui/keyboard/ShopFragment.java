/*
 * A page holding only the store title as a centred label; tapping it starts the package list
 * activity from the current activity.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.resourceutil.text.StoreStrings;
import com.valnezo.store.activity.DTStorePackageListActivity;

/**
 * A keyboard page that opens the store when tapped.
 */
public class ShopFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText(StoreStrings.storeTitle);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DTStorePackageListActivity.class));
            }
        });
        return view;
    }

    /**
     * Empty counterparts of KeyboardPageFragment's page hooks, as this page has no grid whose
     * position could jump to its start or end.
     */
    public void onPreviousPage() {
    }

    public void onNextPage() {
    }
}
