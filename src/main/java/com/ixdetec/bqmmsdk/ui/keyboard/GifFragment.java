/*
 * A page holding only a centred "GIF" label; tapping it asks the store to show its GIF popup over
 * the current activity.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnezo.store.ValnezoStore;

/**
 * A keyboard page that opens the GIF popup when tapped.
 */
public class GifFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText("GIF");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValnezoStore.showValnezoPopup(getActivity());
            }
        });
        return view;
    }

    /**
     * Empty counterparts of the page hooks in KeyboardPageFragment, since this page has no inner
     * position to move to its start or end.
     */
    public void onPreviousPage() {
    }

    public void onNextPage() {
    }
}
