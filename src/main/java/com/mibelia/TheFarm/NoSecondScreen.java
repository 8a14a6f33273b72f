/*
 * Displays the text passed in the launching intent's "mensaje" extra in the theme's primary
 * colour; without that extra it shows an error toast and closes at once.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

public class NoSecondScreen extends Activity {

    @Bind(R.id.no_items)
    TextView info;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_second_screen);
        // Must run after setContentView, because binding looks up no_items in the inflated layout;
        // info stays null until this call.
        ButterKnife.bind(this);
        if (getIntent().hasExtra("mensaje")){
            info.setText(getIntent().getStringExtra("mensaje"));
            info.setTextColor(getResources().getColor(R.color.theme_primary ));
        }else{
            Toast.makeText(NoSecondScreen.this, getResources().getString(R.string.error_info), Toast.LENGTH_SHORT).show();
            finish();
        }



    }
}
