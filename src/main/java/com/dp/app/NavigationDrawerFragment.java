/*
 * Builds the drawer's list from the R.array.drawer_items strings and forwards each click's
 * position to the hosting activity, which must implement NavigationDrawerCallbacks or the cast
 * fails. The host calls setUp after setting its layout, so the fragment knows which DrawerLayout
 * and container view to close on a click.
 */
package com.dp.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer of the full screens: a list of the app's sections. A click closes the
 * drawer and hands the position to the hosting activity.
 */
public class NavigationDrawerFragment extends Fragment {

    /** Implemented by every activity that hosts the drawer. */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private DrawerLayout mDrawerLayout;
    /**
     * The view holding this fragment, passed to closeDrawer to say which drawer to close.
     */
    private View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before setUp runs, a click still reaches the host but no drawer is closed.
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
                ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
            }
        });
        return drawerList;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Needs an attached activity whose layout is already set, so hosts call this from onCreate
        // after setContentView.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }
}
