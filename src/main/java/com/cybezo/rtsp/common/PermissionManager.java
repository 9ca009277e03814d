/*
 * Checks one runtime permission for a Fragment or an activity before storage-related work. Below
 * API 23 (Marshmallow) permissions are granted at install time, so the method returns true. From
 * API 23 on, it returns true if the permission is already held. Otherwise it shows a short toast,
 * starts a permission request tagged with mId, and returns false. The answer then arrives in the
 * caller's onRequestPermissionsResult under that request code.
 */
package com.cybezo.rtsp.common;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public class PermissionManager {

    public static boolean needStoragePermissionGranted(Object mObject, String permission, int mId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any object that is not a Fragment is cast to AppCompatActivity, so other types throw
            // ClassCastException.
            if(mObject instanceof Fragment){
                if (ActivityCompat.checkSelfPermission(((Fragment) mObject).getActivity(), permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    Toast.makeText(((Fragment) mObject).getActivity(),"Need Permission",Toast.LENGTH_SHORT).show();
                    ((Fragment)mObject).requestPermissions(new String[]{permission}, mId);
                    return false;
                }
            }else {
                if (ActivityCompat.checkSelfPermission((AppCompatActivity)mObject, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    Toast.makeText((AppCompatActivity)mObject,"Need Permission",Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions((AppCompatActivity)mObject, new String[]{permission}, mId);
                    return false;
                }
            }

        }else {
            return true;
        }
    }

}
