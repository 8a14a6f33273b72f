/*
 * Main screen: a navigation drawer whose list selections swap fragments into one content
 * container, and which sends users with no stored login to the login screen. onCreate reads the
 * "preferences" store. When the user is logged in, it sets the API token header, connects the chat
 * socket, starts push registration if Play Services is available, then builds the drawer and shows
 * a first section, honouring notification extras on the launching intent. positionReal records the
 * shown section and decides what Back does. Notification counts reach an action-bar badge through
 * a count request in onCreateOptionsMenu and the NotificationsInterface callbacks, and a broadcast
 * with a session-close action finishes the activity.
 */
package com.mibelia.TheFarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mibelia.TheFarm.Adapters.NavigationListAdapter;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Conections.GetNotifications;
import com.mibelia.TheFarm.Customs.ActivityChatABS;
import com.mibelia.TheFarm.Engine.ItemLauncher;
import com.mibelia.TheFarm.Gcm.RegistrationIntentService;
import com.mibelia.TheFarm.Interfaces.NotificationsInterface;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.TheFarm.Utilities.WSChatObserver;
import com.mibelia.imagesdk.Transformation.CropCircleTransformation;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Api.ApiClient;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemFolder;
import mibelia.com.clonesdk.Models.ItemSecondScreen;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Principal extends ActivityChatABS implements NotificationsInterface {
    /**
     * Static, so it outlives this instance: set once the launching intent's notification extras
     * have been handled, after which later creations in the same process skip relaunching that
     * item.
     */
    public static boolean cheked;
    /**
     * Assigned in crearSlideMenu; onNavigationItemSelected closes it on every call, so no section
     * may be selected before the drawer is built.
     */
    public static DrawerLayout mDrawerLayout;
    public static ImageMibelia img_menu;

    /**
     * Created in crearSlideMenu, which runs only on the logged-in path; onPostCreate,
     * onConfigurationChanged and onOptionsItemSelected all call it.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private Drawable[] logos;

    private static SharedPreferences settings;
    private SharedPreferences.Editor editor;
    /**
     * Index of the section on screen, as passed to onNavigationItemSelected; only 0 (home) changes
     * Back behaviour.
     */
    private int positionReal;
    //0=home
    public static Principal principalActivity;
    /**
     * Raised just before the chat socket is disconnected when the user confirms leaving.
     */
    public static boolean salgoApp = false;

    int numNoti = 0;
    /**
     * Re-inflated each time the options menu is created, so it always refers to the badge in the
     * current action bar.
     */
    private static View viewNoti;
    /**
     * Holds the news count from the latest notificationsRecieve call.
     */
    public static int texto_noti;

    private String id_Branded = "560a461cfd81353c35cc6656";
    /**
     * id_Games and id_Animals are passed as the "id" argument to ExtraGames for sections 4 and 2.
     */
    private String id_Games = "560a4696fd81353c35cc665b";
    private String id_Animals ="560a4717fd81353c35cc6660";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_slide_principal);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        settings = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        editor = settings.edit();

        // The first time forzar_log is unset, login is forced to false, so a login flag already
        // stored is discarded and the user goes through the login screen once.
        if (!settings.getBoolean("forzar_log", false)) {
            editor.putBoolean("login", false);
            editor.putBoolean("forzar_log", true);
            editor.commit();
        }


        // Without a login, toLoginActivity hides and finishes this activity, and the drawer,
        // receiver and chat connection are never set up.
        if (!settings.getBoolean("login", false)) {
            toLoginActivity();
        }
        else {
            // The token header is set before any request made later in creation or by the chosen
            // fragment.
            ApiClient.changeHeader(Principal.this, settings.getString("token", ""));

            WSChatObserver.sharedInstance(this).connect();

            // checkPlayServices can show a recovery dialog or finish the activity; the
            // registration service starts only when it reports success.
            if (checkPlayServices()) {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
            principalActivity = this;
            sigueCreando();
        }

        // Banners and stats tracking for this screen
        String className = Principal.class.getSimpleName();
        // These run on both branches, including when the activity is already finishing toward
        // login.
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    @Override
    public void onResume() {
        // Each resume fetches notifications again and rebuilds the menu, which also fires a new
        // badge count request.
        super.onResume();
        getNotis();
        invalidateOptionsMenu();
    }

    void finalizarApp() {
        finish();
    }

    private void sigueCreando() {
        crearSlideMenu();
        getActionBar().setIcon(getResources().getDrawable(R.drawable.transparencia));

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);


        // Extras on the intent mark a launch from a notification. Home is shown first, then the
        // item is launched on top of it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            //SI VIENE DENTRO DE UNA NOTIFICACION
            onNavigationItemSelected(0);

            if (!cheked) {
                // A missing "type" key reads as 0 and takes the second-screen branch. Type 1 with
                // a non-empty folder_id switches to the games section (4) before opening the
                // folder. Any other type launches nothing, but cheked is still set.
                int type = bundle.getInt("type");
                String folder_id = bundle.getString("folder_id");

                if (type == 0) {
                    ItemSecondScreen item_ss = new ItemSecondScreen();
                    item_ss.setId(folder_id);
                    item_ss.setType("SecondScreen");
                    new ItemLauncher().launchItem(this, item_ss);

                } else if (type == 1) {
                    if (!folder_id.equals("")) {
                        onNavigationItemSelected(4);
                        ItemFolder item_folder = new ItemFolder();
                        item_folder.setId(folder_id);
                        item_folder.setType("Folder");
                        new ItemLauncher().launchItem(this, item_folder);
                    }
                }
                cheked = true;
            }
        } else {
            onNavigationItemSelected(0);
        }

        // The receiver is registered only here, on the logged-in path, which is why onDestroy
        // guards its unregister call. The action carries the app name, so a broadcast matches only
        // when it ends with this app's name.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CERRAR_SESION_" + getResources().getString(R.string.app_name));
        registerReceiver(reciever, filter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's open or closed state after any restore.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void getNotis() {
        // Passes this activity, which implements NotificationsInterface, to GetNotifications.
        new GetNotifications(this);
        // Pushes and chat messages call this to refresh the unread count shown in the menu badge.
        invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {

        // Both display flags are reset to false on every destroy, whatever path created the
        // activity.
        editor.putBoolean("mostrandoCartel", false);
        editor.putBoolean("mostrando_Cartelon_Socket", false);
        editor.commit();

        try {
            // The exception is swallowed because, on the login path, the receiver was never
            // registered.
            unregisterReceiver(reciever);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private final BroadcastReceiver reciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Cuando reibe este Broadcast, se cierra definitivamente la aplicacion
            if (intent.getAction().equals("CERRAR_SESION_" + getResources().getString(R.string.app_name)))
                finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Back from any section other than home returns to home. From home, it asks for
        // confirmation in a dialog that cannot be dismissed by touching outside it.
        if (positionReal != 0) {
            onNavigationItemSelected(0);
        } else {

            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder builder = new AlertDialog.Builder(this);


            builder.setTitle(getResources().getString(R.string.atencion)).setCancelable(false).setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The chat socket is dropped only when the app is in the foreground and a
                    // chat is connected. salgoApp is raised before the disconnect call.
                    if (!Utils.isAppInBackground(getApplicationContext())) {
                        // Disconnecting requires both conditions; a backgrounded app or an idle
                        // chat just finishes.
                        if (WSChatObserver.chatConected) {
                            salgoApp = true;
                            WSChatObserver.sharedInstance(Principal.this).disconnect();
                        }
                    }
                    finish();
                }
            }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.cancel();
                }
            });
            builder.setMessage(getResources().getString(R.string.seguro_salir));

            builder.create().show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_notificaciones:
                startActivity(new Intent(this, CentroNotificaciones.class));
                overridePendingTransition(R.anim.entra_sube, R.anim.scale_abajo);
                break;

            default:
                // The drawer toggle gets first chance, so the home icon opens or closes the
                // drawer; anything it does not handle falls to the superclass.
                return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_principal, menu);

        // The badge is a custom action view. Its text and colours are filled in later by the
        // asynchronous count callback, after this method has already returned true.
        viewNoti = LayoutInflater.from(this).inflate(R.layout.menu_badget_notificacion, null);
        final TextView tx1 = (TextView) viewNoti.findViewById(R.id.txt_noti);

        new API().getCountNotification(this, new CallbackGenericJson() {
            @Override
            public void genericJson(JSONObject result, boolean ok, ProgressDialog pd) {
                if (ok) {
                    try {
                        numNoti = result.getInt("count");
                        tx1.setText("" + numNoti);
                        // A count of 3 gives white text on the orange border. A count of 0 or less
                        // gives theme-coloured text on the plain border. When the request fails,
                        // the badge keeps its layout defaults.
                        if (numNoti > 0) {
                            tx1.setBackgroundResource(R.drawable.border_naranja);
                            tx1.setTextColor(getResources().getColor(R.color.White));
                        } else {
                            tx1.setTextColor(getResources().getColor(R.color.theme_primary));
                            tx1.setBackgroundResource(R.drawable.border_notificacion);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The progress dialog is dismissed whether or not the request succeeded.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
        viewNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Principal.this, CentroNotificaciones.class));
                overridePendingTransition(R.anim.entra_sube, R.anim.scale_abajo);
            }
        });
        // Assumes the notifications entry is the first item in menu_principal.
        MenuItem noti = menu.getItem(0);
        MenuItemCompat.setActionView(noti, viewNoti);
        return true;
    }

    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only on SUCCESS. A user-recoverable error shows the resolution dialog and keeps
     * the activity open; any other error finishes it. Both failure paths return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    private void crearSlideMenu() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ListView navList = (ListView) findViewById(R.id.left_drawer);
        LayoutInflater inflater = (LayoutInflater) principalActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.header_sliding_principal, null, true);
        // The header is added before setAdapter, which older ListView versions require. It
        // occupies list position 0, and selectItem compensates for that.
        navList.addHeaderView(v);
        NavigationListAdapter adapter = new NavigationListAdapter(principalActivity, logos, getResources().getStringArray(R.array.locations), positionReal);

        navList.setAdapter(adapter);

        RelativeLayout rl_cabecera = (RelativeLayout) v.findViewById(R.id.rl);

        rl_cabecera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawers();
                // Tapping the header opens the profile section (12), which has no row of its own
                // in the list.
                onNavigationItemSelected(12);
            }
        });

        img_menu = (ImageMibelia) v.findViewById(R.id.photoProfile);

        TextView txt = (TextView) v.findViewById(R.id.nombre);

        ImageConfig imageConfig = new ImageConfig("");
        imageConfig.setPlaceHolder(R.drawable.tapface);
        imageConfig.setTransform(new CropCircleTransformation());

        // With no stored "urlimg", only the placeholder is shown, cropped to a circle like a
        // loaded photo.
        if (!settings.getString("urlimg", "").equals(""))
            imageConfig.setUrl(settings.getString("urlimg", ""));

        img_menu.set(imageConfig);

        txt.setText(settings.getString("userName", ""));

        // The two strings serve as the toggle's open and close descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.premiado, R.string.juegos);

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        navList.setAdapter(adapter);
        navList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
    }

    private void selectItem(int position) {

        // Removes the header offset: list row 3 becomes pos 2 (the animals ExtraGames). Row 2
        // becomes pos 1, which launches the second screen instead of a fragment. A pos of -1
        // matches no branch in onNavigationItemSelected, so only the drawer closes.
        final int pos = position - 1;
        if (pos == 1) {
            launchSS();
            mDrawerLayout.closeDrawers();

        } else {
            onNavigationItemSelected(pos);
        }
    }

    private void launchSS() {

        new API().getDatosSS(this, "https://api.example/api/v1.0/item/Type/SecondScreen", new CallbackGetItems() {

            @Override
            public void getItems(ArrayList<Item> arrayItems, boolean result, final ProgressDialog pd) {

                if (result) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    if (arrayItems.size() > 1) {
                        new ItemLauncher().launchItem(Principal.this, arrayItems.get(0));
                    } else {
                        new ItemLauncher().launchItem(Principal.this, arrayItems.get(0));
                    }
                } else {


                    new API().getString(Principal.this, false, "noss", new CallbackGenericJson() {

                        @Override
                        public void genericJson(JSONObject jobj, boolean result, ProgressDialog progressDialog) {

                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            try {

                                startActivity(new Intent(Principal.this, NoSecondScreen.class).putExtra("mensaje", jobj.getString("value")));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


                }
            }
        });

    }

    /**
     * Skips super, so no view or fragment state is written to outState. After recreation, onCreate
     * rebuilds from scratch and selects a section again.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

    }

    /**
     * Swaps fragments in the main content view
     */
    public boolean onNavigationItemSelected(int itemPosition) {

        // Every handled position sets the title, records positionReal, gives a fresh fragment a
        // "pos" argument and replaces fragment_content. Positions 2 and 4 share ExtraGames but
        // differ in "section" and "id". Other values, such as 1, 9 to 11 or negatives, change
        // nothing apart from closing the drawer.
        Bundle bundlePrinc = new Bundle();
        bundlePrinc.putInt("pos", itemPosition);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (itemPosition == 0) {
            getActionBar().setTitle(getResources().getString(R.string.app_name));
            positionReal = 0;
            Home frag = new Home();
            frag.setArguments(bundlePrinc);
            ft.replace(R.id.fragment_content, frag)

                    .commit();

        } else if (itemPosition == 2) {

            getActionBar().setTitle(getResources().getString(R.string.animal_publico));
            positionReal =2;

            ExtraGames frag2= new ExtraGames();

            bundlePrinc.putString("section", "Que_mando");
            bundlePrinc.putString("id", id_Animals);

            frag2.setArguments(bundlePrinc);
            ft.replace(R.id.fragment_content, frag2)

                    .commit();

        } else if (itemPosition == 3) {

            getActionBar().setTitle(getResources().getString(R.string.videos));
            positionReal = 3;
            Videos frag3 = new Videos();

            frag3.setArguments(bundlePrinc);
            ft.replace(R.id.fragment_content, frag3)

                    .commit();

        } else if (itemPosition == 4) {
            getActionBar().setTitle(getResources().getString(R.string.games));
            positionReal = 4;
            ExtraGames frag5 = new ExtraGames();

            bundlePrinc.putString("section", "Jogos");
            bundlePrinc.putString("id", id_Games);

            frag5.setArguments(bundlePrinc);
            ft.replace(R.id.fragment_content, frag5)

                    .commit();

        } else if (itemPosition == 5) {
            getActionBar().setTitle(getResources().getString(R.string.photos));
            positionReal = 5;
            Photos frag6 = new Photos();
            frag6.setArguments(bundlePrinc);

            ft.replace(R.id.fragment_content, frag6)

                    .commit();

        } else if (itemPosition == 6) {
            getActionBar().setTitle(getResources().getString(R.string.concursantes));
            positionReal = 6;
            Competitor frag7 = new Competitor();

            frag7.setArguments(bundlePrinc);

            ft.replace(R.id.fragment_content, frag7)

                    .commit();

        }  else if (itemPosition == 7) {
            getActionBar().setTitle(getResources().getString(R.string.animals));
            positionReal = 7;
            Animais frag7 = new Animais();

            frag7.setArguments(bundlePrinc);

            ft.replace(R.id.fragment_content, frag7)

                    .commit();

        } else if (itemPosition == 8) {
            getActionBar().setTitle(getResources().getString(R.string.opciones));
            positionReal = 8;
            Opciones frag7 = new Opciones();

            frag7.setArguments(bundlePrinc);

            ft.replace(R.id.fragment_content, frag7)

                    .commit();

        } else if (itemPosition == 12) {
            getActionBar().setTitle(getResources().getString(R.string.perfil));
            positionReal = 12;
            Perfil frag7 = new Perfil();

            frag7.setArguments(bundlePrinc);

            ft.replace(R.id.fragment_content, frag7)

                    .commit();

        }

        // Runs for every value and requires mDrawerLayout, so crearSlideMenu must already have
        // run. The method returns true in every case.
        mDrawerLayout.closeDrawers();
        return true;
    }


    private void toLoginActivity() {
        // The window is hidden so this screen never flashes before Login appears. finish() removes
        // it so that Back from Login does not return here.
        setVisible(false);

        Intent intent = new Intent(this, Login.class).putExtra("restaurar", false);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    // Implementacion NotificationsInterface

    @Override
    public void notificationsRecieve(int news, int chat, int puntos, int dias, String fecha_inicio, int baneado, int programa_ter) {

        // Runs once GetNotifications answers. The news count is kept statically, the ban flag is
        // persisted, and the menu is rebuilt so the badge requests a fresh count.
        texto_noti = news;


        editor.putInt("baneado", baneado);
        editor.commit();

        invalidateOptionsMenu();

        // The daily-bonus dialog appears only when puntos is non-zero. With puntos 50 and dias 7,
        // the text states 7 days, 7 entries and 50 points, with the app label taken from the
        // application info.
        if (puntos != 0) {

            // Get the layout inflater
            LayoutInflater inflater = getLayoutInflater();

            // Inflate and set the layout for the dialog
            View layout = inflater.inflate(R.layout.custom_alertdialog_bonodiario, (ViewGroup) findViewById(R.id.layout_root));

            TextView resultado = (TextView) layout.findViewById(R.id.resultado);

            resultado.setText("\u00a1" + puntos + getResources().getString(R.string.return_point));

            TextView bono = (TextView) layout.findViewById(R.id.bono);

            bono.setText("En los \u00faltimos " + dias + " d\u00edas has entrando " + dias + " veces en "
                    + getApplicationContext().getString(getApplicationInfo().labelRes)
                    + ", as\u00ed que te regalamos \u00a1" + puntos + " puntos!");

            final Dialog alertDialog = new Dialog(Principal.this);

            alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAlertDialogPruebaFin;

            // The no-title feature is requested before setContentView, as Android requires. The
            // transparent background lets the custom layout's own shape show.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            alertDialog.setContentView(layout);

            // The callback can arrive after the activity began finishing, and a dialog is shown
            // only while it is not.
            if (!isFinishing())
                alertDialog.show();
        }

    }

    /**
     * Errors are ignored, so the badge and stored values stay as the last successful call left
     * them.
     */
    @Override
    public void notificationsError(String error) {

    }
}
