/*
 * Shows one competitor's details from an item passed in the launching intent, and lets the user
 * mark or unmark it as a favourite. onCreate enters a chain of static advice methods: the stats
 * advice calls the banner advice, which runs the real setup in onCreateBody and then requests
 * banners; after that the stats advice sends a track with the class's simple name. Setup binds the
 * views, reads the serialized "item" extra, fills title, description, status and image, and
 * records the favourite state. The menu star reads that state, and each tap calls the API to add
 * or delete the favourite, recolouring the star and broadcasting a list refresh when the call
 * succeeds.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mibelia.TheFarm.Aspect.BannerAspectWithMethod;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Aspect.StatsGoogleTrackerAspect;
import com.mibelia.TheFarm.Customs.ActivityChat;
import com.mibelia.imagesdk.Transformation.GrayscaleTransformation;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;
import com.wnafee.vector.compat.VectorDrawable;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Models.ItemActor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class CompetitorDetails extends ActivityChat {
    /**
     * Static description of the onCreate execution. It is built once in the static initializer and
     * used to create a join point on each onCreate call.
     */
    private static JoinPoint.StaticPart onCreateStaticPart = null;
    @Bind(R.id.titulo) TextView titu;
    @Bind(R.id.desc) TextView descrip;
    @Bind(R.id.imagen) ImageMibelia image;
    @Bind(R.id.line) ImageMibelia line;
    @Bind(R.id.nomimated) TextView nominated;
    /**
     * Set from the intent during setup. The favourite calls send its id and update its favourite
     * flag, so it must be set before the star is tapped.
     */
    private ItemActor itemActor;
    private String titulo;
    private String nomina;
    private String desc;
    private ImageConfig imageConfig;
    /**
     * Whether the item is a favourite: taken from the item at setup and changed only after the
     * server confirms. The menu listener reads it to choose between add and delete.
     */
    private boolean stateFavorite = false;
    Context context;
    /**
     * noti and vector are both set in onCreateOptionsMenu, and cambiarBotonFav uses them, so the
     * star can only be recoloured after the menu exists.
     */
    MenuItem noti;
    VectorDrawable vector;
    private static View favorite;
    private GrayscaleTransformation trasformation;

    // onCreate runs through the stats aspect, which wraps the banner aspect, which wraps the body
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The join point holds this activity as both this and target, with the bundle as its one
        // argument. Its signature supplies the class name that both advice methods report.
        JoinPoint joinPoint = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
        onCreateStatsAdvice(this, savedInstanceState, StatsGoogleTrackerAspect.aspectOf(),
                (ProceedingJoinPoint) joinPoint, this);
    }

    /**
     * The banner layer and the body run first and the stats track is sent after them, so no track
     * is sent if setup throws. The null result is ignored by onCreate.
     */
    private static Object onCreateStatsAdvice(CompetitorDetails activity, Bundle savedInstanceState,
            StatsGoogleTrackerAspect aspectInstance, ProceedingJoinPoint joinPoint, Object object) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        // With the signature built in initStaticParts, this always resolves to
        // "CompetitorDetails".
        String className = methodSignature.getDeclaringType().getSimpleName();
        onCreateWithBanner(activity, savedInstanceState, joinPoint);
        new SendStatsGoogleAspect().sendTrack(className, object);
        return null;
    }

    private static void onCreateWithBanner(CompetitorDetails activity, Bundle savedInstanceState,
            JoinPoint joinPoint) {
        onCreateBannerAdvice(activity, savedInstanceState, BannerAspectWithMethod.aspectOf(),
                (ProceedingJoinPoint) joinPoint, activity);
    }

    /**
     * Setup runs before the two banner requests, so the content view is already in place when they
     * receive the activity.
     */
    private static Object onCreateBannerAdvice(CompetitorDetails activity, Bundle savedInstanceState,
            BannerAspectWithMethod aspectInstance, ProceedingJoinPoint joinPoint, Object object) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        activity.onCreateBody(savedInstanceState);
        new GetBannerAspect().dameBaner(className, object);
        new GetBannerAspectAds().dameBaner(className, object);
        return null;
    }

    private void onCreateBody(Bundle savedInstanceState) {
        // super.onCreate must come first, as Android requires. setContentView must come before
        // ButterKnife.bind, or the ids in actor_detail could not be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actor_detail);
        // Stretches the window to the full width and height of the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(getApplication().getResources().getDrawable(R.drawable.transparencia));
        getActionBar().setTitle(getResources().getString(R.string.detalle_actor));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(true);
        final Bundle bundle = getIntent().getExtras();
        // Binding happens before the bundle check, so the view fields are ready when filActor
        // writes to them.
        ButterKnife.bind(CompetitorDetails.this);
        if (bundle != null) {
            // Precondition: the extras must hold an ItemActor under "item", because filActor and
            // isFavorite use it at once.
            itemActor = (ItemActor) bundle.getSerializable("item");
            filActor(itemActor);
            stateFavorite = itemActor.isFavorite();
        } else {
            // Without extras there is nothing to show, so an error toast appears and the activity
            // closes.
            Toast.makeText(this, getResources().getString(R.string.error_info), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Copies the name and description into the text views and wraps the item's image value in an
     * ImageConfig. A null status becomes "" so that stateNominated can call equals and contains on
     * it safely.
     */
    private void filActor(ItemActor itemActor) {
        titulo = itemActor.getName();
        desc = itemActor.getDescription();
        titu.setText(titulo);
        descrip.setText(desc);
        imageConfig = new ImageConfig(itemActor.getImage());
        String estado = (itemActor.getStatus() == null ? "" : itemActor.getStatus());
        stateNominated(estado);
    }

    /**
     * Any non-empty status is shown upper-cased. A status containing "Nomead" gets a yellow badge
     * and line. A status containing "Expuls" gets red and a grayscale image. Any other status,
     * including an empty one, hides the badge. Example: "Nomeada" shows as "NOMEADA" on yellow.
     */
    private void stateNominated(String estado) {
        if (!estado.equals("")) nominated.setText(estado.toUpperCase());
        if(estado.contains("Nomead")) {
            nominated.setBackgroundColor(getResources().getColor(R.color.amarillo));
            line.setBackgroundColor(getResources().getColor(R.color.amarillo));
        }else {
            if(estado.contains("Expuls")) {
                imageConfig.setTransform(new GrayscaleTransformation());
                nominated.setBackgroundColor(getResources().getColor(R.color.rojo));
                line.setBackgroundColor(getResources().getColor(R.color.rojo));
            }else {
                nominated.setVisibility(View.GONE);
            }
        }
        // Runs after every branch, so the image loads once whichever status applied. It must stay
        // after the branches so that the grayscale transform set for an expelled competitor is
        // already on the config.
        image.set(imageConfig);
    }

    /**
     * Runs after setup has set stateFavorite, so the star starts in the colour of the stored
     * state. The listener returns false, so the click is not consumed there and
     * onOptionsItemSelected also receives it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // Assumes the star is the first item in menu_favorite.
        noti = menu.getItem(0);
        vector = VectorDrawable.getDrawable(getApplicationContext(), R.drawable.ic_star);
        cambiarBotonFav(stateFavorite);
        noti.setIcon(vector);
        noti.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The current state picks the call: a favourite is deleted, anything else is
                // added. The state itself changes only in the success callback.
                if (stateFavorite) {
                    delFavorite();
                } else {
                    addFavorite();
                }
                return false;
            }
        });
        MenuItemCompat.setActionView(noti, favorite);
        return true;
    }

    /**
     * Sends the item's id to the API's add call. If the reply is true, the star turns on, the
     * local state and the item's flag become true, and a broadcast tells the favourite lists to
     * reload. Any progress dialog passed back is dismissed either way.
     */
    private void addFavorite() {
        new API().addFavorite(CompetitorDetails.this, itemActor.getId(),
                new CallbackGenericJson() {
                    @Override
                    public void genericJson(JSONObject json, boolean reply, ProgressDialog pd) {
                        if (reply) {
                            Toast.makeText(getApplicationContext(),
                                    CompetitorDetails.this.getResources().getString(R.string.add_favorite)
                                    , Toast.LENGTH_SHORT).show();
                            cambiarBotonFav(true);
                            stateFavorite = true;
                            itemActor.setFavorite(true);
                            // Lists of favourites (Favoritos, Perfil) reload on this broadcast.
                            LocalBroadcastManager.getInstance(CompetitorDetails.this).sendBroadcast(new Intent("UPDATE_LIST_FAV_ALARM" + getResources().getString(R.string.app_name)));
                            if (pd != null) pd.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    CompetitorDetails.this.getResources().getString(R.string.no_addfavorite)
                                    , Toast.LENGTH_SHORT).show();
                            if (pd != null) pd.dismiss();
                        }
                    }
                });
    }

    /**
     * Mirrors addFavorite but uses the delete call. On success it sets everything to false and
     * sends the same broadcast action, so a listener needs only one filter for both changes.
     */
    private void delFavorite() {
        new API().deleteFavorite(CompetitorDetails.this, itemActor.getId(),
                new CallbackGenericJson() {
                    @Override
                    public void genericJson(JSONObject json, boolean reply, ProgressDialog pd) {
                        if (reply) {
                            Toast.makeText(getApplicationContext(),
                                    CompetitorDetails.this.getResources().getString(R.string.del_favorite)
                                    , Toast.LENGTH_SHORT).show();
                            cambiarBotonFav(false);
                            stateFavorite = false;
                            itemActor.setFavorite(false);
                            // The action name ends with the app_name string, so a receiver must
                            // register that same joined text to receive it.
                            LocalBroadcastManager.getInstance(CompetitorDetails.this).sendBroadcast(new Intent("UPDATE_LIST_FAV_ALARM" + getResources().getString(R.string.app_name)));
                            if (pd != null) pd.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    CompetitorDetails.this.getResources().getString(R.string.no_delfavorite)
                                    , Toast.LENGTH_SHORT).show();
                            if (pd != null) pd.dismiss();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The home arrow enabled during setup simply closes this screen.
        if (i == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Picks favorito_on or favorito_off and multiplies it into the star drawable. The icon is set
     * again so the menu item shows the tinted drawable.
     */
    private void cambiarBotonFav(boolean state) {
        int color;
        if (state) {
            color = getResources().getColor(R.color.favorito_on);
        } else {
            color = getResources().getColor(R.color.favorito_off);
        }
        vector.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        noti.setIcon(vector);
    }

    static {
        // Builds the static part when the class loads, before any onCreate call needs it.
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("CompetitorDetails.java", CompetitorDetails.class);
        // Describes onCreate as a method execution that takes one Bundle named savedInstanceState
        // and returns void. The advice methods read the declaring type from this signature.
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.mibelia.TheFarm.CompetitorDetails", "android.os.Bundle",
                "savedInstanceState", "", "void"), 87);
    }

}
