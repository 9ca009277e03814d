package com.cybezo.rtsp.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cybezo.rtsp.api.LMTSession;

/**
 * Label showing the session's service phone number; a tap opens the dialer with that number.
 */
public class StorePhoneText extends TextView {

    public StorePhoneText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The label text is set once here, but the click handler reads mServiceTel again on each
        // tap.
        final LMTSession mLMTSession = LMTSession.sharedSession(getContext());
        setText("客服專線：" + mLMTSession.mServiceTel);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "tel:" + mLMTSession.mServiceTel;
                final Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                // Without CALL_PHONE the tap also requests the permission (code 199); ACTION_DIAL
                // only fills in the dialer, which needs no permission, so the dialer opens either
                // way. The cast requires the view's context to be an Activity.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.CALL_PHONE}, 199);
                    getContext().startActivity(intent);
                } else {
                    // A SecurityException is only logged, and the tap does nothing visible.
                    try {
                        getContext().startActivity(intent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }
}
