/*
 * Shows a full-screen dialog with a JPEG that Glide loads from a URL; a tap toggles an overlay,
 * and the download button saves the shown picture to storage. The three-text constructor stores
 * title, URL and file title in the arguments, and onCreate reads them back from there, so a dialog
 * rebuilt with the empty constructor still has them. onCreateDialog wires one click listener to
 * the image, the root view and the download button. Dismissing the dialog sets the activity back
 * to portrait.
 */
package com.cybezo.rtsp.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.common.FileSetting;

import java.io.OutputStream;

public class LMTJpgViewer extends DialogFragment {

    /**
     * These hold the latest checkSelfPermission results and are written and read only inside the
     * download click.
     */
    int READ_EXTERNAL_STORAGEpermission = 0;
    int WRITE_EXTERNAL_STORAGEpermission = 0;
    /**
     * Request code for the write permission request; it is sent through the activity, so the
     * answer goes to the activity's onRequestPermissionsResult, not to this dialog.
     */
    int REQUEST_WRITE_EXTERNAL_STORAGEpermission = 10;

    String filename;
    String fileTitle;
    String jpjUrl;



    /** The host rebuilds a restored dialog with this; onCreate takes the texts back from its arguments. */
    public LMTJpgViewer() {
    }

    public LMTJpgViewer(String title, String url, String filetitle) {
        filename = title;
        jpjUrl = url;
        fileTitle = filetitle;
        Bundle args = new Bundle();
        args.putStringArray("texts", new String[] {title, url, filetitle});
        setArguments(args);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // getContext() is cast to Activity, so the dialog must be hosted with an activity as its
        // context.
        Activity activity = (Activity) getContext();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View b = getDialog().findViewById(R.id.relativeLayout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)b.getLayoutParams();
        Log.d("HsuJpgViewerFragment", "onConfigurationChanged "+(b!=null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] texts = getArguments().getStringArray("texts");
        filename = texts[0];
        jpjUrl = texts[1];
        fileTitle = texts[2];
        // setStyle only takes effect before the dialog is created, which is why the full-screen
        // theme is applied here in onCreate.
        setStyle(STYLE_NORMAL, R.style.Theme_App_Dialog_FullScreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(this.getContext()).inflate( R.layout.dialog_img, null);
        dialog.setContentView(view);

        final ImageView img = view.findViewById(R.id.textView_notice);
        // Glide loads the picture into the view; save later copies whatever the view currently
        // shows, not the bytes at the URL.
        Glide.with(this.getContext()).load(jpjUrl).into(img);

        View.OnClickListener oc = new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // A tap on the image or the overlay area shows or hides the overlay, and the
                // download button saves. A click from any other view wired here dismisses the
                // dialog.
                if (vv.getId() == R.id.relativeLayout || vv.getId() == R.id.textView_notice) {
                    if (dialog.findViewById(R.id.relativeLayout).getVisibility() == View.VISIBLE) {
                        dialog.findViewById(R.id.relativeLayout).setVisibility(View.INVISIBLE);
                    } else dialog.findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);
                }else{
                    if (vv.getId() == R.id.button_download) {
                        READ_EXTERNAL_STORAGEpermission = ActivityCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                        WRITE_EXTERNAL_STORAGEpermission = ActivityCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        Log.d("HsuJpgViewer", "download click "+(READ_EXTERNAL_STORAGEpermission == PackageManager.PERMISSION_GRANTED)+"/"+(WRITE_EXTERNAL_STORAGEpermission == PackageManager.PERMISSION_GRANTED));
                        if (READ_EXTERNAL_STORAGEpermission == PackageManager.PERMISSION_GRANTED && WRITE_EXTERNAL_STORAGEpermission == PackageManager.PERMISSION_GRANTED) {
                            Log.d("HsuJpgViewer", "save file permission get");


                            // A save starts only for a query part that contains fileid and has a
                            // value after '=', one thread per such part. For example,
                            // ...?a=1&fileid=7 has one matching part and saves once.
                            String[] strArr = jpjUrl.split("&");
                            for(String s:strArr){
                                if(s.contains("fileid") && s.split("=").length > 1){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Gives this worker thread a looper, so the Toast in
                                            // save can be created here without a missing-looper
                                            // exception.
                                            Looper.prepare();
                                            // save joins fileTitle in front, so fileTitle "cam1_"
                                            // with filename "snap" gives the name cam1_snap.jpg.
                                            save(img,filename+".jpg");
                                        }
                                    }).start();
                                }
                            }

                        } else {
                            getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGEpermission);
                        }
                    }else dialog.dismiss();
                }

            }
        };

        view.setOnClickListener(oc);

        dialog.findViewById(R.id.button_download).setOnClickListener(oc);
        img.setOnClickListener(oc);

        return dialog;
    }

    /**
     * Writes the view's drawing-cache bitmap, which is the picture as drawn at the view's size, to
     * the stream FileSetting opens for the joined name. fs.notification runs only after the write,
     * flush and close succeed.
     */
    void save(ImageView view,String title){
        FileSetting fs = new FileSetting(getContext(),fileTitle+ title);
        OutputStream outputStream = null;
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        try {
            outputStream =  fs.stream();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(),"Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        }
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); // saving the Bitmap to a file as a JPEG with 100% quality
            outputStream.flush();
            outputStream.close();
            fs.notification();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
