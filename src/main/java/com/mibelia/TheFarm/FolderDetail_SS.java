/*
 * Shows the detail screen for one second-screen item passed in the launching intent: a blurred
 * cover header, a follow checkbox, the item's child list, and an optional chat drawer. onCreate
 * builds the header and list from the item's JSON, then asks the shared chat observer to connect;
 * the connection callback joins the item's room, adds the chat fragment when the item has chat,
 * and hands the list to WSSocketList for live updates. Scroll and drawer callbacks share
 * globalAlpha and drawerClose so that the action bar's transparency follows either the scroll
 * position or the drawer slide. onResume reconnects if needed and, for closed items, opens a
 * final-score screen once per activity instance.
 */
package com.mibelia.TheFarm;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Utilities.MutableForegroundColorSpan;
import com.mibelia.TheFarm.Utilities.TwitterTimelineActivity;
import com.mibelia.TheFarm.Utilities.UtilsSocket;
import com.mibelia.TheFarm.Utilities.WSChatContainer;
import com.mibelia.TheFarm.Utilities.WSChatFragment;
import com.mibelia.TheFarm.Utilities.WSChatObserver;
import com.mibelia.TheFarm.Utilities.WSSocketList;
import com.mibelia.imagesdk.Transformation.BlurTransformation;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;
import com.nineoldandroids.view.ViewHelper;

import mibelia.com.clonesdk.Api.ApiClient;
import mibelia.com.clonesdk.Engine.ItemParse;
import mibelia.com.clonesdk.Models.ItemSecondScreen;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FolderDetail_SS extends WSChatContainer implements ObservableScrollViewCallbacks {


	private ImageMibelia img_portada; 
	private int mParallaxImageHeight;

	CheckBox btn_seguir_reto;
	/**
	 * Becomes true once the final-score screen has been launched, so later resumes of this
	 * activity instance do not launch it again.
	 */
	private boolean notaFinMostrada;

	View mToolbar;
	/**
	 * False while the drawer is open; onScrollChanged then leaves the toolbar alone so the drawer
	 * fade is not overwritten.
	 */
	boolean drawerClose = true;
	/**
	 * Last toolbar alpha computed from the scroll position (0 to 1), used by onDrawerSlide as the
	 * starting point for fading.
	 */
	float globalAlpha = 0;

	WSChatFragment frag;

	ItemSecondScreen item;
	private TextView titulo;

	private ProgressDialog pd;

	MenuItem item_share;
	MenuItem item_twitter;
	/**
	 * Hashtag taken from the item's extra data; while it stays empty the Twitter menu entry is not
	 * made visible.
	 */
	private String hasTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras(); 
		// Without extras there is no item to show, so the screen reports an error and closes; the
		// return stops the rest of onCreate from dereferencing a null item.
		if (extras != null) 
			item = (ItemSecondScreen) extras.getSerializable("item"); 
		else { 
			Toast.makeText(this, this.getResources().getString(R.string.error_info), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setIcon(FolderDetail_SS.this.getApplication().getResources().getDrawable(R.drawable.transparencia));

		getActionBar().setTitle(item.getName());
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(true);

		// The title is wrapped in a span whose alpha can be changed later, which lets the drawer
		// slide fade the title text.
		final Spannable text =  new SpannableString(getActionBar().getTitle());		
		final MutableForegroundColorSpan span = new MutableForegroundColorSpan(255, Color.WHITE);
		text.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(text);
		span.setAlpha(255);
		span.setForegroundColor(Color.WHITE);


		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

				final int baseColor = getResources().getColor(R.color.barra);
				// The toolbar fades out from the current scroll alpha as the drawer opens.
				// Example: globalAlpha 0.8 and slideOffset 0.5 give 0.3, and anything below 0 is
				// clamped to 0. Title and icons use 1 - slideOffset, so 0.25 gives 0.75, which for
				// the title is 191 out of 255.
				float alpha = globalAlpha - slideOffset;
				float alphaText = 1-slideOffset;
				if (alpha<=0)
					alpha = 0;

				mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));

				// Setting the same spannable again makes the action bar pick up the span's new
				// alpha.
				getActionBar().setTitle(text);
				span.setAlpha(Math.round(alphaText*255));

				if(item_share!=null)
					item_share.getActionView().setAlpha(alphaText);

				if(item_twitter!=null)
					item_twitter.getActionView().setAlpha(alphaText);

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// These two flags gate onScrollChanged, so scrolling while the drawer is open does
				// not change the toolbar colour.
				drawerClose = false;

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				drawerClose = true;

			}
		});

		boton_chat = (FloatingActionButton)findViewById(R.id.boton_chat);
		boton_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the chat drawer: closes it when the chat fragment reports it is showing,
				// otherwise opens it from the right edge.
				if(frag.isShow()){
					mDrawerLayout.closeDrawers();
				}else 
					mDrawerLayout.openDrawer(Gravity.RIGHT);

			}
		});

		LayoutInflater inflater = LayoutInflater.from( this );
		View header = inflater.inflate(R.layout.folder_header_ss, null);

		no_items = (TextView) header.findViewById(R.id.no_items);
		pd = new ProgressDialog(this,R.style.CustomProgrssDialog);
		pd.setMessage(getResources().getString(R.string.cargando));


		img_portada = (ImageMibelia)header.findViewById(R.id.img_portada);

		if (item.getImage() != null) {
			ImageConfig conf = new ImageConfig(item.getImage());
			conf.setTransform(new BlurTransformation(getApplicationContext()));
			img_portada.set(conf);

		}
		titulo = (TextView)header.findViewById(R.id.titulo);
		titulo.setText(item.getName());

		RelativeLayout rl_seguir_reto = (RelativeLayout)header.findViewById(R.id.rl_seguir_reto);
		btn_seguir_reto = (CheckBox)header.findViewById(R.id.seguir_reto);

		// Both branches leave the box checked and green; when the item is not yet followed, a
		// follow request is also sent straight away.
		if (item.isFollower()) {
			btn_seguir_reto.setChecked(true);
			btn_seguir_reto.setTextColor(getResources().getColor(R.color.PiqueLetraVerde));
		}else{
			btn_seguir_reto.setChecked(true);
			btn_seguir_reto.setTextColor(getResources().getColor(R.color.PiqueLetraVerde));
			follow();
		}

		// On the box itself: its click toggles it first (a tap on the row around it would not).
		btn_seguir_reto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btn_seguir_reto.isChecked()) {
					btn_seguir_reto.setTextColor(getResources().getColor(R.color.PiqueLetraVerde));
					follow();
				}else{
					btn_seguir_reto.setTextColor(getResources().getColor(R.color.caption));	
					unfollow();
				}
			}
		});

		// The inflated header scrolls as the first row of the list, which is what makes the
		// parallax in onScrollChanged possible.
		lv.addHeaderView(header);
		mToolbar = getActionBarView(FolderDetail_SS.this);
		// The action bar starts fully transparent over the cover image and darkens as the user
		// scrolls.
		getActionBar().setBackgroundDrawable(new ColorDrawable(ScrollUtils.getColorWithAlpha(0,  getResources().getColor(R.color.barra))));

		lv.setScrollViewCallbacks(this);
		// The header image height is the scroll distance over which the toolbar goes from
		// transparent to opaque.
		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.img_header_ss);


		try {
			// Child items come from the JSON string carried by the item; on any parsing failure
			// the stack trace is printed and the list and empty-state text are left as they were.
			items = new ItemParse().convertJson(new JSONArray(item.getItemsJson()));

			adapter = new AdapterGeneral(this, items);
			lv.setAdapter(adapter);

			if (items.size() == 0)
				no_items.setVisibility(View.VISIBLE);
			else
				no_items.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		WSChatObserver.sharedInstance(FolderDetail_SS.this).connectWithCallback(new WSChatContainer.WSChatContainerInterface() {

			@Override
			public void connectionWithCallback() {
				// The connection callback may arrive off the main thread, so the room join and
				// view work are posted to the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						UtilsSocket.joinRoom(item.getId(), FolderDetail_SS.this);
						if(item.isHas_chat()){
							añadirChat();
						}
						// Hands the list, its data, adapter and empty-state view to WSSocketList,
						// which is given everything it needs to change the list contents after
						// socket events.
						new WSSocketList().setParameters(FolderDetail_SS.this, item.getId(), lv, items, adapter, item, no_items);
							
					}
				});		
			}
		});

		// Banner loading and stats tracking once the screen is set up
		String className = FolderDetail_SS.class.getSimpleName();
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);
	}

	final void follow(){
		// Each call creates a new dialog and stores it in pd, replacing the one made in onCreate.
		pd = new ProgressDialog(FolderDetail_SS.this,R.style.TransparentProgressDialog);
		pd.show();
		// The custom layout is set after show() because ProgressDialog builds its own layout when
		// first shown, which would replace one set earlier.
		pd.setContentView(R.layout.custom_progressdialog);
		TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
		tv1.setText(FolderDetail_SS.this.getResources().getString(R.string.cargando));

		ApiClient.getClient(FolderDetail_SS.this).follow("me",item.getId(), new Callback<Response>() {

			@Override
			public void success(Response result, Response response) {
				pd.dismiss();
				item.setFollower(true);
			}

			// On failure the dialog closes but the checkbox keeps its new state and the item's
			// follower flag is unchanged.
			@Override
			public void failure(RetrofitError error) {
				pd.dismiss();
			}
		});
	}

	final void unfollow(){
		pd = new ProgressDialog(FolderDetail_SS.this,R.style.TransparentProgressDialog);
		pd.show();
		pd.setContentView(R.layout.custom_progressdialog);
		TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
		tv1.setText(FolderDetail_SS.this.getResources().getString(R.string.cargando));

		ApiClient.getClient(FolderDetail_SS.this).unfollow("me", item.getId(), new Callback<Response>() {

			@Override
			public void success(Response result, Response response) {
				pd.dismiss();
				item.setFollower(false);
			}

			@Override
			public void failure(RetrofitError error) {
				pd.dismiss();				
			}
		});
	}


	final void añadirChat(){
		boton_chat.setVisibility(View.VISIBLE);
		// Unlocks the drawer so it can be opened by gesture as well as by the chat button.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);

		Bundle bundleChat = new Bundle();
		bundleChat.putString("item_id", item.getId());

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		frag = new WSChatFragment();
		frag.setArguments(bundleChat);
		// commitAllowingStateLoss avoids an exception if this runs after the activity state was
		// saved; nothing is added once the activity is finishing.
		if (!isFinishing()) {
			ft.add(R.id.fragment_content, frag).commitAllowingStateLoss();
		}
	}
	
	@Override
    public void onDestroy(){
        super.onDestroy();
        
        // item is null when onCreate finished early for missing extras, so the room is left only
        // when there is one.
        if (item != null) {
            UtilsSocket.leftRoom(item.getId(), this);
        }
        new WSSocketList().closeSocket();
    }

	@Override
	protected void onPause() {
		super.onPause();
	}



	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		if(drawerClose){
			final int baseColor = getResources().getColor(R.color.barra);
			// Example with a 400 px header: scrollY 100 gives 1 - 300/400 = 0.25; any scrollY of
			// 400 or more gives 1, fully opaque.
			float alpha = 1 - (float) Math.max(0, mParallaxImageHeight - scrollY) / mParallaxImageHeight;			
			globalAlpha = alpha;
			mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
			// Moving the image down by half the scroll makes it scroll at half speed; integer
			// division, so 101 gives 50.
			ViewHelper.setTranslationY(img_portada, scrollY / 2);
		}
	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The parameter shadows the item field, so item here is the menu entry.
		final int id = item.getItemId();

		if (id == android.R.id.home) {
			loginBack();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and the home button both come here: an open chat drawer is closed first, otherwise the
	 * activity finishes with a custom exit animation.
	 */
	private void loginBack(){		
		if (frag != null) {
			if (frag.isShow())
				mDrawerLayout.closeDrawers();
			else{
				overridePendingTransition(R.anim.scale_arriba, R.anim.push_right_out);
				finish(); 
			}
		}else{
			overridePendingTransition(R.anim.scale_arriba, R.anim.push_right_out);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		loginBack();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Repeats the onCreate connection sequence whenever the shared observer reports no
		// connection, for example after returning to this screen.
		if (!WSChatObserver.chatConected) {
			WSChatObserver.sharedInstance(FolderDetail_SS.this).connectWithCallback(new WSChatContainer.WSChatContainerInterface() {
					
					@Override
					public void connectionWithCallback() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								UtilsSocket.joinRoom(item.getId(), FolderDetail_SS.this);
								if(item.isHas_chat()){
									añadirChat();
								}
								new WSSocketList().setParameters(FolderDetail_SS.this, item.getId(), lv, items, adapter, item, no_items);
								
									
							}
						});
					}
				
			});
		}
		
		// For a closed item, after a 300 ms delay, checks whether every Game entry has been played
		// and, if so, opens the final-score screen with the summed points.
		if (!notaFinMostrada && item.isClosed()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean retoAcabado = true;
					int puntosTotales = 0;
					// An unplayed Game entry (state 0) stops the scan with retoAcabado false;
					// items of other types are ignored, so a list without Game entries counts as
					// finished with 0 points.
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).getType().equals("Game")) {
							if (items.get(i).getEstado_usuario() == 0) {
								retoAcabado = false;
								break;
							}
							// Points count only when validated (validated == 1) for entries that
							// need validation, or when state is 1 otherwise. Example: a 10-point
							// entry in state 1 without validation plus a 5-point validated entry
							// give 15.
							if (items.get(i).isHas_validation()) {
								if (items.get(i).getValidated() == 1) {
									puntosTotales += items.get(i).getPoints();
								}
							}else if (items.get(i).getEstado_usuario() == 1){
								puntosTotales += items.get(i).getPoints();
							}
							retoAcabado = true;
						}
					}
					if (retoAcabado) {
						notaFinMostrada = true;
						Bundle data = new Bundle();
						// The total is written onto the shared item before it is passed to the
						// next screen.
						FolderDetail_SS.this.item.setPoints(puntosTotales);
						data.putSerializable("item", FolderDetail_SS.this.item);
						startActivity(new Intent(FolderDetail_SS.this, RedesSocialesFinalItems.class).putExtras(data));
					}
				}
			}, 300);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_shared_ss, menu);

		item_share = menu.findItem(R.id.menu_share_ss);
		item_twitter = menu.findItem(R.id.menu_twitter_ss);

		try {
			// A missing or non-JSON extra_data leaves hasTag unchanged, so the Twitter entry is
			// not made visible unless a hashtag was found before.
			JSONObject json = new JSONObject(item.getExtra_data());
			if (!json.isNull("hashtag")) {
				hasTag = json.getString("hashtag");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!hasTag.equals("")) {
			item_twitter.setVisible(true);

			item_twitter.getActionView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FolderDetail_SS.this, TwitterTimelineActivity.class);
						intent.putExtra("hashtag", hasTag);
						startActivity(intent);					
					}
				});		
		}

		item_share.getActionView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Builds a grid bottom sheet listing every app that accepts shared text,
					// pre-filled with the text from getText.
					FolderDetail_SS.this.getShareActions(
							new BottomSheet.Builder(FolderDetail_SS.this)
							.grid().title("Share To "), getText()
							).limit(R.integer.bs_initial_grid_row).build().show();
				}
			});
		return true;
	}

	/**
	 * Builds the share text from the item's extra data, falling back to built-in text and URL when
	 * a key is missing. share_text already ends with a space and another is added, so "Hi" and "u"
	 * give "Hi  u"; if extra_data is not valid JSON the result is a single space.
	 */
	private String getText(){
		String comentario="";
		String urlShare="";
		try{
			JSONObject json = new JSONObject(item.getExtra_data());
			if(!json.isNull("share_url")){
				urlShare = urlShare +json.getString("share_url");
			}else
				urlShare = "http://www.tvchannel.example/show/";
			if(!json.isNull("share_text")){
				comentario = json.getString("share_text")+" ";
			}else
				comentario = "Estou a interagir com A Quinta";
		}catch(JSONException e) {
			e.printStackTrace();
		}
		String texto_final = comentario+" "+ urlShare ;
		return texto_final;
	}

	private BottomSheet.Builder getShareActions(BottomSheet.Builder builder, String text) {
		PackageManager pm = this.getPackageManager();

		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		// Each resolved activity becomes a sheet entry whose id is its list index, which lets the
		// click listener map `which` straight back to the ResolveInfo.
		final List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);
		for (int i = 0; i < list.size(); i++)
			builder.sheet(i, list.get(i).loadIcon(pm), list.get(i).loadLabel(pm));

		builder.listener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ResolveInfo info = list.get(which);
					ActivityInfo activity = info.activityInfo;
					ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

					// The shared intent is cloned so each choice gets its own explicit target
					// without changing the template.
					Intent newIntent = (Intent) shareIntent.clone();
					newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					newIntent.setComponent(name);

					startActivity(newIntent);
				}
			});
		return builder;
	}

}
