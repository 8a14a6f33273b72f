package com.mibelia.TheFarm.Customs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Birth date picker for Registro. OK returns the date as extra "resultado" in "d/M/yyyy" form
 * (for example "5/3/1990"), which Registro splits on "/". Back returns nothing.
 */
public class LoginDataPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DatePicker picker = new DatePicker(this);
        picker.setMaxDate(System.currentTimeMillis());
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months count from 0.
                String fecha = picker.getDayOfMonth() + "/" + (picker.getMonth() + 1) + "/" + picker.getYear();
                setResult(RESULT_OK, new Intent().putExtra("resultado", fecha));
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(picker);
        layout.addView(ok);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }
}
