/*
 * Base screen for a challenge (reto). It reads the ItemGame from the launching intent. When a
 * subclass calls endReto, it sends the subclass's score through API().play and updates the item's
 * remaining attempts, passed flag and user state from the reply. It then broadcasts the item
 * locally and shows a result popup whose buttons report back through the supplied callback. A back
 * press asks for confirmation, and for items that have no validation and are not polls it posts a
 * "-1" play before finishing.
 */
package com.mibelia.TheFarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Customs.ActivityChatABS;
import com.mibelia.TheFarm.Interfaces.RetoGenericoInterface;
import com.mibelia.imagesdk.Transformation.CropCircleTransformation;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemGame;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RetoGenerico extends ActivityChatABS {
	/**
	 * Static, so it is shared by every instance of any subclass and replaced by each onCreate that
	 * has extras; most methods below read or update it.
	 */
	public static ItemGame item;

	/**
	 * States passed to endRetoWithState: FINISH from the passed popup, REPETIR and FINISHNOSUPERA
	 * from the failed popup's two buttons, ERROR when the play reply cannot be used.
	 */
	public enum EndRetoResultState {
		FINISH, FINISHNOSUPERA, REPETIR, ERROR
	}

	/**
	 * Built once in onCreate; onBackPressed only swaps its message before each create().
	 */
	private AlertDialog.Builder builder;
	private RetoGenericoInterface callback;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String className = RetoGenerico.class.getSimpleName();

		super.onCreate(savedInstanceState);

		pd = new ProgressDialog(RetoGenerico.this, R.style.CustomProgrssDialog);
		pd.setMessage(this.getResources().getString(R.string.cargando));

		builder = new AlertDialog.Builder(this);
		// Yes runs exit(), which may post a play before closing; No just dismisses.
		// Non-cancelable, so the user must pick one.
		builder.setTitle(this.getResources().getString(R.string.salir)).setCancelable(false).setPositiveButton(this.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
				exit();
			}
		}).setNegativeButton(this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
				dialog.cancel();
			}
		});

		// Without extras the activity finishes, but item keeps whatever the static field already
		// held and onCreate goes on to the banner calls.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			item = (ItemGame) extras.getSerializable("item");
		} else {
			finish();
		}

		// banners and stats tracking for this screen
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// With attempts left the message warns of losing an attempt; with none, of losing the
		// game. Only the message differs between the two branches.
		if (item.getIntentos() > 0) {
			builder.setMessage(getResources().getString(R.string.perder_intento));
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			builder.setMessage(getResources().getString(R.string.perder_juego));
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	public abstract JSONObject endRetoValues();

	/**
	 * Called by subclasses when the challenge ends. crearClicks must run before play, because
	 * play's reply hands those listeners to crearPopUp, and the stored callback is what the
	 * listeners and the error path call.
	 */
	public void endReto(RetoGenericoInterface callback) throws Exception {
		this.callback = callback;
		crearClicks();
		play();

	}

	private Intent devuelveIntentBroadcast(Item item) {
		// The action name ends with app_name, so only receivers registered for this exact action
		// get the updated item under the "item" extra.
		Intent i = new Intent("ACTUALIZO_ITEM_" + getResources().getString(R.string.app_name));
		Bundle b = new Bundle();
		b.putSerializable("item", item);
		i.putExtras(b);
		return i;
	}

	final void exit() {
		// Validated items and polls just finish. Other items send a play with score "-1", then
		// update the item from the reply whether or not done is set; a missing field is only
		// logged and calculateState still runs.
		if (!item.isHas_validation() && !item.getType().equals("Poll")) {
			try {
				new JSONObject().put("interactionData", "-1");
				new API().play(this, item.getId(), "-1", new CallbackGenericJson() {

					@Override
					public void genericJson(JSONObject json, boolean done, ProgressDialog pd) {
						if (pd != null && pd.isShowing())
							pd.dismiss();

						try {
							item.setIntentos(json.getInt("remaining_intents"));
							item.setPassed(json.getBoolean("passedThisTime"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						calculateState(json);

						// The broadcast is skipped once the activity is finishing; finish is
						// called either way.
						if (!isFinishing()) {
							LocalBroadcastManager.getInstance(RetoGenerico.this).sendBroadcast(devuelveIntentBroadcast(item));
						}
						finish();

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			finish();
		}

	}

	/**
	 * Score comes from the subclass's interactionData and falls back to "-1" when endRetoValues
	 * returns null or lacks the key. endRetoValues is called twice here, and the value from the
	 * second call is the one sent.
	 */
	private void play() {
		String puntuation = "-1";
		if (endRetoValues() != null)
			try {
				puntuation = endRetoValues().getString("interactionData");

			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			puntuation = "-1";

		new API().play(this, item.getId(), "" + puntuation, new CallbackGenericJson() {
			// Set only when the reply has a non-null rewards array; otherwise it stays null and
			// the passed popup shows only the end message.
			JSONArray jsonRewards;

			@Override
			public void genericJson(JSONObject json, boolean done, ProgressDialog pd) {
				if (pd != null && pd.isShowing())
					pd.dismiss();

				try {
					if (!done)
						throw new Exception("play failed: " + json);
					item.setIntentos(json.getInt("remaining_intents"));
					item.setPassed(json.getBoolean("passedThisTime"));
					if (!json.isNull("rewards"))
						jsonRewards = json.getJSONArray("rewards");
				} catch (Exception e) {
					e.printStackTrace();
					// A failed play or a reply without these fields gives no result: the item
					// keeps its state, and the challenge screen is told of the error.
					callback.endRetoWithState(EndRetoResultState.ERROR, getResources().getString(R.string.producido_error));
					return;
				}

				calculateState(json);

				if (!isFinishing()) {
					LocalBroadcastManager.getInstance(RetoGenerico.this).sendBroadcast(devuelveIntentBroadcast(item));
				}

				// Passed items get one Continue button; failed items get Repeat (hidden when no
				// attempts remain) and Exit.
				if (item.isPassed())
					crearPopUp(true, clickOkSuperado, null, jsonRewards);
				else
					crearPopUp(false, clickRepetir, clickOkNoSuperado, jsonRewards);

			}
		});

	}

	/**
	 * Validated items: validated 0 or absent gives 6, 1 gives 1, any other value gives 3. Other
	 * items: passed gives 1; failed with lock_type 0 gives 0 while attempts remain and 3 at zero;
	 * failed with any other lock_type gives 2. Example: a failed item, lock_type 0,
	 * remaining_intents 2, becomes 0.
	 */
	private void calculateState(JSONObject json) {
		try {
			if (item.isHas_validation()) {
				int validated = 0;

				if (!json.isNull("validated"))
					validated = json.getInt("validated");

				if (validated == 0)
					item.setEstado_usuario(6);// esperando validacion
				else if (validated == 1)
					item.setEstado_usuario(1);// validado positivo
				else
					item.setEstado_usuario(3);// validado negativo

			} else {
				if (!item.isPassed()) {
					if (item.getLock_type() == 0) {
						if (item.getIntentos() > 0)
							item.setEstado_usuario(0);
						else
							item.setEstado_usuario(3);
					} else {
						item.setEstado_usuario(2);
					}
				} else {
					item.setEstado_usuario(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Dialog alertDialog;
	private ImageMibelia img;

	/**
	 * nota picks the passed or failed layout; click1 and click2 drive boton1 and boton2, and a
	 * null listener hides its button. rewards is read only in the passed layout.
	 */
	private void crearPopUp(boolean nota, View.OnClickListener click1, View.OnClickListener click2, JSONArray rewards) {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_alertdialog_final_reto, (ViewGroup) findViewById(R.id.layout_root));
		TextView resultado = (TextView) layout.findViewById(R.id.resultado);
		ImageConfig imageConfig = new ImageConfig("");
		imageConfig.setTransform(new CropCircleTransformation());
		final TextView tx = (TextView) layout.findViewById(R.id.titulo);
		final ImageMibelia vida = (ImageMibelia) layout.findViewById(R.id.vida);
		final LinearLayout ll_intentos = (LinearLayout) layout.findViewById(R.id.ll_intentos);
		final TextView txIntentos = (TextView) layout.findViewById(R.id.intentos);

		// Shows one more than the remaining attempts first; on failure it drops to the real count
		// after 500 ms and the vida image switches to vida_rota. Example: remaining_intents 2
		// shows 3, then 2.
		txIntentos.setText("" + (item.getIntentos() + 1));

		if (nota)
			ll_intentos.setVisibility(View.GONE);
		else
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					txIntentos.setText("" + item.getIntentos());
					vida.setImageResource(R.drawable.vida_rota);
				}
			}, 500);

		img = (ImageMibelia) layout.findViewById(R.id.photo_reto);

		Button boton1 = (Button) layout.findViewById(R.id.boton1);
		Button boton2 = (Button) layout.findViewById(R.id.boton2);

		try {

			if (nota) {

				img.setImageDrawable(getResources().getDrawable(R.drawable.icon_superada));

				String texto;
				// With two or more rewards, the first is read as points (value and type) and the
				// second as a badge with image and name; validated items leave the points out of
				// the text.
				if (rewards != null && rewards.length() > 1) {
					JSONObject aux = rewards.getJSONObject(0);
					int points = aux.getInt("value");
					String pointType = aux.getString("type");
					JSONObject reward = rewards.getJSONObject(1);
					JSONObject value = reward.getJSONObject("value");
					String imgBadge = value.getString("image");
					String nameBadge = value.getString("name");
					imageConfig.setUrl(imgBadge);
					img.set(imageConfig);
					img.setVisibility(View.VISIBLE);
					if (item.isHas_validation())
						texto = getResources().getString(R.string.has_ganado) + " " + getResources().getString(R.string.el_logro) + " " + nameBadge + ", " + item.getEnd_msgOK();
					else
						texto = getResources().getString(R.string.has_ganado) + " " + points + " " + pointType + " y " + getResources().getString(R.string.el_logro) + " " + nameBadge + ", " + item.getEnd_msgOK();
				} else {
					try {
						// A single reward is a badge when its type contains "Badge", otherwise
						// points; for validated items the points branch shows only the end
						// message.
						JSONObject reward = rewards.getJSONObject(0);
						String type = reward.getString("type");
						if (type.contains("Badge")) {
							JSONObject value = reward.getJSONObject("value");
							String imgBadge = value.getString("image");
							String nameBadge = value.getString("name");
							imageConfig.setUrl(imgBadge);
							img.set(imageConfig);
							img.setVisibility(View.VISIBLE);
							texto = getResources().getString(R.string.has_ganado) + " " + getResources().getString(R.string.el_logro) + " " + nameBadge + ", " + item.getEnd_msgOK();

						} else {
							int points = reward.getInt("value");
							if (!item.isHas_validation())
								texto = getResources().getString(R.string.has_ganado) + " " + points + " " + getResources().getString(R.string.puntos).toLowerCase() + ", " + item.getEnd_msgOK();
							else
								texto = item.getEnd_msgOK();
						}
					} catch (Exception e) {
						// If there is no reward, or it cannot be read, only the end message is
						// shown.
						texto = item.getEnd_msgOK();
					}
				}
				// For validated items this replaces the title and any badge image set above with
				// the awaiting state, while the reward text stays.
				if (item.isHas_validation()) {
					resultado.setText(getResources().getString(R.string.prueba_esperando));
					img.setImageResource(R.drawable.icon_esperando);
				} else {
					resultado.setText(getResources().getString(R.string.prueba_superada));
				}

				tx.setText(texto);
				boton1.setText(getResources().getString(R.string.continuar));

			} else {

				img.setImageDrawable(getResources().getDrawable(R.drawable.icon_no_superada));
				// With no attempts left the Repeat button is hidden, leaving only Exit.
				if (item.getIntentos() < 1)
					boton1.setVisibility(View.GONE);

				boton1.setText(getResources().getString(R.string.repetir));

				boton2.setText(getResources().getString(R.string.sal));

				resultado.setText(R.string.no_superado);

				tx.setText(item.getEnd_msgNO());
			}

		} catch (Exception e) {
			// A JSON error in any step above is logged, and the dialog is still shown with
			// whatever was set before it.
			e.printStackTrace();
		}

		alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Not cancelable, so the popup closes only through its buttons.
		alertDialog.setCancelable(false);
		alertDialog.setContentView(layout);
		if (click1 == null)
			boton1.setVisibility(View.GONE);
		else
			boton1.setOnClickListener(click1);

		if (click2 == null)
			boton2.setVisibility(View.GONE);
		else
			boton2.setOnClickListener(click2);

		alertDialog.show();

	}

	private View.OnClickListener clickRepetir;
	private View.OnClickListener clickOkSuperado;
	private View.OnClickListener clickOkNoSuperado;

	/**
	 * Each listener reports its state to the callback stored by endReto and dismisses the popup.
	 * Only the passed listener also sets RESULT_OK with "finaliza" true and finishes the activity.
	 */
	public void crearClicks() {
		pd = new ProgressDialog(this, R.style.CustomProgrssDialog);
		pd.setMessage(getResources().getString(R.string.cargando));

		clickOkNoSuperado = new View.OnClickListener() {
			public void onClick(@SuppressWarnings("unused") View v) {
				callback.endRetoWithState(EndRetoResultState.FINISHNOSUPERA, getResources().getString(R.string.no_superado));
				alertDialog.dismiss();
			}
		};

		clickRepetir = new View.OnClickListener() {
			public void onClick(View v) {
				callback.endRetoWithState(EndRetoResultState.REPETIR, getResources().getString(R.string.no_superado));
				alertDialog.dismiss();

			}
		};

		clickOkSuperado = new View.OnClickListener() {
			public void onClick(View v) {
				callback.endRetoWithState(EndRetoResultState.FINISH, null);
				setResult(RESULT_OK, new Intent().putExtra("finaliza", true));
				alertDialog.dismiss();
				finish();

			}
		};

	}

}
