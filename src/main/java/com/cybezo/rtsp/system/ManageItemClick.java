/*
 * Turns a click on a management-menu row into a new screen. It reads the label at the clicked
 * position from the JSONArray it was given and picks the fragment for that label. That fragment is
 * then added over the current content through the activity's support fragment manager, with a
 * back-stack entry.
 */
package com.cybezo.rtsp.system;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONException;

public class ManageItemClick implements AdapterView.OnItemClickListener {

    FragmentActivity act;
    /**
     * Must list the labels in the same order the adapter shows them, because the click position is
     * used as the index into it.
     */
    JSONArray mJSONArray;

    public ManageItemClick(FragmentActivity activity, JSONArray jsonArray) {

        this.act = activity;
        this.mJSONArray = jsonArray;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // If the label matches no case, this plain Fragment is the one that gets added.
        Fragment fragment = new Fragment();
        Bundle args = new Bundle();
        String itemName = null;
        try {
            itemName = mJSONArray.getString(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (itemName) {
            case "組織管理": {
                fragment = new LMTOrgManageFragment();
                break;
            }
            case "店點管理": {
                fragment = new LMTStoreManageFragment();
                break;
            }
            case "權限管理": {
                fragment = new LMTRightManageFragment();
                break;
            }
            case "帳號管理": {
                fragment = new LMTAccountManageFragment();
                break;
            }
            case "設備管理": {
                fragment = new LMTEquipmentManageFragment();
                break;
            }
            case "告警通報設定":{
                fragment = new LMTAlarmNofitySettingFragment();
                break;
            }
            case "緊急聯絡人設定":{
                fragment = new LMTEmergencyContactPersonSettingFragment();
                break;
            }
        }
        // args is always an empty Bundle here.
        switchFragment(fragment,args);
    }

    public void switchFragment(Fragment fragment, Bundle bundle) {

        try {

            // The activity's support fragment manager is used. The opened list fragments therefore
            // use this same manager and listen to its back stack for their reloads.
            FragmentManager fragmentManager = act.getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            // pass the record we selected to the detail fragment
            fragment.setArguments(bundle);
            // add keeps the menu's view underneath the new screen. Back pops the transaction and
            // returns to the menu.
            transaction.add(android.R.id.tabcontent, fragment, "RecordDetail");
            transaction.addToBackStack(null);
            transaction.commit();


        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
