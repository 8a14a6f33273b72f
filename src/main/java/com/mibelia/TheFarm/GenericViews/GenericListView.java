/*
 * Shows a list of Item objects through AdapterGeneral, with the navigation drawer locked shut and
 * pull-to-refresh turned off. The items list is shared by the adapter, the click listener and a
 * local broadcast receiver. A tap passes the chosen item, after turning a photo item into a
 * gallery, to ItemLauncher. The receiver is registered in onCreate and unregistered in onDestroy;
 * while registered, it swaps in an updated game item with the same id and redraws the list. The
 * static getActionBarView finds the toolbar or the action bar container of any activity.
 */
package com.mibelia.TheFarm.GenericViews;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Engine.ItemLauncher;
import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.Utilities.Utils;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemGame;
import mibelia.com.clonesdk.Models.ItemMultimedia;

import java.util.ArrayList;

public class GenericListView extends Activity {
/* Referencias UI */
    public static DrawerLayout mDrawerLayout;
    /**
     * Static, so each new instance's onCreate overwrites the reference held for the whole class.
     */
    public static FloatingActionButton boton_chat;
    public SwipeRefreshLayout swipeLayout;
    public ObservableListView lv;
    public TextView no_items;
    /* Adapters */
    public ArrayList<Item> items = new ArrayList<Item>();
    /**
     * Wraps the same items list, so changes to items only show once notifyDataSetChanged is
     * called.
     */
    public AdapterGeneral adapter;
    /**
     * Listens for the "ACTUALIZO_ITEM_" action plus the app name, which senders must use. It reads
     * the extra "item" as an ItemGame. Without extras or that extra, nothing changes.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            ItemGame item = null;
            if (data != null) {
                item = (ItemGame) data.getSerializable("item");
            }
            if (item != null) {
                // The loop stops at the first entry whose id matches, so if two entries share an
                // id only the first is replaced. With no match the list is left as it was.
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    if (items.get(i).getId().equals(item.getId())) {
                        items.set(i, item);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_generic);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(getResources().getDrawable(R.drawable.transparencia));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(true);

        no_items = (TextView) findViewById(R.id.no_items);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // LOCKED_CLOSED keeps the drawer shut, so a swipe from the edge cannot open it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        boton_chat = (FloatingActionButton) findViewById(R.id.boton_chat);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Disabling the layout means a pull-down gesture starts no refresh.
        swipeLayout.setEnabled(false);

        lv = (ObservableListView) findViewById(R.id.lista);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position >= 0) {
                    Item item = (Item) parent.getAdapter().getItem(position);
                    if (item != null) {
                        // A photo item is replaced by a gallery built from the full items list and
                        // the tapped position. Tapping position 3, for example, passes items and 3
                        // to Utils, so the launcher opens the gallery rather than a single photo.
                        if (item instanceof ItemMultimedia && item.getSubtype().equals("Photos")) {
                            item = Utils.convertMultimediaPhotoToGallery((ItemMultimedia) item, items, position);
                        }
                        new ItemLauncher().launchItem(GenericListView.this, item);
                    }
                }
            }
        });
        adapter = new AdapterGeneral(this, items);

        // Registramos el Receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("ACTUALIZO_ITEM_" + getResources().getString(R.string.app_name)));

        // Banners first, then the analytics track for this screen
        String className = GenericListView.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every return to the screen, so changes made to items while paused become
        // visible.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // The receiver is removed before super.onDestroy so no update reaches an activity that is
        // being torn down.
        super.onDestroy();
    }

    /**
     * A holder of IToolbarHolder returns its own toolbar. Otherwise the decor view is searched for
     * the "action_bar_container" id. That id is looked up in the app's package for an
     * ActionBarActivity, and in the "android" package for a plain Activity.
     */
    public static View getActionBarView(Activity activity) {
        View v = null;
        if (activity instanceof IToolbarHolder) {
            v = ((IToolbarHolder) activity).getToolbar();
        } else {
            Window window = activity.getWindow();
            v = window.getDecorView();
            String packageName;
            if (activity instanceof ActionBarActivity) {
                packageName = activity.getPackageName();
            } else {
                packageName = "android";
            }
            int resId = activity.getResources().getIdentifier("action_bar_container", "id", packageName);
            v = v.findViewById(resId);
        }

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b_return = false;
        switch (item.getItemId()) {
            // The home/up button closes this screen and returns true to mark the event as handled.
            case android.R.id.home:
                this.finish();
                b_return = true;
                break;
            // Llamamos al método de la clase padre para manejar el resto de situaciones
            default:
                b_return = super.onOptionsItemSelected(item);
                break;
        }
        return b_return;
    }

    /**
     * Lets an activity hand its own Toolbar to getActionBarView instead of having it searched for
     * in the window.
     */
    public interface IToolbarHolder {
        public Toolbar getToolbar();
    }
}
