/*
 * Shows one folder's details: a list of the folder's items under a header with a cover image and
 * favorite and alarm buttons, plus a share menu and, for chat folders, a chat drawer. onCreate
 * runs onCreateBody, which reads the ItemFolder from the launching intent, builds the header and
 * parses the folder's item JSON into the list adapter; banners and stats are requested afterwards.
 * Scrolling fades the action bar in over the cover image, and opening the chat drawer fades it
 * back out from the level stored in globalAlpha, while drawerClose pauses scroll fading. The
 * favorite and alarm flags change only in server callbacks; onDestroy compares them with their
 * starting values and broadcasts a refresh if either changed.
 */
package com.mibelia.TheFarm;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.GenericViews.GenericListView;
import com.mibelia.TheFarm.Utilities.MutableForegroundColorSpan;
import com.mibelia.TheFarm.Utilities.UtilsSocket;
import com.mibelia.TheFarm.Utilities.WSChatContainer;
import com.mibelia.TheFarm.Utilities.WSChatFragment;
import com.mibelia.TheFarm.Utilities.WSChatObserver;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;
import com.nineoldandroids.view.ViewHelper;
import com.wnafee.vector.compat.VectorDrawable;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Engine.ItemParse;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Models.ItemFolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderDetails_NoSS extends GenericListView implements ObservableScrollViewCallbacks {

	/**
	 * True while the chat drawer is closed; onScrollChanged recolors the bar and moves the image
	 * only while it is true, so scrolling cannot override the drawer's fade.
	 */
	private boolean drawerClose = true;

	private ImageMibelia img_portada;
	private Button btn_favorito, btn_avisar;
	/**
	 * Last bar alpha from onScrollChanged, from 0 to 1; the drawer slide subtracts its offset from
	 * this value, so the fade starts from the current scroll level.
	 */
	private float globalAlpha;

	ShareActionProvider mShareActionProvider;
	private MenuItem item_share;

	private Context context;

	/**
	 * Scroll distance in pixels over which the bar goes from transparent to opaque, read from the
	 * foto_perfil_gra dimension.
	 */
	private int mParallaxImageHeight;
	private View mToolbar;

	boolean onFavorite;
	boolean onAlarm;
	/**
	 * Snapshot of the flags taken once the header has read them from the item, compared in
	 * onDestroy.
	 */
	private boolean onFavoriteInitial;
	private boolean onAlarmInitial;

	/**
	 * Stays null until añadirChat runs, which happens only after the chat socket connects;
	 * loginBack checks for null before asking whether it is showing.
	 */
	WSChatFragment frag;
	ItemFolder item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreateBody calls super.onCreate itself, after requesting the overlay window feature,
		// so onCreate does not call it here.
		onCreateBody(savedInstanceState);

		// tras crear la vista se piden los banners y se envian las estadisticas
		String className = FolderDetails_NoSS.class.getSimpleName();
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);
	}

	@Override
	public void onBackPressed() {
		loginBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			loginBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onDestroy() {
		super.onDestroy();

		// The action name carries the app name as a suffix, so receivers must register the same
		// string. Nothing is sent when a flag ends where it started, for example favorite added
		// and then removed.
		if (onFavorite != onFavoriteInitial || onAlarm != onAlarmInitial) {
			Intent i = new Intent("UPDATE_LIST_FAV_ALARM" + getResources().getString(R.string.app_name));

			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		}

		// Leaves the room joined in the connection callback. item is null when the intent had no
		// extras and onCreateBody returned early.
		if (item != null && item.isHas_chat()) {
			UtilsSocket.leftRoom(item.getId(), this);
		}

	}

	/**
	 * Shared by the back key and the home button: with the chat drawer showing it only closes the
	 * drawer, otherwise it sets the exit animation and finishes.
	 */
	private void loginBack() {
		if(frag != null){
			if (frag.isShow()) {
				mDrawerLayout.closeDrawers();
			} else {
				overridePendingTransition(R.anim.scale_arriba,
						R.anim.push_right_out);
				finish();
			}
		}else{
			overridePendingTransition(R.anim.scale_arriba,
					R.anim.push_right_out);
			finish();
		}
	}

	protected void onCreateBody(Bundle savedInstanceState) {
		// The overlay lets the list scroll beneath the action bar, which starts transparent; the
		// feature has to be requested before super.onCreate sets up the window.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		context = this;

		// obtiene el objeto item que contiene de la carpeta al que se le quiere
		// hacer click
		Bundle b = getIntent().getExtras();
		// Without extras the screen shows an error toast and finishes, and the return skips every
		// step below that reads item.
		if (b != null) {
			item = (ItemFolder) b.getSerializable("item");
		} else {
			Toast.makeText(this, getResources().getString(R.string.error_info),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		getActionBar().setTitle(item.getName());

		// Toggles the chat drawer. frag is assigned in añadirChat, which is also where this button
		// is made visible.
		boton_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (frag.isShow()) {
					mDrawerLayout.closeDrawers();
				} else {
					mDrawerLayout.openDrawer(Gravity.RIGHT);
				}
			}
		});

		// For chat folders the room is joined and the chat built only once the socket connection
		// reports back; the work is posted to the UI thread because añadirChat changes views and
		// adds a fragment.
		if (item.isHas_chat()) {
			WSChatObserver.sharedInstance(this).connectWithCallback(
					new WSChatContainer.WSChatContainerInterface() {

						@Override
						public void connectionWithCallback() {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									UtilsSocket.joinRoom(item.getId(), FolderDetails_NoSS.this);
									añadirChat();
								}
							});

						}
					});
		}


		// layout que simula la cabecera
		View header = LayoutInflater.from(this).inflate(
				R.layout.folder_header_noss, null);
		// no_items is made visible later if the folder has no items.
		no_items = (TextView) header.findViewById(R.id.no_items);
		img_portada = (ImageMibelia) header.findViewById(R.id.img_portada);

        // Without an image URL the placeholder is set directly; with one, the same placeholder is
        // passed to ImageConfig.
        if (item.getImage() != null) {
            ImageConfig imageConfig = new ImageConfig(item.getImage());
            imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
            img_portada.set(imageConfig);

        } else {
            img_portada.setImageDrawable(getResources().getDrawable(
                    R.drawable.placeholder_retos_desact));
        }

        mToolbar = getActionBarView(this);

        // The bar starts fully transparent (alpha 0) in the barra color; onScrollChanged raises
        // the alpha as the list scrolls.
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(ScrollUtils.getColorWithAlpha(0,
                        getResources().getColor(R.color.barra))));

        // Registers this activity so list scrolls reach onScrollChanged.
        lv.setScrollViewCallbacks(this);

        mParallaxImageHeight = getResources().getDimensionPixelSize(
                R.dimen.foto_perfil_gra);

		// ------BOTON AVISAR----//
		btn_avisar = (Button) header.findViewById(R.id.avisar);
		btn_avisar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag, like the button's look, changes only in the success callback, so
				// after a failed request the next tap sends the same request again.
				if (!onAlarm) {
					addAlarm();
				} else {
					delAlarm();
				}

			}
		});

		// The alarm button appears only when the folder allows alarms; otherwise onAlarm stays
		// false, so its snapshot is false too.
		if (item.isCan_have_alarm()) {
			btn_avisar.setVisibility(View.VISIBLE);
			if (item.isHas_alarm()) {
				cambiarBotonAlarm(true);
				onAlarm = true;
			} else {
				cambiarBotonAlarm(false);
				onAlarm = false;
			}
		} else {
			btn_avisar.setVisibility(View.GONE);
		}

		// -------BOTON FAVORITO----//
		btn_favorito = (Button) header.findViewById(R.id.favorito);
		btn_favorito.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with the alarm button, the flag and the star change only when the server
				// confirms.
				if (!onFavorite) {
					addFavorite();
				} else {
					delFavorite();
				}

			}
		});

		if (item.isFavorite()) {
			cambiarBotonFav(true);
			onFavorite = true;
		} else {
			cambiarBotonFav(false);
			onFavorite = false;
		}

		// Taken after both flags have been set from the item, so onDestroy only sees changes made
		// by the user on this screen.
		onAlarmInitial = onAlarm;
		onFavoriteInitial = onFavorite;

		// The header is added before setAdapter, the order ListView requires on older platform
		// versions.
		this.lv.addHeaderView(header);
		// Adapter con la estructura para mostrar los servicios correspondientes
		// al folder
		try {
			// Any failure here, such as malformed item JSON, is only printed: the list is left
			// without an adapter and the empty message stays hidden.
			items = new ItemParse().convertJson(new JSONArray(item
					.getItemsJson()));
			adapter = new AdapterGeneral(this, items);
			lv.setAdapter(adapter);

			// An empty array shows the no-items message under the header.
			if (items.size() == 0) {
				no_items.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ----------------FUNCION DE AÑADIR ALARMA PARA EL USUARIO---------------//
	final void addAlarm() {
		// Asks the server to add an alarm for this folder. The callback dismisses the progress
		// dialog if one is given; on success it toasts, tints the button and sets onAlarm, and on
		// failure it only toasts, leaving state unchanged.
		new API().addAlarm(context, item.getId(), new CallbackGenericJson() {

			@Override
			public void genericJson(JSONObject obj, boolean reponse,
					ProgressDialog pd) {
				if (pd != null) {
					pd.dismiss();
				}
				if (reponse) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.add_alarm),
							Toast.LENGTH_SHORT).show();
					cambiarBotonAlarm(true);
					onAlarm = true;
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_addalarm),
							Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	// ----------------FUNCION DE ELIMINAR ALARMA POR EL USUARIO---------------//
	final void delAlarm() {
		// Same pattern as addAlarm: the button and onAlarm return to off only on success.
		new API().deleteAlarm(context, item.getId(), new CallbackGenericJson() {

			@Override
			public void genericJson(JSONObject obj, boolean reponse,
					ProgressDialog pd) {
				if (pd != null) {
					pd.dismiss();
				}
				if (reponse) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.del_alarm),
							Toast.LENGTH_SHORT).show();
					cambiarBotonAlarm(false);
					onAlarm = false;
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_delalarm),
							Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	// ----------------FUNCION DE AÑADIR FAVORITOS POR EL USUARIO---------------//
	final void addFavorite() {
		// Same pattern as addAlarm, for the favorite star and onFavorite.
		new API().addFavorite(context, item.getId(), new CallbackGenericJson() {

			@Override
			public void genericJson(JSONObject obj, boolean reponse,
					ProgressDialog pd) {
				if (pd != null) {
					pd.dismiss();
				}
				if (reponse) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.add_favorite),
							Toast.LENGTH_SHORT).show();
					cambiarBotonFav(true);
					onFavorite = true;
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_addfavorite),
							Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	// ----------------FUNCION DE ELIMINAR FAVORITOS POR EL USUARIO---------------//
	final void delFavorite() {
		// Same pattern again: the star and onFavorite go back to off only when the server
		// confirms.
		new API().deleteFavorite(context, item.getId(),
				new CallbackGenericJson() {

					@Override
					public void genericJson(JSONObject obj, boolean reponse,
							ProgressDialog pd) {
						if (pd != null) {
							pd.dismiss();
						}
						if (reponse) {
							Toast.makeText(getApplicationContext(),
									getResources().getString(
											R.string.del_favorite),
									Toast.LENGTH_SHORT).show();
							cambiarBotonFav(false);
							onFavorite = false;
						} else {
							Toast.makeText(getApplicationContext(),
									getResources().getString(
											R.string.no_delfavorite),
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		if (drawerClose) {
            int baseColor = getResources().getColor(R.color.barra);
            // With a height of 400 and scrollY 100: max(0, 300) / 400 = 0.75, so alpha is 0.25;
            // scrollY 0 gives 0, and 400 or more gives 1. The cover image moves at half the scroll
            // speed, for example 101 becomes 50 by integer division.
            float alpha = 1 - (float) Math.max(0, mParallaxImageHeight
                    - scrollY)
                    / mParallaxImageHeight;

            globalAlpha = alpha;

            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha,
                    baseColor));
            ViewHelper.setTranslationY(img_portada, scrollY / 2);
        }

	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	final void añadirChat() {
		boton_chat.setVisibility(View.VISIBLE);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		// The title is wrapped in a span so the drawer slide can change its alpha without
		// rebuilding the text.
		final SpannableString text = new SpannableString(getActionBar()
				.getTitle());

		final MutableForegroundColorSpan span = new MutableForegroundColorSpan(
				255, Color.WHITE);
		text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(text);

		span.setAlpha(255);
		span.setForegroundColor(Color.WHITE);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

					@Override
					public void onDrawerStateChanged(int newState) {
					}

					@Override
					public void onDrawerSlide(View drawerView, float slideOffset) {
						int baseColor = getResources().getColor(R.color.barra);

						// With globalAlpha 0.6, offset 0.25 gives 0.35, while offset 0.8 gives
						// -0.2, which is clamped to 0, so a fully open drawer leaves the bar
						// transparent.
						float alpha = globalAlpha - slideOffset;

						float alphaText = 1 - slideOffset;

						alpha = alpha <= 0 ? 0 : alpha;

						mToolbar.setBackgroundColor(ScrollUtils
								.getColorWithAlpha(alpha, baseColor));

						// Setting the same spannable again makes the action bar redraw with the
						// span's new alpha.
						getActionBar().setTitle(text);

						// The title and share icon fade with the slide. Offset 0.25 gives the
						// title round(0.75 * 255) = 191 and the icon's view alpha 0.75.
						span.setAlpha(Math.round(alphaText * 255));

						if (item_share != null) {
							item_share.getActionView().setAlpha(alphaText);
						}

					}

					@Override
					public void onDrawerOpened(View drawerView) {
						// Pauses scroll-driven fading while the drawer covers the screen.
						drawerClose = false;

					}

					@Override
					public void onDrawerClosed(View drawerView) {
						drawerClose = true;

					}
				});

		// The chat fragment gets the folder id under "item_id". It is committed only while the
		// activity is not finishing, though frag is assigned either way.
		Bundle item_chat = new Bundle();
		item_chat.putString("item_id", item.getId());
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		frag = new WSChatFragment();
		frag.setArguments(item_chat);
		if (!isFinishing()) {
			ft.add(R.id.fragment_content, frag).commit();
		}

	}

	private void cambiarBotonAlarm(boolean onAlarm) {

		Drawable drawable = VectorDrawable.getDrawable(context,
				R.drawable.ic_alarm);

		// setCompoundDrawables uses the drawable's current bounds, so they are set here to half
		// the intrinsic size. The color filter multiplies the icon by the chosen color; the button
		// gets the wrapped drawable, and its text takes the same color.
		drawable.setBounds(
				0,
				0,
				(int) (drawable.getIntrinsicWidth() * ((float) 50 / (float) 100)),
				(int) (drawable.getIntrinsicHeight() * ((float) 50 / (float) 100)));
		ScaleDrawable sd = new ScaleDrawable(drawable, Gravity.NO_GRAVITY,
				(float) 35, (float) 35);

		int color;
		if (onAlarm) {
			color = context.getResources().getColor(R.color.theme_accent_2);
			sd.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} else {
			color = context.getResources().getColor(R.color.favorito_off);
			sd.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		btn_avisar.setCompoundDrawables(sd.getDrawable(), null, null, null);
		btn_avisar.setTextColor(color);

	}

	/**
	 * Same as cambiarBotonAlarm with the star icon, a 45 scale factor and the favorito_on color
	 * for the active state.
	 */
	private void cambiarBotonFav(boolean onFavorite) {
		Drawable drawable = VectorDrawable.getDrawable(context,
				R.drawable.ic_star);

		drawable.setBounds(
				0,
				0,
				(int) (drawable.getIntrinsicWidth() * ((float) 50 / (float) 100)),
				(int) (drawable.getIntrinsicHeight() * ((float) 50 / (float) 100)));
		ScaleDrawable sd = new ScaleDrawable(drawable, Gravity.NO_GRAVITY,
				(float) 45, (float) 45);
		int color;
		if (onFavorite) {
			color = context.getResources().getColor(R.color.favorito_on);
			sd.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} else {
			color = context.getResources().getColor(R.color.favorito_off);
			sd.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		btn_favorito.setCompoundDrawables(sd.getDrawable(), null, null, null);
		btn_favorito.setTextColor(color);
	}

	// Creamos el icono de compartir
	public boolean onCreateOptionsMenu(Menu menu) {

		// The share item uses a custom action view, so clicks are handled by its own listener
		// rather than onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu_shared_ns, menu);

		item_share = menu.findItem(R.id.menu_share_ns);

		item_share.getActionView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a grid bottom sheet listing the share targets, with the text from getText.
				getShareActions(
						new BottomSheet.Builder(FolderDetails_NoSS.this).grid()
								.title("Share To "), getText())
						.limit(R.integer.bs_initial_grid_row).build().show();
			}
		});

		return true;

	}

	/**
	 * Builds the share text as share_text plus a space, then share_url, both read from the
	 * folder's extra_data JSON, falling back to defaults when a key is missing or null. For
	 * example "Hi" and "u" give "Hi u". If extra_data fails to parse, both parts stay empty and
	 * the result is "".
	 */
	private String getText() {
    	String comentario = "";
        String urlShare = "";

        try {
			JSONObject extra_data = new JSONObject(item.getExtra_data());

			if(!extra_data.isNull("share_url")){
                urlShare += extra_data.getString("share_url");
            }else{
                urlShare = "http://www.sharelink.example/show/";
            }

            if(!extra_data.isNull("share_text")){
                comentario = extra_data.getString("share_text") + " ";
            }else{
                comentario = "Estoy interactuando con The Farm ";
            }

        } catch (JSONException e) {
			e.printStackTrace();
		}

		String texto_final = comentario+urlShare;
    	
    	return texto_final;
	}

	private BottomSheet.Builder getShareActions(BottomSheet.Builder builder,
			final String text) {
		final PackageManager pm = getPackageManager();

		// setup share
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		// Each activity that accepts a plain-text SEND becomes one sheet entry whose id is its
		// index in this list, so the listener's which value indexes straight back into it.
		final List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);

		for (int i = 0; i < list.size(); i++)
			builder.sheet(i, list.get(i).loadIcon(pm),
					list.get(i).loadLabel(pm));

		builder.listener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				final ActivityInfo ai = list.get(which).activityInfo;
				/* We found the activity now start the activity */
				final ComponentName name = new ComponentName(
						ai.applicationInfo.packageName, ai.name);
				// Each choice clones the base intent, so fixing one target component leaves the
				// shared intent unchanged; the new-task flags let the chosen app start in its own
				// task.
				final Intent share = (Intent) shareIntent.clone();
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				share.setComponent(name);

				startActivity(share);

			}
		});
		return builder;

	}

}
