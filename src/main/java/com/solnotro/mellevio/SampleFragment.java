/*
 * Shows a sample layout and puts a single image button into the host activity's action-item
 * container; tapping it shows a SAMPLE toast. The host must be a MainActivity, since the container
 * is fetched through a cast.
 */
package com.solnotro.mellevio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SampleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.sactivity_main, container,
                false);
     
        initActionBarItem();
        
        return v;
    }
    
    private void initActionBarItem() {

        LinearLayout abc = ((MainActivity) getActivity()).getActionItemContainer();
        ImageButton refBtn = new ImageButton(getActivity());
        refBtn.setImageResource(R.drawable.ab_logo);
        refBtn.setBackgroundColor(getResources().getColor(R.color.md__transparent));
        // Clearing first leaves this button as the container's only child, dropping items another
        // screen added.
        abc.removeAllViews();

        refBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Toast.makeText(getActivity(), "SAMPLE", Toast.LENGTH_SHORT).show();
            }
        });

        abc.addView(refBtn);
    }
}
