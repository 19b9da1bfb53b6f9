package com.taltanix.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garvolix.taltanix.R;

/**
 * The placeholder page the ad pagers show past the last loaded ad, while the next page loads.
 */
public class TabTwoFragment extends Fragment
{
	public static TabTwoFragment newInstance()
	{
		return new TabTwoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.tabtwo_loading, container, false);
	}
}
