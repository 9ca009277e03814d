package com.veltazo.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.rtsp.R;

/**
 * Form to add a device to the list of VSListActivity or to edit one. It has one field per item
 * of R.array.device_tittles. A new device goes back to the list as the result extra
 * "Device Infos" (a String[] in device_tittles order); an edited device is written into
 * VSListActivity.devicesRecord and the result carries no data.
 */
public class VSDeviceActivity extends Activity {
    public static final String TAG = "VS/VSDeviceActivity";
    public static final String DEVICE_INFOS_KEY = "Device Infos";
    public static final String EDIT_KEY = "isEdit";

    /* Indexes into R.array.device_tittles. */
    private static final int NAME_INDEX = 0;
    private static final int HOST_INDEX = 3;
    private static final int HTTP_PORT_INDEX = 4;
    private static final int RTSP_PORT_INDEX = 5;
    private static final int PASSWORD_INDEX = 11;

    private String[] titles;
    private EditText[] fields;
    private boolean isEdit = false;
    private int position = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vs_device);

        titles = getResources().getStringArray(R.array.device_tittles);
        Intent intent = getIntent();
        isEdit = intent.getBooleanExtra(EDIT_KEY, false);
        position = intent.getIntExtra(getString(R.string.tag_key), -1);
        if (isEdit && (VSListActivity.devicesRecord == null
                || position < 0 || position >= VSListActivity.devicesRecord.getDeviceCount())) {
            Log.e(TAG, "no device to edit at " + position);
            isEdit = false;
        }
        setTitle(isEdit ? R.string.vs_device_title_edit : R.string.vs_device_title_add);

        initFields();
        if (isEdit) {
            String[] device = VSListActivity.devicesRecord.getDevice(position);
            for (int i = 0; i < fields.length && i < device.length; i++) {
                fields[i].setText(device[i] == null ? "" : device[i]);
            }
        }

        Button saveButton = (Button) findViewById(R.id.vs_device_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.vs_device_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void initFields() {
        LinearLayout fieldsLayout = (LinearLayout) findViewById(R.id.vs_device_fields);
        fields = new EditText[titles.length];
        for (int i = 0; i < titles.length; i++) {
            TextView label = new TextView(this);
            label.setText(titles[i]);
            fieldsLayout.addView(label);

            EditText field = new EditText(this);
            field.setHint(titles[i]);
            field.setSingleLine(true);
            if (i == HTTP_PORT_INDEX || i == RTSP_PORT_INDEX) {
                field.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (i == PASSWORD_INDEX) {
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                field.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            fieldsLayout.addView(field);
            fields[i] = field;
        }
    }

    /**
     * Name, host and both ports must be filled in, since the video screens build their
     * addresses from them.
     */
    private boolean checkFields() {
        boolean isValid = true;
        int[] required = {NAME_INDEX, HOST_INDEX, HTTP_PORT_INDEX, RTSP_PORT_INDEX};
        for (int index : required) {
            if (index < fields.length && fields[index].getText().toString().trim().length() == 0) {
                fields[index].setError(getString(R.string.vs_device_required));
                isValid = false;
            }
        }
        return isValid;
    }

    private void save() {
        if (!checkFields()) {
            return;
        }
        String[] deviceInfo = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            deviceInfo[i] = fields[i].getText().toString().trim();
        }
        if (isEdit) {
            VSListActivity.devicesRecord.modifyDevice(position, deviceInfo);
            setResult(RESULT_OK);
        } else {
            Intent data = new Intent();
            data.putExtra(DEVICE_INFOS_KEY, deviceInfo);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
