package com.taltanix.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

/**
 * Navigation bar with five buttons. Each button's listener is its own Toppannel$N class.
 */
public class Toppannel extends Fragment {
    public TextView badgeText;
    public ImageButton savedSearchButton;
    public ImageButton moreOptButton;
    public ImageButton newPostButton;
    public ImageButton searchButton;
    public ImageButton favouriteButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.toppannelbar, container, false);
        ImageButton back=(ImageButton)view.findViewById(R.id.back);
        // This bar never shows a back button.
        back.setVisibility(View.GONE);
        searchButton=(ImageButton)view.findViewById(R.id.search);
        searchButton.setImageDrawable(getResources().getDrawable(R.drawable.tab1));
        searchButton.setOnClickListener(new Toppannel$1(this));
        savedSearchButton=(ImageButton)view.findViewById(R.id.savedsearch);
        savedSearchButton.setImageDrawable(getResources().getDrawable(R.drawable.tab2));
        savedSearchButton.setOnClickListener(new Toppannel$2(this));
        favouriteButton=(ImageButton)view.findViewById(R.id.favourite);
        favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.tab3));
        favouriteButton.setOnClickListener(new Toppannel$3(this));
        moreOptButton=(ImageButton)view.findViewById(R.id.moreopt);
        moreOptButton.setImageDrawable(getResources().getDrawable(R.drawable.tab5));
        moreOptButton.setOnClickListener(new Toppannel$4(this));
        newPostButton=(ImageButton)view.findViewById(R.id.btnNewPost);
        newPostButton.setImageDrawable(getResources().getDrawable(R.drawable.tab4));
        newPostButton.setOnClickListener(new Toppannel$5(this));

        badgeText=(TextView)view.findViewById(R.id.tvmnubadge);
        return view;
    }
    @Override
    public final void onResume() {
        super.onResume();
        try{
            if(badgeText!=null){
                // badge is only shown for a logged-in user
                if(Utility.getRefreshToken().length() > 0){
                    // The unread count shows only when it is above 0. At 0 the visibility is left
                    // as it is.
                    if(Utility.unreadMessageCount>0){
                        badgeText.setVisibility(View.VISIBLE);
                        badgeText.setText(""+Utility.unreadMessageCount);
                    }
                }
                else{
                    // Logged-out users never see the badge.
                    badgeText.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
