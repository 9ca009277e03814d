/*
 * Lets the user choose a store from two StoreAllListView lists, all stores and favorites, shown
 * one at a time behind a pair of tab buttons. Both lists load when the view is created, and a
 * session flag decides which tab opens first. Picking a store goes through StoreListClick, whose
 * apiFinish asks the home activity to refresh its fragment. Edit and OK buttons swap places and
 * toggle edit mode on the favorites adapter, and both lists are released in onDestroyView.
 */
package com.cybezo.rtsp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.adapter.LMTStoresFavoriteListAdapter;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.listener.StoreListClick;
import com.cybezo.rtsp.view.StoreAllListView;

public class LMTChangeStoreFragment extends Fragment {

    private LMTSession mLMTSession = null;
    private Context mContext = null;

    private View mButtonAll = null;
    private View mButtonFavorite = null;
    private View mButtonEdit = null;
    private View mButtonOK = null;
    private View mViewTab = null;
    private TextView mTextViewTitle = null;

    StoreAllListView allListview;
    StoreAllListView favListview;

    /**
     * Depends on onCreateView having assigned both lists; each list gets its onDestroy call as the
     * fragment's view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        allListview.onDestroy();
        favListview.onDestroy();
    }

    /**
     * Shared by both tab buttons: the chosen tab becomes selected and unclickable, the other
     * becomes clickable, and only the matching list stays visible.
     */
    View.OnClickListener switchClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view==mButtonAll){
                // Switching to All clears that list's search text; switching to Favorites leaves
                // its search as it is.
                allListview.searchEditText("");
                mButtonAll.setClickable(false);
                mButtonFavorite.setClickable(true);
                mButtonAll.setSelected(true);
                mButtonFavorite.setSelected(false);
                allListview.setVisibility(View.VISIBLE);
                favListview.setVisibility(View.GONE);

            }else if(view==mButtonFavorite){
                mButtonAll.setClickable(true);
                mButtonFavorite.setClickable(false);
                mButtonAll.setSelected(false);
                mButtonFavorite.setSelected(true);
                allListview.setVisibility(View.GONE);
                favListview.setVisibility(View.VISIBLE);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d("HsuStoreSwitch","onCreateView");
        View view = inflater.inflate(R.layout.fragment_lmtchange_store, container, false);
        mButtonAll = view.findViewById(R.id.button_all);
        mButtonFavorite = view.findViewById(R.id.button_favorite);
        mButtonEdit = view.findViewById(R.id.button_edit);
        mButtonOK = view.findViewById(R.id.button_ok);

        mViewTab = view.findViewById(R.id.linearLayout_tab);
        mTextViewTitle = (TextView)view.findViewById(R.id.textView_title);
        allListview = (StoreAllListView)view.findViewById(R.id.storeList);
        favListview = (StoreAllListView)view.findViewById(R.id.favList);

        mContext = view.getContext();

        mLMTSession = LMTSession.sharedSession(getActivity());

        mButtonAll.setOnClickListener(switchClick);
        mButtonFavorite.setOnClickListener(switchClick);

        // Both lists start loading with argument 0 even though only one is visible, and switching
        // tabs later does not load again.
        allListview.getList(0);
        favListview.getList(0);

            mTextViewTitle.setText("切換店點");

        // The session's show-favorite flag is used once: it opens the Favorites tab and is then
        // reset to false, so the next creation opens All unless the flag is set again. Only the
        // All branch makes its button unclickable and shows the tab bar.
        if(mLMTSession.getShowFavorite()||mButtonFavorite.isSelected()) {
            mButtonAll.setSelected(false);
            mButtonFavorite.setSelected(true);
            mLMTSession.setShowFavorite(false);
            favListview.setVisibility(View.VISIBLE);
            allListview.setVisibility(View.GONE);
        }else {
            mButtonAll.setClickable(false);
            mButtonAll.setSelected(true);
            mButtonFavorite.setSelected(false);
            mViewTab.setVisibility(View.VISIBLE);
            favListview.setVisibility(View.GONE);
            allListview.setVisibility(View.VISIBLE);
        }

        // Both lists get the same StoreListClick setup; once the store call finishes, the home
        // activity instance is asked to refresh with an empty string.
        allListview.setItemClickListener(new StoreListClick(getActivity(), mLMTSession, allListview){

            @Override
            public void apiFinish() {
                LMTHomeActivity.getInstance().onRefreshFrament("");
            }

        });

        favListview.setItemClickListener(new StoreListClick(getActivity(), mLMTSession, favListview){

            @Override
            public void apiFinish() {
                LMTHomeActivity.getInstance().onRefreshFrament("");
            }

        });

        mButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode is held by the favorites adapter; the cast assumes favListview holds a
                // LMTStoresFavoriteListAdapter and throws ClassCastException if it does not.
                mButtonEdit.setVisibility(View.GONE);
                mButtonOK.setVisibility(View.VISIBLE);
                ((LMTStoresFavoriteListAdapter)favListview.mLMTListAdapter).setEditMode(true);
            }
        });

        mButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes the Edit click: the buttons swap back and the favorites adapter leaves
                // edit mode.
                mButtonEdit.setVisibility(View.VISIBLE);
                mButtonOK.setVisibility(View.GONE);
                ((LMTStoresFavoriteListAdapter)favListview.mLMTListAdapter).setEditMode(false);
            }
        });

        return view;
    }
}
