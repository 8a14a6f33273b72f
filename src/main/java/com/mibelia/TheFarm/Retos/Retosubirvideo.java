/*
 * Lets the user record a short video with the device camera app and uploads it as the answer to a
 * challenge. onCreate reads the time limit and the instruction text from the item's extra data and
 * shows the instruction. The record button then launches the camera, with an output file chosen by
 * getOutputMediaFile. When the camera returns, onActivityResult copies that file to the app's
 * upload location and uploads it. It marks the item passed or failed by the upload outcome and
 * ends the challenge through endReto. mediaFile links these steps and is saved with the instance
 * state, so it survives a recreated activity.
 */
package com.mibelia.TheFarm.Retos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.mibelia.TheFarm.Customs.CustomDialog;
import com.mibelia.TheFarm.Interfaces.RetoGenericoInterface;
import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.RetoGenerico;
import com.mibelia.TheFarm.Utilities.Utils;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Models.ItemGame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Retosubirvideo extends RetoGenerico {

    /**
     * Set by getOutputMediaFile just before the camera starts and read after it returns; null
     * until a recording is first requested.
     */
    private File mediaFile;
    /**
     * Recording limit in seconds passed to the camera; 30 when the data has no "segundos", and 0
     * if the data object could not be read.
     */
    int segundos;

    Button grabar;

    private String quehacer;
    private JSONObject json;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retosubirvideo);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.subir_video));
        getActionBar().setLogo(R.drawable.transparencia);

        grabar=(Button)findViewById(R.id.grabar);
        // A screen made again while the camera records gets back the file the camera writes to.
        if (savedInstanceState != null)
            mediaFile = (File) savedInstanceState.getSerializable("mediaFile");

        try{
            // Only the "data" object inside extra data is kept. On a parse error json stays null
            // and the next block fails at once, leaving segundos at 0 and quehacer null.
            json = new JSONObject(item.getExtra_data()).getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try{
            if(!json.isNull("segundos")){
                segundos=json.getInt("segundos");
            } else {
                segundos=30;
            }
            quehacer=json.getString("quehacer");
        }catch (Exception e){
            e.printStackTrace();
        }

        if(!isFinishing()) {
            new CustomDialog(Retosubirvideo.this).textDialog(quehacer).show();
        }

        grabar.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
                // Disabled so that a second tap cannot launch another recording. It is enabled
                // again only when the camera returns without RESULT_OK or when the copy fails.
                grabar.setEnabled(false);
		    	Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                // Also sets mediaFile as a side effect; it returns null when the Movies folder
                // cannot be created, and the camera then gets no output URI.
                Uri fileUri = getOutputMediaFile();

                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // Example: with segundos 30, the camera app is asked to stop recording after 30
                // seconds.
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, segundos);
                // Quality 0 asks the camera for low quality, which keeps the file small for
                // upload.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                // 5 * 1024 * 1024 = 5242880 bytes; the cast makes the extra a long, the type the
                // size limit is read as.
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long)5*1024*1024);
                if(Utils.getFileVideo()!=null) {
                    // Request code 1 is the only one onActivityResult handles.
                    startActivityForResult(intent, 1);
                }else{
                    Toast.makeText(Retosubirvideo.this, getResources().getString(R.string.no_sd),Toast.LENGTH_SHORT).show();
                }
			}
		});

	}

    /**
     * Builds a file in the public Movies folder under SMW_VIDEO, named "VID_" plus the current
     * time to the second and ".mp4", and returns its file URI.
     */
    public Uri getOutputMediaFile() {
        Uri mediaResult = null;
        String state = Environment.getExternalStorageState();
        if (state != null) {
             File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "SMW_VIDEO");
            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                 String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
                mediaResult = Uri.fromFile(mediaFile);
            }
        }
        return mediaResult;
    }

	/**
	 * Gives the same path that onActivityResult builds as the copy target.
	 */
	private String getPath() {
		String FolderPath=Environment.getExternalStorageDirectory()+"/"+ Utils.NameApp +"/video";
		String uriSting = FolderPath + "/"+"mibelia.mp4";
		return uriSting;
	}
	
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it a recreated screen would have a null
        // mediaFile when the camera returns.
        outState.putSerializable("mediaFile", mediaFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result other than RESULT_OK, such as the user cancelling the camera, only re-enables
    	// the record button.
    	if(resultCode==RESULT_OK){
    	switch (requestCode){
    	case 1:
                File tmpFile = null;

                FileInputStream fis = null;
                try {
                    // Copy the recorded video to the app's upload location
                    fis = new FileInputStream(mediaFile);
                    // The fixed name means each new recording overwrites the previous upload file.
                    tmpFile = new File(Environment.getExternalStorageDirectory() + "/" + Utils.NameApp + "/video/mibelia.mp4");

                    FileOutputStream fos = new FileOutputStream(tmpFile);
                    byte[] buf = new byte[4 * 1024 * 1024];
                    int len;
                    // read returns -1 at end of file, which ends the loop; each write copies only
                    // the len bytes just read.
                    while ((len = fis.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fis.close();
                    fos.close();

                } catch (IOException e) {
                    // Without the whole copy there is nothing to send: the error shows and the
                    // video can be recorded again.
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.producido_error), Toast.LENGTH_LONG).show();
                    grabar.setEnabled(true);
                    return;
                }


                // The upload sends the copy, not the camera's file, together with the item's id.
                // The callback gets the server JSON, the outcome and the progress dialog to close.
                new API().uploadVideoReto(this, tmpFile, item.getId(), new CallbackGenericJson() {
                    @Override
                    public void genericJson(JSONObject json, boolean ok, ProgressDialog spinner) {
                        if (spinner != null && spinner.isShowing()) {
                            spinner.dismiss();
                        }
                        if (ok) {
                            // The upload outcome alone decides the item state: SUPERADO on
                            // success, or NO_SUPERADO in the branch below.
                            Retosubirvideo.item.setEstado(ItemGame.estadoPrueba.SUPERADO);
                            try {
                                endReto(new RetoGenericoInterface() {
                                    @Override
                                    public void endRetoWithState(EndRetoResultState estado, Object object) {
                                        // Only FINISH closes the screen. Any other state shows the
                                        // callback object as a message, so that object must be a
                                        // String or the cast fails.
                                        if (estado == EndRetoResultState.FINISH) {
                                            setResult(RESULT_OK, new Intent());
                                            finish();
                                        } else {
                                            if (!isFinishing()) {
                                                Toast.makeText(getApplicationContext(), (String) object, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Retosubirvideo.item.setEstado(ItemGame.estadoPrueba.NO_SUPERADO);
                            try {
                                endReto(new RetoGenericoInterface() {
                                    @Override
                                    public void endRetoWithState(EndRetoResultState estado, Object object) {
                                        if (estado == EndRetoResultState.FINISH) {
                                            setResult(RESULT_OK, new Intent());
                                            finish();
                                        } else {
                                            if (!isFinishing()) {
                                                Toast.makeText(getApplicationContext(), (String) object, Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    		break;
    	}
    	}else{
            grabar.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home){
            // The home button in the action bar acts like the back key.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public JSONObject endRetoValues() {
        JSONObject json =null;
        try {
            json = new JSONObject();
            // Always reports 1 as the interaction data, since the uploaded video itself is the
            // answer.
            json.put("interactionData",1);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

}
