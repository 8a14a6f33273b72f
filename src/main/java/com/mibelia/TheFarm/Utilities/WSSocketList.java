/*
 * Keeps a folder's item list in step with socket events: new-item alerts, lock and unlock changes,
 * validation results, a kick, and the end of the challenge. setParameters must run before any
 * event arrives, because it fills the inherited list view, empty label, item list and adapter, and
 * it registers the instance with the WSChatObserver singleton. closeSocket undoes that
 * registration. Handlers that touch views or the adapter do that work through runOnUiThread. A
 * new-item event shows a dialog. Dismissing it, however that happens, puts the item at the top of
 * the list, scrolls to it and animates it, and the item is launched only if the user accepted.
 */
package com.mibelia.TheFarm.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Engine.ItemLauncher;
import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.RedesSocialesFinalItems;
import com.mibelia.imagesdk.Transformation.CropCircleTransformation;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGetItem;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemGame;
import mibelia.com.clonesdk.Models.ItemSecondScreen;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The lv, no_items, items and adapter fields are not declared here, so they are inherited;
 * setParameters is their only writer in this class.
 */
public class WSSocketList extends WSChatContainer {


    /**
     * The activity used for preferences, inflating dialogs, posting to its UI thread and starting
     * other screens.
     */
    private Activity context;
    /**
     * Compared with the "reto_id" of lock and unlock events, so events for any other folder are
     * ignored.
     */
    private String folder_id;
    /**
     * Holds at most one new-item dialog; a newer event replaces it.
     */
    private AlertDialog alertDialogPrueba;
    /**
     * Set by the accept button and consumed once by the scroll listener set up in
     * anadirItemSocket, which launches the item after its row is shown.
     */
    private boolean lanzarItem;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    /**
     * The parent item whose points close_ss overwrites with the computed total before passing it
     * to the results screen.
     */
    private ItemSecondScreen itemPadre;


    /**
     * Must be called before any socket event, since every handler dereferences the fields assigned
     * here; the list and adapter are shared with the caller, who sees the insertions and
     * replacements made below.
     */
    public void setParameters(Activity context, String folder_id,
                              ObservableListView lv, ArrayList<Item> items, AdapterGeneral adapter,
                              ItemSecondScreen itemPadre, TextView no_items) {

        this.lv = lv;
        this.no_items = no_items;
        this.itemPadre = itemPadre;
        this.items = items;
        this.adapter = adapter;
        this.context = context;
        this.folder_id = folder_id;
        // Mode 0 is Context.MODE_PRIVATE.
        settings = context.getSharedPreferences("preferences", 0);
        editor = settings.edit();
        // Registration comes last so that events delivered by the observer find every field
        // already set.
        WSChatObserver.sharedInstance(this.context).registerObserved(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Stores "baneado" = 1 with a synchronous commit; the screen itself stays open.
     */
    @Override
    public void kickUser(JSONObject msg) {
        editor.putInt("baneado", 1);
        editor.commit();
    }


    /**
     * Unregisters before finishing so the observer stops delivering events to an activity that is
     * going away.
     */
    public void closeSocket() {

        WSChatObserver.sharedInstance(context).unRegisterObserved(this);
        finish();
    }


    /**
     * Expects "alert" text plus an "item" object whose "itemType" names a model class, e.g. "Game"
     * gives mibelia.com.clonesdk.Models.ItemGame, and any type containing "Quiz" is mapped to
     * ItemGame too. A missing key, an unknown class or a model without a String constructor ends
     * in the catch, and no dialog appears.
     */
    @Override
    public void new_prueba(final JSONObject json) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String alert = json.getString("alert");
                    JSONObject jsonItem = json.getJSONObject("item");
                    String type = jsonItem.getString("itemType");
                    if (type.contains("Quiz"))
                        type = "Game";
                    Class cls = Class.forName("mibelia.com.clonesdk.Models.Item" + type);

                    Item item = (Item) cls.getDeclaredConstructor(String.class).newInstance(jsonItem.toString());
                    mostrarCartelNuevaPrueba(item, alert);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //mostrar cartel de nueva prueba
    private void mostrarCartelNuevaPrueba(final Item itemSocket, String alert) {

        // Dismissing the earlier dialog runs its dismiss listener, so the earlier item is still
        // added to the list before the new dialog replaces it.
        if (alertDialogPrueba != null && alertDialogPrueba.isShowing())
            alertDialogPrueba.dismiss();
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_alertdialog_nuevaprueba, (ViewGroup) context.findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alertDialogPrueba = builder.create();
        alertDialogPrueba.setCanceledOnTouchOutside(false);
        alertDialogPrueba.setView(layout, 0, 0, 0, 0);

        TextView texto = (TextView) layout.findViewById(R.id.texto);
        ImageMibelia foto = (ImageMibelia) layout.findViewById(R.id.foto);
        Button button = (Button) layout.findViewById(R.id.boton);
        Button button_can = (Button) layout.findViewById(R.id.boton_can);
        TextView titulo = (TextView) layout.findViewById(R.id.titulo);
        titulo.setText(alert);


        if (itemSocket.getImage() != null) {
            ImageConfig imageConfig = new ImageConfig(itemSocket.getImage());
            imageConfig.setTransform(new CropCircleTransformation());
            foto.set(imageConfig);
        }

        texto.setText(itemSocket.getName());

        // Accepting only records the wish to launch; the dismiss listener adds the item, and the
        // launch waits for the scroll listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogPrueba.dismiss();
                lanzarItem = true;
            }
        });

        // Cancelling still adds the item through the dismiss listener, but lanzarItem stays false,
        // so nothing is launched.
        button_can.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogPrueba.dismiss();
            }
        });
        // The dialog appears 700 ms later, and not at all if the activity is finishing by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!context.isFinishing())
                    alertDialogPrueba.show();
            }
        }, 700);
        // Auto-dismisses after 15000 ms; the Runnable is kept in r so the dismiss listener can
        // cancel it when the user closes the dialog first.
        final Runnable r;
        final Handler han = new Handler();
        han.postDelayed(r = new Runnable() {
            @Override
            public void run() {
                alertDialogPrueba.dismiss();
            }
        }, 15000);

        // Accept, cancel, timeout and replacement all end here, so the item is added in every case
        // and the pending timeout is removed.
        alertDialogPrueba.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                han.removeCallbacks(r);
                anadirItemSocket(itemSocket);
            }
        });

    }


    /**
     * Inserts the item at index 0 unless an item with the same id is already present, e.g. [A,B]
     * plus C gives [C,A,B], while [A,B] plus A stays as it is. On an empty list the loop never
     * runs, anado stays true, and the item is added.
     */
    private void anadirItemSocket(final Item itemSocket) {

        boolean anado = true;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(itemSocket.getId())) {
                anado = false;
                break;
            } else
                anado = true;
        }
        if (items.size() == 0) {
            items.add(0, itemSocket);
        } else if (anado)
            items.add(0, itemSocket);

        // Taken after insertion, so it is the new item's id when one was added, and otherwise
        // whatever item already heads the list.
        final String id_item = items.get(0).getId();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // lv.post runs after the list view's pending layout; the 200 ms delay then comes
                // before the adapter is told about the insertion.
                lv.post(new Runnable() {
                    @Override
                    public void run() {

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                adapter.notifyDataSetChanged();

                                no_items.setVisibility(View.GONE);

                                // Scrolling to the top makes the list call onScroll, which is
                                // where the row for id_item gets animated.
                                lv.setSelection(0);


                                // Each call replaces the previous scroll listener; primeraVez
                                // makes this listener animate and launch only on the first scroll
                                // that shows id_item at the top.
                                lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                                    public boolean primeraVez;

                                    @Override
                                    public void onScrollStateChanged(AbsListView absListView, int i) {

                                    }

                                    @Override
                                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                        if (firstVisibleItem < items.size() && TextUtils.equals(items.get(firstVisibleItem).getId(), id_item) && !primeraVez) {
                                            primeraVez = true;
                                            // Animates the visible child at index firstVisibleItem
                                            // + 1 if one exists; the launch check below runs even
                                            // when no child is found.
                                            View v = lv.getChildAt(firstVisibleItem + 1);
                                            Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_right_in_celda);
                                            anim.setDuration(600);
                                            if (v != null)
                                                v.startAnimation(anim);

                                            // The launch waits 600 ms, the same length as the row
                                            // animation, and clearing lanzarItem first keeps a
                                            // later scroll from launching again.
                                            if (lanzarItem) {
                                                lanzarItem = false;
                                                final Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        lanzarItemSocket(itemSocket);
                                                    }
                                                }, 600);
                                            }
                                        }
                                    }
                                });

                            }
                        }, 200);
                    }
                });
            }
        });
    }

    /**
     * Delegates the launch to ItemLauncher with the current activity.
     */
    private void lanzarItemSocket(Item itemSocket) {

        new ItemLauncher().launchItem(context, itemSocket);
    }


    /**
     * Reads "prueba_id" and "reto_id"; a missing key or an item of another model type lands in the
     * catch. When the folder matches, the adapter is refreshed even if no item changed.
     */
    @Override
    public void desbloqueo_prueba(final JSONObject json) {

        try {
            String item_id = json.getString("prueba_id");
            if (folder_id.equals(json.getString("reto_id"))) {
                for (int i = 0; i < items.size(); i++) {
                    // Every item here is cast to ItemGame; a different model throws, which the
                    // catch below turns into a skipped update. Only the first matching item in
                    // state 3, 0 or 2 (locked) is set to 0.
                    if ((items.get(i).getId().equals(item_id)) && (((ItemGame) items.get(i)).getEstado_usuario() == 3 || ((ItemGame) items.get(i)).getEstado_usuario() == 0 || ((ItemGame) items.get(i)).getEstado_usuario() == 2)) {
                        ((ItemGame) items.get(i)).setEstado_usuario(0);
                        break;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors desbloqueo_prueba with the same keys and folder check, but sets the state to 2 only
     * from states 3 or 0.
     */
    @Override
    public void bloqueo_prueba(final JSONObject json) {

        try {
            String item_id = json.getString("prueba_id");
            if (folder_id.equals(json.getString("reto_id"))) {
                for (int i = 0; i < items.size(); i++) {
                    // Only the first match in state 3 or 0 is set to 2, locked, which
                    // desbloqueo_prueba undoes.
                    if ((items.get(i).getId().equals(item_id)) && (((ItemGame) items.get(i)).getEstado_usuario() == 3 || ((ItemGame) items.get(i)).getEstado_usuario() == 0)) {
                        ((ItemGame) items.get(i)).setEstado_usuario(2);
                        break;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Decides whether every "Game" item in the list is done and, if so, opens
     * RedesSocialesFinalItems with the parent item and its total points. The message contents are
     * not read.
     */
    @Override
    public void close_ss(JSONObject json) {

        if (!context.isFinishing()) {
            runOnUiThread(new Runnable() {
                // These are fields of the Runnable, so each event starts from true and 0.
                boolean retoAcabado = true;
                int puntosTotales = 0;

                @Override
                public void run() {

                    // Any Game item in state 0 means the challenge is not over, and the scan
                    // stops. Otherwise an item with validation counts only if validated == 1, and
                    // one without counts only in state 1. For example, X in state 1 worth 10 plus
                    // Y validated worth 5 gives 15. With no Game items at all, the challenge
                    // counts as finished with 0 points.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getType().equals("Game")) {// si hay alguna por acabar el reto no ha terminado
                            if (items.get(i).getEstado_usuario() == 0) {
                                retoAcabado = false;
                                break;
                            } else if (items.get(i).isHas_validation()) {
                                if(items.get(i).getValidated() == 1)
                                    puntosTotales += items.get(i).getPoints();
                            } else if (items.get(i).getEstado_usuario() == 1)
                                puntosTotales += items.get(i).getPoints();
                            retoAcabado = true;
                        }
                    }

                    if (retoAcabado) {
                        Bundle bundle = new Bundle();
                        itemPadre.setPoints(puntosTotales);
                        bundle.putSerializable("item", itemPadre);
                        context.startActivity(new Intent(context, RedesSocialesFinalItems.class).putExtras(bundle));
                    }
                }
            });
        }
    }

    /**
     * Room status messages are ignored here.
     */
    @Override
    public void join_room_status(JSONObject msg) {
    }

    /**
     * Shows a validation notice with an optional image. Closing it, by the button or after 15 s,
     * re-fetches the item named by "item_id" and swaps it into the list.
     */
    @Override
    public void item_validation(final JSONObject json){
        runOnUiThread(new Runnable() {
            // Both default to empty. "img" is read before "item_id", so a message without "img"
            // also leaves item_id empty, and the image area is hidden.
            public String image = "";
            public String item_id = "";
            @Override
            public void run() {
                LayoutInflater inflater = context.getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_alertdialog_informacion, (ViewGroup) context.findViewById(R.id.layout_root));

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final AlertDialog alertDialog_info_extra = builder.create();
                alertDialog_info_extra.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The fetch starts on every dismissal. A null item is ignored, and only
                        // the first list entry with the same id is replaced before the adapter is
                        // refreshed.
                        new API().getItemStatus(context, item_id, new CallbackGetItem() {
                            @Override
                            public void getItem(Item item, boolean error, ProgressDialog pd) {
                                if (item != null) {
                                    for(int i = 0; i<items.size();i++) {
                                        if(items.get(i).getId().equals(item.getId())) {
                                            items.set(i,item);
                                            adapter.notifyDataSetChanged();
                                            return;
                                        }
                                    }

                                }
                            }
                        });
                    }
                });
                alertDialog_info_extra.setView(layout, 0, 0, 0, 0);

                TextView titulo = (TextView) layout.findViewById(R.id.titulo);
                titulo.setText(context.getResources().getString(R.string.validacion_realizada));
                TextView texto = (TextView) layout.findViewById(R.id.texto);
                texto.setText(context.getResources().getString(R.string.comprueba_validacion));
                ImageMibelia foto = (ImageMibelia) layout.findViewById(R.id.foto);
                RelativeLayout rl_foto = (RelativeLayout) layout.findViewById(R.id.rl_foto);
                Button button = (Button) layout.findViewById(R.id.boton);


                try {
                    image = json.getString("img");
                    item_id = json.getString("item_id");
                } catch (Exception e){

                }
                // An empty image string hides the whole photo container instead of loading an
                // image.
                if(!image.equals(""))
                    foto.set(new ImageConfig(image));
                else
                    rl_foto.setVisibility(View.GONE);
                button.setText(context.getResources().getString(R.string.continuar));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog_info_extra.dismiss();
                    }
                });
                alertDialog_info_extra.show();
                //cerrar cartel despues de 15s
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The timer runs whether or not the button already closed the dialog, so
                        // it checks isShowing first.
                        if (alertDialog_info_extra.isShowing())
                            alertDialog_info_extra.dismiss();
                    }
                }, 15000);

            }
        });



    }

}
