/*
 * Screen where the user describes an error and sends it, along with a summary of the device,
 * through API.reportarError. On creation it builds that summary from the phone model, product,
 * network operator and app version code, and shows it in a text view. The send button only calls
 * the API when both the description and the summary are non-empty; otherwise it shows a toast. The
 * API callback's success flag decides which dialog is shown, and the action bar's home button
 * closes the screen.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.TheFarm.Customs.ActivityChatABS;
import com.mibelia.TheFarm.Customs.CustomDialog;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;

import org.json.JSONObject;

public class ReporteError extends ActivityChatABS {

    EditText desc_error;
    TextView info_mobile;
    private String descripcion, info;
    private ProgressDialog pd;
    private boolean datos;
    private Activity fa;
    String user_id;
    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reporte_error);

        // Taken from the launching intent and passed unchanged to the report call; it is null when
        // the extra is absent.
        user_id  = getIntent().getStringExtra("user_id");

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.reporte_error));
        getActionBar().setLogo(R.drawable.transparencia);

        desc_error = (EditText)findViewById(R.id.desc_error);
        info_mobile = (TextView)findViewById(R.id.info_mobile);
        Button enviar = (Button) findViewById(R.id.sendError);
        // The network operator name obtained here is one of the lines in the device summary.
        final TelephonyManager manager= (TelephonyManager)ReporteError.this.getSystemService(ReporteError.this.TELEPHONY_SERVICE);
        String nombreoperador=manager.getNetworkOperatorName();
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The shown summary is also the text sent as the info argument, so the report carries
        // exactly what the user sees.
        info_mobile.setText(getResources().getString(R.string.modelo)+": "+Build.MODEL+"\n"+
                getResources().getString(R.string.version)+": "+Build.PRODUCT+"\n"+
                getResources().getString(R.string.operador)+": "+nombreoperador+"\n" +
                "Versión de la app: "+pinfo.versionCode);

        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The summary always contains its labels, so in practice this check only blocks an
                // empty description.
                if(!desc_error.getText().toString().equals("") && !info_mobile.getText().toString().equals("")) {
                    // Concatenating with "" turns the Editable from getText() into a String.
                    new API().reportarError(ReporteError.this, ""+desc_error.getText(), user_id, info_mobile.getText().toString(), new CallbackGenericJson() {
                        @Override
                        public void genericJson(JSONObject result, boolean exit, ProgressDialog pd) {
                            // A true exit flag shows the "sent" message with textDialogWithExit; a
                            // false one shows the error message with a plain textDialog.
                            if(exit){
                                new CustomDialog(ReporteError.this).textDialogWithExit(getResources().getString(R.string.enviado_error)).show();
                            }else{
                                new CustomDialog(ReporteError.this).textDialog(getResources().getString(R.string.producido_error)).show();
                            }
                        }
                    });
                }else {
                    // The toast is skipped when the activity is already finishing.
                    if(!isFinishing()) Toast.makeText(ReporteError.this,getResources().getString(R.string.poner_algo), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes this activity; any other item goes to the superclass, whose
        // result is returned.
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default: retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * Builds a non-cancelable progress dialog, but only shows it while the activity is not
     * finishing.
     */
    private void iniciarEnviarError(){
        pd = new ProgressDialog(this,R.style.CustomProgrssDialog);
        pd.setCancelable(false);
        pd.setMessage(getResources().getString(R.string.enviando_reporte));
        if(!isFinishing()) {
            pd.show();
            // The custom layout is set after show(), and the message is then written into that
            // layout's txt_progres view.
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText(getResources().getString(R.string.enviando_reporte));
        }
    }

}
