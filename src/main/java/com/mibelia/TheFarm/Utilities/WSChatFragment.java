/*
 * Shows one room's chat in a drawer list, sends typed messages over the websocket client, and
 * reacts to room events through the inherited handlers. onAttach registers this fragment with
 * WSChatObserver and takes its client. onCreateView reads the room id from the arguments and
 * builds the views. onDetach undoes the registration. Handlers that touch views post their work
 * with runOnUiThread, so they work whatever thread calls them. Incoming messages go into mensajes,
 * and the adapter is rebuilt. The mueveScroll flag, kept by the scroll listener, decides whether a
 * refresh restores the reader's position and shows the jump-down label.
 */
package com.mibelia.TheFarm.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.TheFarm.Adapters.ChatAdapterRetodetail;
import com.mibelia.TheFarm.GenericViews.GenericListView;
import com.mibelia.TheFarm.Objects.MensajeChat;
import com.mibelia.TheFarm.R;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WSChatFragment extends WSChatContainerFragment {

    // Indica si se está usando el scroll
    private boolean mueveScroll;
    // Cliente del websocket compartido por el observador
    private WebSocketClient client;
    /**
     * Room id taken from the "item_id" argument and sent as "room" in every outgoing message; it
     * stays null when no arguments were set.
     */
    private String item_id;
    /**
     * Host activity, assigned in onCreateView; used for preferences, toasts, the keyboard service
     * and runOnUiThread.
     */
    private Activity fa;
    private ListView mRightDrawerView;
    private ChatAdapterRetodetail adapter_chat;
    private SharedPreferences settings;
    /**
     * Only grows here: each incoming message is appended and never removed, and every refresh
     * builds a new adapter over this same list.
     */
    private final ArrayList<MensajeChat> mensajes = new ArrayList<>();
    private TextView noContenido;

    /**
     * Banner views for the admin message; msg_admin fills them or hides generalAdm.
     */
    private TextView nombreAdm;
    private TextView fechaAdm;
    private TextView mensajeAdm;
    private ImageMibelia imagenAdm;
    private RelativeLayout generalAdm;

    /**
     * Label shown when a refresh keeps the reader above the bottom; tapping it jumps to the last
     * row.
     */
    private TextView txt_abajo;
    private View chat;


    /**
     * Sets no arguments, so item_id stays null unless the caller adds a Bundle with "item_id"
     * through setArguments.
     */
    public static WSChatFragment newInstance() {
        WSChatFragment fragment = new WSChatFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fa = super.getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            item_id = bundle.getString("item_id");
        }
        settings = fa.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        chat = LayoutInflater.from(fa).inflate(R.layout.chat_lista, null);

        createChat();

        return chat;
    }

    /**
     * Depends on mRightDrawerView, which exists only after onCreateView has run createChat.
     * isShown is true only when the list and all its ancestors are visible.
     */
    public boolean isShow() {
        return mRightDrawerView.isShown();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any exception from the observer is ignored, so client can remain null; sendMsgChat then
        // drops messages.
        try {
            WSChatObserver.sharedInstance(fa).registerObservedFragment(this);
            client = WSChatObserver.sharedInstance(fa).getClient();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        WSChatObserver.sharedInstance(fa).unRegisterObservedFragment(this);
    }

    private void createChat() {
        nombreAdm = (TextView) chat.findViewById(R.id.name);
        fechaAdm = (TextView) chat.findViewById(R.id.fecha);
        mensajeAdm = (TextView) chat.findViewById(R.id.mensaje);
        imagenAdm = (ImageMibelia) chat.findViewById(R.id.imagen);
        generalAdm = (RelativeLayout) chat.findViewById(R.id.listfriends);
        txt_abajo = (TextView) chat.findViewById(R.id.txt_abajo);

        txt_abajo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 12 rows this selects row 11. Setting mueveScroll marks the reader as at the
                // bottom, so the next refresh does not restore an older position.
                mRightDrawerView.setSelection(adapter_chat.getCount() - 1);
                mueveScroll = true;
            }
        });

        mRightDrawerView = (ListView) chat.findViewById(R.id.right_drawer);
        // In normal transcript mode the list follows new items only when the last item is already
        // visible. Stacking from the bottom keeps a short list against the lower edge.
        mRightDrawerView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mRightDrawerView.setStackFromBottom(true);

        mRightDrawerView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With first visible 5, 7 visible and 12 total, 5 + 7 = 12, so the reader is at
                // the bottom and the label is hidden. With first visible 3, the sum is 10, so
                // mueveScroll becomes false.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mueveScroll = true;
                    txt_abajo.setVisibility(View.GONE);
                } else {
                    mueveScroll = false;
                }

            }
        });

        noContenido = (TextView) chat.findViewById(R.id.noContenido);

        final EditText edit = (EditText) chat.findViewById(R.id.chat_text);

        // BOTÓN RAPIDO DEL TECLADO
        edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is on the "enter" key
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String msg = edit.getText().toString().trim();
                    // Input that is empty after trim is ignored and left in the field.
                    if (!msg.equals("")) {
                        sendMsgChat(msg);
                        edit.setText("");
                    }
                    return true;
                }
                return false;
            }

        });

        //Button enviar
        Button enviar = (Button) chat.findViewById(R.id.chat_send);

        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String msg = edit.getText().toString().trim();
                if (!msg.equals("")) {
                    sendMsgChat(msg);
                    edit.setText("");

                    /* took care of hide keyboard*/
                    InputMethodManager imm = (InputMethodManager) fa.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // Only the button path hides the soft keyboard; the Enter path leaves it open.
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void open_room(final JSONObject json) {

        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GenericListView.boton_chat != null) {
                    GenericListView.boton_chat.setVisibility(View.VISIBLE);
                }

                GenericListView.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });
    }

    @Override
    public void close_room(JSONObject json) {
        // Hides the chat button, closes any open drawer, and locks the drawer closed before
        // telling the user that chat is unavailable.
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GenericListView.boton_chat != null) {
                    GenericListView.boton_chat.setVisibility(View.GONE);
                }

                GenericListView.mDrawerLayout.closeDrawers();
                GenericListView.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                Toast.makeText(fa, getResources().getString(R.string.no_chat), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void join_room_status(JSONObject obj) {
        try {
            // Only status "ROOM_CLOSED" has an effect; other statuses are ignored, and a missing
            // "status" key is only logged.
            if(obj.getString("status").equals("ROOM_CLOSED")){
                close_room(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //***** FUNCIONES *****//

    @SuppressWarnings("deprecation")

    void sendMsgChat(String mensaje) {
        // Sending is allowed only while the "baneado" preference is 0; an absent key counts as 0,
        // and any other value shows the banned toast.
        if (settings.getInt("baneado", 0) == 0) {

            JSONObject msgJSON = new JSONObject();

            // This local reads the same "preferences" file as the field and shadows it.
            SharedPreferences settings = fa.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            int timezone = settings.getInt("timezone", 0);

            try {
                // Outgoing frame fields: func "msg_room_send", the trimmed text, the room id, the
                // stored autoID (or "Unknown user"), and the timezone (default 0).
                msgJSON.put("func", "msg_room_send");
                msgJSON.put("texto", mensaje);
                msgJSON.put("room", item_id);
                msgJSON.put("user_id", settings.getString("autoID", "Unknown user"));
                msgJSON.put("tz", timezone);
            } catch (Exception ignored) {
            }

            // With no client the message is discarded without any notice to the user.
            if (client != null)
                client.send(msgJSON.toString());

        } else {
            Toast.makeText(fa, getResources().getString(R.string.baneado), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void msg_admin(final JSONObject json) {

        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing key throws, and the exception is swallowed. Because the banner is
                    // made visible before the fields are set, a failure can leave it visible with
                    // only part of its content.
                    if (json.getBoolean("quitar_msg_admin")) {
                        generalAdm.setVisibility(View.GONE);
                    } else {
                        generalAdm.setVisibility(View.VISIBLE);

                        // An empty "img" keeps whatever image the banner already shows.
                        if (!json.getString("img").equals("")) {
                            imagenAdm.set(new ImageConfig(json.getString("img")));
                        }
                        nombreAdm.setText(json.getString("username"));
                        mensajeAdm.setText(json.getString("texto"));

                        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

                        // The timestamp is read as milliseconds since the epoch and formatted as
                        // HH:mm in the device locale and time zone; for example, 3600000 becomes
                        // "01:00" in UTC. A value of 0 clears the date.
                        if (json.getDouble("timestamp") != 0) {
                            String s = sdf.format(new Date((long) json.getDouble("timestamp")));
                            fechaAdm.setText(s);
                        } else {
                            fechaAdm.setText("");
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void msg_room_get(JSONObject obj) {
        try {
            // The payload is parsed on the calling thread before anything is posted. A missing key
            // throws JSONException, and the message is then neither added nor shown.
            final MensajeChat msg = new MensajeChat(obj.getString("user_id"));
            msg.setFrase(obj.getString("texto"));
            msg.setFecha(obj.getDouble("timestamp"));
            msg.setNombrePersona(obj.getString("username"));
            msg.setImg(obj.getString("img"));

            fa.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The scroll position is captured before the add, so the refresh can put the
                    // reader back where they were.
                    int index = mRightDrawerView.getFirstVisiblePosition();
                    View v = mRightDrawerView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();

                    mensajes.add(msg);

                    // A message was just added, so size is at least 1 and this branch always hides
                    // the placeholder.
                    if (mensajes.size() > 0) {
                        noContenido.setVisibility(View.GONE);
                    } else {
                        noContenido.setVisibility(View.VISIBLE);
                    }

                    // This locks on mensajes, while refreshAdapter itself is synchronized on the
                    // fragment.
                    synchronized (mensajes) {
                        refreshAdapter(mensajes, index, top);
                    }
                }
            });

            // A second refresh is posted 100 ms later, through a Handler on the calling thread's
            // looper, using the position read at this point.
            final int index = mRightDrawerView.getFirstVisiblePosition();
            View v = mRightDrawerView.getChildAt(0);
            final int top = (v == null) ? 0 : v.getTop();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    refreshAdapter(mensajes, index, top);
                }
            }, 100);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new adapter over the shared list. When the reader is not at the bottom,
     * the saved row index and pixel offset are restored and the jump label is shown; otherwise the
     * list stays at the bottom. The synchronized lock covers only posting the runnable, not its
     * execution.
     */
    synchronized void refreshAdapter(final ArrayList<MensajeChat> mensajes, final int index, final int top) {
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter_chat = new ChatAdapterRetodetail(fa, mensajes);

                mRightDrawerView.setAdapter(adapter_chat);

                if (!mueveScroll) {
                    mRightDrawerView.setSelectionFromTop(index, top);
                    txt_abajo.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
