/*
 * Wraps each remote endpoint of ApiClient in a method that usually opens a loading dialog, starts
 * an asynchronous Retrofit request and hands the outcome to one of three callback interfaces. Each
 * response body is read as text and parsed into a JSONObject by generateJsonToResponse. List
 * endpoints then turn an "items" array into Item objects through ItemParse or by reflection,
 * folder endpoints use ItemParseFolder, and the rest pass the JSON through unchanged. Most
 * callback calls carry a success flag and the ProgressDialog made for that request, so dismissing
 * it is up to the receiver. The dialog, a retry counter and the last rewritten URL are instance
 * fields shared by every call on one API object.
 */
package mibelia.com.clonesdk.Api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import mibelia.com.clonesdk.Engine.ItemParse;
import mibelia.com.clonesdk.Engine.ItemParseFolder;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Interfaces.CallbackGetItem;
import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

/**
 * Each method gets the REST client from ApiClient.getClient(context) at call time and keeps
 * nothing from it. What an instance does keep is the three fields below, which every call reads or
 * overwrites, so overlapping calls on one instance share them.
 */
public class API {

    /**
     * Overwritten on each call. Each request's callback keeps its own copy, taken when the request
     * is made, so overlapping requests each get the dialog of their own call.
     */
    private ProgressDialog pd;
    /**
     * Retry count used only by uploadPhotoReto. It starts at 0, only that method's failure path
     * increments it, and nothing in this class resets it, so it limits retries across all uploads
     * made through this instance rather than per upload.
     */
    private int contador;
    /**
     * Path derived from the caller's URL by the methods that take one. Each of them sets it and
     * passes it to the client straight away, so after the call it only holds the most recent
     * request's path.
     */
    private String urlFinal;

    /**
     * Reads the whole body line by line and parses the text as one JSON object. It throws if the
     * response has no body, if reading fails, or if the text is not a JSON object, for example an
     * empty body or a top-level array such as [1,2]. Every caller relies on that exception to
     * reach its catch branch and report false.
     */
    public static JSONObject generateJsonToResponse(Response response) throws Exception {
        TypedInput body = response.getBody();
        BufferedReader reader = new BufferedReader(new InputStreamReader(body.in()));
        StringBuilder out = new StringBuilder();
        // Lines are rejoined with the platform separator. JSON treats line breaks between tokens
        // as whitespace, so the choice of separator does not change the parsed result.
        String newLine = System.getProperty("line.separator");
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        return new JSONObject(out.toString());
    }

    /**
     * Turns an error response into JSON without throwing. A null response, as Retrofit gives for a
     * network failure with no HTTP reply, and a body that is not a JSON object both yield an empty
     * JSONObject, whose toString is {}.
     */
    private static JSONObject generateError(Response error) {
        JSONObject jsonerror = new JSONObject();
        if (error != null) {
            try {
                jsonerror = generateJsonToResponse(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonerror;
    }

    /**
     * Loads a random child of the folder with this id and reports it as a single Item built by
     * ItemParseFolder. The flag is true only on a parsed success.
     */
    public void getChildFolder(Context contex, String folder_id, final CallbackGetItem
            callbackGetItems) {
        // Dialog setup used by most methods: build it with the transparent style, show it, swap in
        // the custom layout and set the loading text from the cargando resource. Exceptions from
        // show() are swallowed, so the layout is still set and the request is still sent when the
        // dialog cannot be displayed.
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        try {
            pd.show();
        } catch (Exception e) {

        }
        pd.setContentView(R.layout.custom_progressdialog);
        // The TextView comes from custom_progressdialog. If the dialog holds no view with that id,
        // findViewById returns null and setText throws before any request is made.
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));
        // The folder id goes to the client as given. No URL rewriting happens here, unlike the
        // methods that take a full URL.
        ApiClient.getClient(contex).getChildFolder(folder_id, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;

            @Override
            public void success(Response result, Response response) {
                try {
                    // Reading, parsing or conversion errors all go to the catch, which reports
                    // (null, false).
                    JSONObject json = generateJsonToResponse(response);
                    Item item = new ItemParseFolder().convertJson(json);
                    // The flag reports whether ItemParseFolder produced an item, so a null result
                    // gives false without passing through the catch.
                    callbackGetItems.getItem(item, item != null, pd);
                } catch (Exception e) {
                    // This is also reached if getItem itself throws after a normal call. In that
                    // case the callback runs a second time, with (null, false).
                    callbackGetItems.getItem(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                try {
                    Item item = new Item();
                    // The Item carries the error text in its name. An error body {"error":"x"}
                    // becomes that JSON string, and a failure with no response or an unreadable
                    // body becomes {}.
                    item.setName(generateError(retrofitError.getResponse()).toString());
                    callbackGetItems.getItem(item, false, pd);
                } catch (Exception e) {
                    // generateError does not throw, so only exceptions from the Item setters or
                    // the callback land here, and the callback is not called again.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as getChildFolder, but loads the folder itself from a full URL, and failure reports a
     * null Item instead of an error-carrying one.
     */
    public void getFolder(Context contex, String url, final CallbackGetItem
            callbackGetItems) {
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        try {
            pd.show();
        } catch (Exception e) {

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));
        urlFinal=url.replace("https://", "/");
        ApiClient.getClient(contex).getItems(urlFinal, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;

            @Override
            public void success(Response result, Response response) {
                try {
                    // A body that is not a JSON object throws here and reports (null, false), the
                    // same as an HTTP failure.
                    JSONObject json = generateJsonToResponse(response);

                    Item item = new ItemParseFolder().convertJson(json);
                    callbackGetItems.getItem(item, item != null, pd);
                } catch (Exception e) {
                    callbackGetItems.getItem(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGetItems.getItem(null, false, pd);
            }
        });
    }

    /**
     * Parses the response the same way as getFolder, but sends an id to the status endpoint and
     * never calls show(). The dialog handed to the callback was therefore never displayed.
     */
    public void getItemStatus(Context contex, String folder_id, final CallbackGetItem
            callbackGetItems) {
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));
        // The id is sent as given. A success whose body ItemParseFolder cannot turn into an item
        // reports false with a null item.
        ApiClient.getClient(contex).getItemStatus(folder_id, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    Item item = new ItemParseFolder().convertJson(json);
                    callbackGetItems.getItem(item, item != null, pd);
                } catch (Exception e) {
                    callbackGetItems.getItem(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGetItems.getItem(null, false, pd);
            }
        });
    }
    /**
     * Fetches a list from a full URL and converts the top-level "items" array with ItemParse. The
     * callback gets true only with a non-empty list. An empty array, a missing "items" key, a
     * parse error or a request failure all give false, each with an empty list rather than null.
     */
    public void getDatos(Context contex, String url, final CallbackGetItems
            callbackGetItems) {
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));
        urlFinal=url.replace("https://", "/");
        ApiClient.getClient(contex).getItems(urlFinal, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            // Starts as an empty list so every failure path has a non-null list to pass. It is
            // replaced only when ItemParse returns.
            private ArrayList<Item> arrayItems = new ArrayList<Item>();

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    // getJSONArray throws when "items" is absent or is not an array, which sends
                    // control to the catch with the empty list.
                    JSONArray jsonItems = json.getJSONArray("items");
                    arrayItems = new ItemParse().convertJson(jsonItems);
                    // An empty array still reaches the callback with its empty list; only the
                    // false flag marks it. If ItemParse returned null, size() would throw and the
                    // catch would pass that null on.
                    if(arrayItems.size()>0) {
                        callbackGetItems.getItems(arrayItems, true, pd);
                    }else{
                        callbackGetItems.getItems(arrayItems, false, pd);
                    }
                } catch (Exception e) {
                    // arrayItems is still the initial empty list unless the exception came after
                    // conversion, for example from the callback itself. In that case the parsed
                    // list is passed a second time, now with false.
                    callbackGetItems.getItems(arrayItems, false, pd);
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGetItems.getItems(arrayItems, false, pd);
            }
        });
    }
    /**
     * Same as getDatos, except the array sits one level down, at result.items, as in
     * {"result":{"items":[...]}}. A response with "items" at the top level throws on the missing
     * "result" and reports false with an empty list.
     */
    public void getDatosSS(Context contex, String url, final CallbackGetItems
            callbackGetItems) {
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));
        urlFinal=url.replace("https://", "/");
        ApiClient.getClient(contex).getItems(urlFinal, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            private ArrayList<Item> arrayItems = new ArrayList<Item>();

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    // getJSONObject throws if "result" is missing or is not an object, so both
                    // nesting levels must be present.
                    JSONObject resultJson = json.getJSONObject("result");
                    JSONArray jsonItems = resultJson.getJSONArray("items");
                    arrayItems = new ItemParse().convertJson(jsonItems);
                    if(arrayItems.size()>0) {
                        callbackGetItems.getItems(arrayItems, true, pd);
                    }else{
                        callbackGetItems.getItems(arrayItems, false, pd);
                    }
                } catch (Exception e) {
                    callbackGetItems.getItems(arrayItems, false, pd);
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGetItems.getItems(arrayItems, false, pd);
            }
        });
    }

    /**
     * Fetches the "me" entries from marketPlaceMine. The dialog gets its layout and text, but
     * show() is never called, so the callback receives a dialog that was never displayed.
     */
    public void getMyMarketPlace(Context contex, final CallbackGetItems callbackGetItems){
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));
        ApiClient.getClient(contex).marketPlaceMine("me",new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            private ArrayList<Item> arrayItems = new ArrayList<Item>();

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    JSONArray jsonItems = json.getJSONArray("items");
                    JSONArray newJsonItems= new JSONArray();
                    // Each entry holds the listed object under "good". The loop lifts that object
                    // out and copies the entry's code and _id onto it as code and id_compra. For
                    // {"_id":"p1","code":"C9","good":{...}}, the parsed object is the good plus
                    // code "C9" and id_compra "p1". The good object is changed in place.
                    for(int i=0;i<jsonItems.length();i++){
                        JSONObject js=(JSONObject)jsonItems.get(i);
                        // A missing "good", or one that is not an object, throws here. A missing
                        // code or _id throws on the next two lines. Either way one bad entry fails
                        // the whole list.
                        JSONObject jo = (JSONObject)js.get("good");
                        jo.put("code",js.get("code"));
                        jo.put("id_compra",js.get("_id"));
                        newJsonItems.put(jo);
                    }
                    // Conversion runs only after every entry has been rebuilt, so ItemParse sees
                    // the flattened objects, never the wrappers.
                    arrayItems = new ItemParse().convertJson(newJsonItems);
                    if(arrayItems.size()>0) {
                        callbackGetItems.getItems(arrayItems, true, pd);
                    }else{
                        callbackGetItems.getItems(arrayItems, false, pd);
                    }
                } catch (Exception e) {
                    callbackGetItems.getItems(arrayItems, false, pd);
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGetItems.getItems(arrayItems, false, pd);
            }
        });

    }
    /**
     * page and limit are forwarded unchanged, with no range check here, so their meaning and valid
     * range are whatever the actividadReciente endpoint defines. The items are parsed and flagged
     * as in getDatos.
     */
    public void getActividadReciente(Context context, int page, int limit, final CallbackGetItems
            callbackGetItems) {
        pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(context.getResources().getString(R.string.cargando));

        ApiClient.getClient(context).actividadReciente("me", page, limit,
                new Callback<Response>() {
                    private ProgressDialog pd = API.this.pd;
                    private ArrayList<Item> arrayItems = new ArrayList<Item>();

                    @Override
                    public void success(Response result, Response response) {
                        try {
                            JSONObject json = generateJsonToResponse(response);
                            JSONArray array = json.getJSONArray("items");

                            // Parsing and flagging match getDatos: true only for a non-empty list,
                            // otherwise false with whatever list is current.
                            arrayItems = new ItemParse().convertJson(array);
                            if(arrayItems.size()>0) {
                                callbackGetItems.getItems(arrayItems, true, pd);
                            }else{
                                callbackGetItems.getItems(arrayItems, false, pd);
                            }
                        } catch (Exception e) {
                            callbackGetItems.getItems(arrayItems, false, pd);
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        callbackGetItems.getItems(arrayItems, false, pd);
                    }
                });
    }
    /**
     * Fetches the full marketplace list, which takes no user argument, and parses it like
     * getDatos.
     */
    public void getMarketPlace(Context contex, final CallbackGetItems callbackGetItems){
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));
        ApiClient.getClient(contex).marketPlace(new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            private ArrayList<Item> arrayItems = new ArrayList<Item>();

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    JSONArray jsonItems = json.getJSONArray("items");
                    arrayItems = new ItemParse().convertJson(jsonItems);
                    if(arrayItems.size()>0) {
                        callbackGetItems.getItems(arrayItems, true, pd);
                    }else{
                        callbackGetItems.getItems(arrayItems, false, pd);
                    }
                } catch (Exception e) {
                    callbackGetItems.getItems(arrayItems, false, pd);
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGetItems.getItems(arrayItems, false, pd);
            }
        });

    }

    /**
     * The Context must be an Activity: the cast throws ClassCastException for any other Context. A
     * finishing Activity turns the call into a no-op that never invokes the callback. The dialog
     * is created but never given content or shown; the callback just receives it.
     */
    public void getString(final Context contex, boolean isGroup, String key, final CallbackGenericJson callbackGenericJson) {
        if (!((Activity) contex).isFinishing()) {
            pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
            String path;
            // isGroup picks the path segment: true requests "stringGroup" and false requests
            // "string", with key sent alongside.
            if (isGroup)
                path = "stringGroup";
            else
                path = "string";
            ApiClient.getClient(contex).getStrings(path, key, new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                @Override
                public void success(Response result, Response response) {
                    try {
                        JSONObject json = generateJsonToResponse(response);
                        // The JSON reaches the caller as is. Success here only means the body
                        // parsed as a JSON object.
                        callbackGenericJson.genericJson(json, true, pd);
                    } catch (Exception e) {
                        callbackGenericJson.genericJson(null, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // On failure the callback gets the error body as JSON, or an empty object,
                    // never null.
                    callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
                }
            });
        }
    }

    /**
     * Same Activity guard and unshown, content-less dialog as getString. banner_tag goes to
     * getBanner unchanged.
     */
    public void getBanners(final Context contex, String banner_tag, final CallbackGenericJson callbackGenericJson) {
        if (!((Activity) contex).isFinishing()) {
            pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
            ApiClient.getClient(contex).getBanner(banner_tag, new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                @Override
                public void success(Response result, Response response) {
                    try {
                        JSONObject json = generateJsonToResponse(response);
                        callbackGenericJson.genericJson(json, true, pd);
                    } catch (Exception e) {
                        callbackGenericJson.genericJson(null, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        // generateError does not throw, so this catch only sees exceptions raised
                        // by the callback.
                        callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * No dialog is created. Both callbacks read the shared field API.this.pd when the response
     * arrives, so they pass whatever dialog another call on this instance left there, or null if
     * there has been none.
     */
    public void registerC2DM(final Context contex, String user_id, String deviceToken, final CallbackGenericJson callbackGenericJson) {
        // The platform string "android" is fixed. Only user_id and deviceToken vary.
        ApiClient.getClient(contex).registerC2DM(user_id, "android", deviceToken, new Callback<Response>() {

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
            }
        });
    }

    /**
     * item_id goes to buyGood as is. As in all the JSON-returning methods, a success whose body is
     * not a JSON object reports null with false, while an HTTP failure reports the error body or
     * {} with false.
     */
    public void buyGood(Context contex, String item_id, final CallbackGenericJson callbackGenericJson) {
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));

        ApiClient.getClient(contex).buyGood(item_id, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
            }
        });
    }

    /**
     * Sends the fixed user marker "me" together with item_id, as the other per-user endpoints here
     * do.
     */
    public void deleteGood(Context contex, String item_id, final CallbackGenericJson callbackGenericJson) {
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));

        ApiClient.getClient(contex).deleteGood("me",item_id, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
            }
        });
    }


    /**
     * Fetches the badges for "me" and parses them from the top-level "items" array, with the same
     * flag rules as getDatos.
     */
    public void getBadges(final Context contex, final CallbackGetItems callbackGetItems) {
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));

        ApiClient.getClient(contex).badges("me", new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            private ArrayList<Item> arrayItems = new ArrayList<Item>();

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    JSONArray jsonItems = json.getJSONArray("items");
                    arrayItems = new ItemParse().convertJson(jsonItems);
                    if (arrayItems.size() > 0) {
                        callbackGetItems.getItems(arrayItems, true, pd);
                    } else {
                        callbackGetItems.getItems(arrayItems, false, pd);
                    }
                } catch (Exception e) {
                    callbackGetItems.getItems(arrayItems, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGetItems.getItems(arrayItems, false, pd);
            }
        });
    }

    /**
     * Fetches the profile JSON for user_id and returns it whole; the caller reads the fields it
     * needs.
     */
    public void getPerfil(Context contex, String user_id, final CallbackGenericJson callbackGenericJson) {
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));

        ApiClient.getClient(contex).perfil(user_id, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
            }
        });
    }

    /**
     * Calls the client's readNotification with user_id and id_notificacion and passes the
     * resulting JSON back.
     */
    public void activeNotifications(Context contex, String user_id, String id_notificacion, final CallbackGenericJson callbackGenericJson) {
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));

        ApiClient.getClient(contex).readNotification(user_id, id_notificacion, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
            }
        });
    }

    /**
     * Fetches every notification of user_id in one request and parses the "items" array.
     * getNotificationPage is the paged form for "me".
     */
    public void getNotifications(Context contex, String user_id, final CallbackGetItems callbackGetItems) {
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(contex.getResources().getString(R.string.cargando));

        ApiClient.getClient(contex).notifications(user_id, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            private ArrayList<Item> arrayItems = new ArrayList<Item>();

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    JSONArray jsonItems = json.getJSONArray("items");
                    arrayItems = new ItemParse().convertJson(jsonItems);
                    if (arrayItems.size() > 0) {
                        callbackGetItems.getItems(arrayItems, true, pd);
                    } else {
                        callbackGetItems.getItems(arrayItems, false, pd);
                    }
                } catch (Exception e) {
                    callbackGetItems.getItems(arrayItems, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGetItems.getItems(arrayItems, false, pd);
            }
        });
    }

    /**
     * Rewrites the URL like getFolder, then returns the detail JSON unparsed, leaving any Item
     * conversion to the caller.
     */
    public void getItemDetail(Context context, String url, final CallbackGenericJson callbackGenericJson) {
        pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(context.getResources().getString(R.string.cargando));
        urlFinal=url.replace("https://", "/");
        ApiClient.getClient(context).getItemDetail(urlFinal, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);

                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
            }
        });
    }

    /**
     * params is passed to ApiInterface.play unchanged. Any encoding is the caller's responsibility.
     */
    public void play(Context context, String itemId, String params, final CallbackGenericJson callbackGenericJson) {

        pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(context.getResources().getString(R.string.cargando));

        // itemId and params are the only request inputs. The response JSON comes back whole, or
        // the error body on failure.
        ApiClient.getClient(context).play(itemId, params, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            @Override
            public void success(Response result, Response response) {

                try {
                    JSONObject json = generateJsonToResponse(response);
                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
            }
        });
    }

    /**
     * Every field, including gender as an int, goes to the client unvalidated. Empty or malformed
     * values are left to the server, whose error body then arrives through failure as JSON.
     */
    public void register(Context context, String username, String password, String email, String birth, String lang, int gender, final CallbackGenericJson callbackGenericJson) {

        pd = new ProgressDialog(context, R.style.TransparentProgressDialog);

        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(context.getResources().getString(R.string.cargando));

        // The dialog copy taken below is the one this registration's callback dismisses, even if
        // another call replaces API.pd meanwhile.
        ApiClient.getClient(context).register(username, password, email, birth, lang, gender, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            @Override
            public void success(Response result, Response response) {

                try {
                    JSONObject json = generateJsonToResponse(response);
                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
            }
        });
    }

    /**
     * username and password are sent as given. An HTTP error comes back through failure with the
     * server's error body as JSON, or {} when there is none.
     */
    public void login(Context context, String username, String password, final CallbackGenericJson callbackGenericJson) {

        pd = new ProgressDialog(context, R.style.TransparentProgressDialog);

        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(context.getResources().getString(R.string.cargando));


        ApiClient.getClient(context).login(username, password, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            @Override
            public void success(Response result, Response response) {

                try {
                    JSONObject json = generateJsonToResponse(result);
                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
            }
        });
    }

    /**
     * Sends the same fields as register plus fb_id. Unlike register, the dialog is never shown
     * before it is handed to the callback.
     */
    public void facebookConnect(Context context, String username, String password, String email, String birth, String fb_id, String lang, int gender, final CallbackGenericJson callbackGenericJson) {

        pd = new ProgressDialog(context, R.style.TransparentProgressDialog);

        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(context.getResources().getString(R.string.cargando));


        ApiClient.getClient(context).facebookConnect(username, password, email, birth, fb_id, lang, gender, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            @Override
            public void success(Response result, Response response) {

                try {
                    JSONObject json = generateJsonToResponse(response);
                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
            }
        });
    }

    /**
     * Saves the bitmap as a JPEG file under external storage, then uploads that file. The same
     * file name is reused on every call, so each upload overwrites the previous image, and two
     * uploads running at once share one file.
     */
    public void uploadPhotoProfile(Context context, Bitmap bitmap, final CallbackGenericJson callbackGenericJson) {
        pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
        try {
            pd.show();
        }catch (Exception e){

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(context.getResources().getString(R.string.cargando));

        // Creates the folder under external storage when it is missing. The result of mkdirs is
        // not checked, so a folder that cannot be made surfaces as an IOException when the file is
        // opened.
        File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "/Aquinta/image/");
        if (!imageFileFolder.exists()) {
            imageFileFolder.mkdirs();
        }
        FileOutputStream out = null;
        File imageFileName = new File(imageFileFolder, "photoProfile.jpg");
        try {
            out = new FileOutputStream(imageFileName);
            // 100 is the top of the 0–100 quality range, keeping the most detail at the largest
            // file size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            // On a write failure the callback gets (null, false) with the dialog still showing,
            // and no request is made. The finally block still closes the stream before the method
            // returns.
            callbackGenericJson.genericJson(null, false, pd);
            return;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("Failed", "Failed to close output stream", e);
            }
        }

        // Wraps the saved file with its MIME type. The file is read when the request body is
        // written, so it has to stay in place until then.
        TypedFile image = new TypedFile("image/jpeg", imageFileName);

        ApiClient.getClient(context).uploadImageProfile(image, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(result);
                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Reports the error body as JSON, or {} when there was no HTTP response.
                callbackGenericJson.genericJson(generateError(error.getResponse()), false, pd);
            }
        });
    }

    /**
     * Uploads the given file to the path "reto_subirvideo/" plus id_Item; for id "42" that is
     * reto_subirvideo/42. Here show() is not wrapped in try, so an exception from it stops the
     * method before any request is made.
     */
    public void uploadVideoReto(Context context, File file, String id_Item, final CallbackGenericJson callbackGenericJson) {
        if (!((Activity) context).isFinishing()) {
            pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
            pd.show();
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText(context.getResources().getString(R.string.cargando));

            // The part is declared as video/mp4 whatever the file actually contains.
            TypedFile video = new TypedFile("video/mp4", file);

            MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
            multipartTypedOutput.addPart("file", video);

            // The TypedFile itself is the upload body, and the path suffix is built from id_Item
            // with no encoding, so any slash in the id becomes an extra path segment.
            ApiClient.getClient(context).uploadVideo(video, "reto_subirvideo/"+id_Item, new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                @Override
                public void success(Response result, Response response) {
                    try {
                        JSONObject json = generateJsonToResponse(result);
                        callbackGenericJson.genericJson(json, true, pd);
                    } catch (Exception e) {
                        callbackGenericJson.genericJson(null, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    callbackGenericJson.genericJson(generateError(error.getResponse()), false, pd);
                }
            });
        }
    }

    /**
     * Writes the bitmap to a fixed reto.jpg under external storage and uploads it to
     * "reto_subirfoto/" plus id_Item. The arguments are final because the failure path calls this
     * method again with them, which rewrites the file and opens a new dialog for the retry.
     */
    public void uploadPhotoReto(final Context context, final Bitmap bitmap, final String id_Item, final CallbackGenericJson
            callbackGenericJson) {
        if (!((Activity) context).isFinishing()) {
            pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
            pd.show();
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText(context.getResources().getString(R.string.cargando));

            File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "/Aquinta/image/");
            if (!imageFileFolder.exists()) {
                imageFileFolder.mkdirs();
            }
            FileOutputStream out = null;
            File imageFileName = new File(imageFileFolder, "reto.jpg");
            try {
                out = new FileOutputStream(imageFileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } catch (IOException e) {
                // A write failure reports (null, false) with no upload and no retry; the retry
                // logic only covers failed requests.
                callbackGenericJson.genericJson(null, false, pd);
                return;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e("Failed", "Failed to close output stream", e);
                }
            }

            TypedFile image = new TypedFile("image/jpeg", imageFileName);

            // Same path pattern as uploadVideoReto. The file sent is the reto.jpg written just
            // above.
            ApiClient.getClient(context).uploadFoto(image, "reto_subirfoto/"+id_Item, new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                @Override
                public void success(Response result, Response response) {
                    try {
                        JSONObject json = generateJsonToResponse(result);
                        callbackGenericJson.genericJson(json, true, pd);
                    } catch (Exception e) {
                        callbackGenericJson.genericJson(null, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Retry the upload up to three times, half a second apart
                    // A Handler created with no arguments posts to the looper of the thread
                    // running this failure callback. That thread must have a looper.
                    final Handler handler = new Handler();
                    // The 500 ms wait runs on that looper, so the retry and the final report both
                    // happen after this failure callback has returned.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Dismisses this attempt's dialog before a retry opens its own.
                                // Errors from dismissing, for example when its window is already
                                // gone, are ignored.
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception e) {

                            } finally {
                                // Clears only this callback's own copy of the dialog. As a result,
                                // the final error report below passes null as the dialog, and its
                                // receiver must accept that.
                                pd = null;
                            }

                            // contador is shared by the whole instance. Starting from 0, the first
                            // three failures retry, raising it to 1, 2 and 3, and the fourth
                            // reports the error: four attempts in all. Because it is never reset,
                            // later calls on the same instance get fewer retries or none.
                            if (contador < 3) {
                                contador++;
                                uploadPhotoReto(context, bitmap, id_Item, callbackGenericJson);
                            } else {
                                // Reports the last attempt's error body as JSON, or {} when there
                                // was no response.
                                callbackGenericJson.genericJson(generateError(error.getResponse()), false, pd);
                            }
                        }
                    }, 500);

                }
            });
        }
    }

    /**
     * Fetches the alarms of "me" and parses the "items" array like getDatos. When the Activity is
     * finishing, nothing runs and the callback is never called.
     */
    public void getUseralarms(Context context, final CallbackGetItems callbackGetItems) {
        if (!((Activity) context).isFinishing()) {
            pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
            // show() is not guarded here. An exception from it ends the method before the request
            // is made, so the callback never runs.
            pd.show();
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText(context.getResources().getString(R.string.cargando));
            ApiClient.getClient(context).getAlarms("me", new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                private ArrayList<Item> arrayItems = new ArrayList<Item>();

                @Override
                public void success(Response result, Response response) {
                    try {
                        JSONObject json = generateJsonToResponse(response);
                        JSONArray array = json.getJSONArray("items");
                        arrayItems = new ItemParse().convertJson(array);
                        if (arrayItems.size() > 0) {
                            callbackGetItems.getItems(arrayItems, true, pd);
                        } else {
                            callbackGetItems.getItems(arrayItems, false, pd);
                        }
                    } catch (Exception e) {
                        callbackGetItems.getItems(arrayItems, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callbackGetItems.getItems(arrayItems, false, pd);
                }
            });
        }
    }

    /**
     * Calls suscribeAlarm for "me" and idItem and passes the JSON back, with the usual true,
     * null-on-parse-error and error-body-on-failure outcomes.
     */
    public void addAlarm(Context context, String idItem, final CallbackGenericJson callbackGenericJson) {

        if (!((Activity) context).isFinishing()) {
            pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
            pd.show();
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText(context.getResources().getString(R.string.cargando));
            ApiClient.getClient(context).suscribeAlarm("me", idItem, new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                @Override
                public void success(Response result, Response response) {
                    try {
                        JSONObject json = generateJsonToResponse(result);
                        callbackGenericJson.genericJson(json, true, pd);
                    } catch (Exception e) {
                        callbackGenericJson.genericJson(null, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callbackGenericJson.genericJson(generateError(error.getResponse()), false, pd);
                }
            });
        }
    }

    /**
     * Calls unSuscribeAlarm for "me" and idItem. Success and failure handling match addAlarm.
     */
    public void deleteAlarm(Context context, String idItem, final CallbackGenericJson callbackGenericJson) {
        if (!((Activity) context).isFinishing()) {
            pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
            pd.show();
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText(context.getResources().getString(R.string.cargando));

            ApiClient.getClient(context).unSuscribeAlarm("me", idItem, new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                @Override
                public void success(Response result, Response response) {
                    try {
                        JSONObject json = generateJsonToResponse(result);
                        callbackGenericJson.genericJson(json, true, pd);
                    } catch (Exception e) {
                        callbackGenericJson.genericJson(null, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callbackGenericJson.genericJson(generateError(error.getResponse()), false, pd);
                }
            });
        }
    }

    /**
     * Fetches the favorites of "me" from actividadFavorite and parses them like getUseralarms,
     * including the finishing-Activity no-op.
     */
    public void getUserFavorite(Context context, final CallbackGetItems callbackGetItems) {
        if (!((Activity) context).isFinishing()) {
            pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
            pd.show();
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText(context.getResources().getString(R.string.cargando));
            ApiClient.getClient(context).actividadFavorite("me", new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                private ArrayList<Item> arrayItems = new ArrayList<Item>();

                @Override
                public void success(Response result, Response response) {
                    try {
                        JSONObject json = generateJsonToResponse(response);
                        JSONArray array = json.getJSONArray("items");
                        arrayItems = new ItemParse().convertJson(array);
                        if (arrayItems.size() > 0) {
                            callbackGetItems.getItems(arrayItems, true, pd);
                        } else {
                            callbackGetItems.getItems(arrayItems, false, pd);
                        }
                    } catch (Exception e) {
                        callbackGetItems.getItems(arrayItems, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callbackGetItems.getItems(arrayItems, false, pd);
                }
            });
        }
    }

    /**
     * Calls addFavoriteItem for "me" and idItem and relays the JSON. deleteFavorite is the
     * matching removal, with identical handling.
     */
    public void addFavorite(Context context, String idItem, final CallbackGenericJson callbackGenericJson) {
        if (!((Activity) context).isFinishing()) {
            pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
            pd.show();
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText(context.getResources().getString(R.string.cargando));
            ApiClient.getClient(context).addFavoriteItem("me", idItem, new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                @Override
                public void success(Response result, Response response) {
                    try {
                        JSONObject json = generateJsonToResponse(result);
                        callbackGenericJson.genericJson(json, true, pd);
                    } catch (Exception e) {
                        callbackGenericJson.genericJson(null, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callbackGenericJson.genericJson(generateError(error.getResponse()), false, pd);
                }
            });
        }
    }

    /**
     * Calls deleteFavoriteItem for "me" and idItem; the outcomes are the same as in addFavorite.
     */
    public void deleteFavorite(Context context, String idItem, final CallbackGenericJson callbackGenericJson) {
        if (!((Activity) context).isFinishing()) {
            pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
            pd.show();
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText(context.getResources().getString(R.string.cargando));

            ApiClient.getClient(context).deleteFavoriteItem("me", idItem, new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                @Override
                public void success(Response result, Response response) {
                    try {
                        JSONObject json = generateJsonToResponse(result);
                        callbackGenericJson.genericJson(json, true, pd);
                    } catch (Exception e) {
                        callbackGenericJson.genericJson(null, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callbackGenericJson.genericJson(generateError(error.getResponse()), false, pd);
                }
            });
        }
    }

    /**
     * The dialog text is a fixed literal rather than the cargando resource, so it does not follow
     * the app's string resources.
     */
    public void logoutApp(Context context, String user_id, final CallbackGenericJson callbackGenericJson) {
        if (!((Activity) context).isFinishing()) {
            pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
            pd.show();
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText("A terminar sess\u00e3o. Volte em breve!");

            ApiClient.getClient(context).logout(user_id, new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                @Override
                public void success(Response result, Response response) {

                    try {
                        JSONObject json = generateJsonToResponse(response);
                        // The logout result is only relayed. Any local session state is left to
                        // the receiver, which gets this JSON with true.
                        callbackGenericJson.genericJson(json, true, pd);
                    } catch (Exception e) {
                        callbackGenericJson.genericJson(null, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    try {
                        // An error with no readable body still yields an empty JSONObject here.
                        callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Creates no dialog and makes no Activity check, so any Context works. Like registerC2DM, both
     * callbacks pass the shared API.this.pd as it stands when the response arrives.
     */
    public void reportarError(Context context, String report_text, String user_id, String info_mobile, final CallbackGenericJson callbackGenericJson) {
        ApiClient.getClient(context).reportError(report_text, user_id, info_mobile, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    callbackGenericJson.genericJson(json, true, pd);
                } catch (Exception e) {
                    callbackGenericJson.genericJson(null, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
            }
        });
    }

    /**
     * The dialog gets a fixed "Cargando.." text but is never shown. The version JSON is passed
     * back whole for the caller to compare.
     */
    public void getVersionApp(Context context, final CallbackGenericJson callbackGenericJson) {
        if (!((Activity) context).isFinishing()) {
            pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText("Cargando..");

            ApiClient.getClient(context).versionApp(new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                @Override
                public void success(Response result, Response response) {

                    try {
                        JSONObject json = generateJsonToResponse(response);
                        callbackGenericJson.genericJson(json, true, pd);
                    } catch (Exception e) {
                        callbackGenericJson.genericJson(null, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
                }
            });
        }
    }

    /**
     * Fetches the notification count for "me" and passes the JSON whole; the caller reads the
     * number out of it.
     */
    public void getCountNotification(Context context, final CallbackGenericJson callbackGenericJson) {
        if (!((Activity) context).isFinishing()) {
            pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
            pd.show();
            pd.setContentView(R.layout.custom_progressdialog);
            TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
            tv1.setText("Cargando..");

            ApiClient.getClient(context).countNotification("me", new Callback<Response>() {
                private ProgressDialog pd = API.this.pd;
                @Override
                public void success(Response result, Response response) {

                    try {
                        JSONObject json = generateJsonToResponse(response);
                        callbackGenericJson.genericJson(json, true, pd);
                    } catch (Exception e) {
                        callbackGenericJson.genericJson(null, false, pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    callbackGenericJson.genericJson(generateError(retrofitError.getResponse()), false, pd);
                }
            });
        }
    }

    /**
     * Paged form of getNotifications for "me". page and limit are forwarded unchanged, and the
     * result is parsed and flagged like getDatos.
     */
    public void getNotificationPage(Context context, int page, int limit, final CallbackGetItems callbackGetItems) {
        pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
        try {
            pd.show();
        } catch (Exception e) {

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText("Cargando Notificaciones");
        ApiClient.getClient(context).notificationsPage("me", page, limit, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            private ArrayList<Item> arrayItems = new ArrayList<Item>();

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    JSONArray jsonItems = json.getJSONArray("items");
                    arrayItems = new ItemParse().convertJson(jsonItems);
                    if (arrayItems.size() > 0) {
                        callbackGetItems.getItems(arrayItems, true, pd);
                    } else {
                        callbackGetItems.getItems(arrayItems, false, pd);
                    }
                } catch (Exception e) {
                    callbackGetItems.getItems(arrayItems, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGetItems.getItems(arrayItems, false, pd);
            }
        });
    }


    /**
     * Requests the first page of notificationsPage for "me", page 0 with limit 10. Each entry is
     * built by reflection as ItemMultimedia with subtype "image", so the list never holds more
     * items than the endpoint returns for that limit.
     */
    public void getPhotos(Context context, final CallbackGetItems callbackGetItems) {
        pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
        try {
            pd.show();
        } catch (Exception e) {

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText("Cargando Fotos");
        ApiClient.getClient(context).notificationsPage("me", 0, 10, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            private ArrayList<Item> arrayItems = new ArrayList<Item>();

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    JSONArray jsonItems = json.getJSONArray("items");

                    for (int i = 0; i < jsonItems.length(); i++) {
                        JSONObject entry = jsonItems.getJSONObject(i);
                        // The class is loaded by name at run time. It must extend Item and declare
                        // a constructor taking the entry's JSON text; otherwise the loop throws
                        // and the catch reports the items built so far, with false.
                        Class<?> cl = Class.forName("mibelia.com.clonesdk.Models.ItemMultimedia");
                        Constructor<?> cons = cl.getDeclaredConstructor(String.class);
                        // Any exception thrown inside that constructor arrives wrapped in
                        // InvocationTargetException, which the catch below also takes.
                        Item item = (Item) cons.newInstance(entry.toString());
                        item.setSubtype("image");
                        // Items go straight into arrayItems, so a failure partway through leaves
                        // the earlier ones in the list the catch passes. With three entries and a
                        // bad second one, the callback gets one item and false.
                        arrayItems.add(item);
                    }
                    if (arrayItems.size() > 0) {
                        callbackGetItems.getItems(arrayItems, true, pd);
                    } else {
                        callbackGetItems.getItems(arrayItems, false, pd);
                    }
                } catch (Exception e) {
                    callbackGetItems.getItems(arrayItems, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGetItems.getItems(arrayItems, false, pd);

            }
        });
    }

    /**
     * Fetches a rewritten URL like getDatos, but builds each entry by reflection as ItemActor and
     * marks its type "Actor". The same partial-list behavior as getPhotos applies when an entry
     * fails.
     */
    public void getCompetitor(Context context, String section, String url, final CallbackGetItems callbackGetItems) {
        pd = new ProgressDialog(context, R.style.TransparentProgressDialog);
        try {
            pd.show();
        } catch (Exception e) {

        }
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText("Cargando Datos");
        urlFinal=url.replace("https://", "/");
        ApiClient.getClient(context).getItems(urlFinal, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            private ArrayList<Item> arrayItems = new ArrayList<Item>();

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    JSONArray jsonItems = json.getJSONArray("items");
                    for (int i = 0; i < jsonItems.length(); i++) {
                        JSONObject entry = jsonItems.getJSONObject(i);
                        Class<?> cl = Class.forName("mibelia.com.clonesdk.Models.ItemActor");
                        Constructor<?> cons = cl.getDeclaredConstructor(String.class);
                        Item item = (Item) cons.newInstance(entry.toString());
                        item.setType("Actor");
                        arrayItems.add(item);
                    }
                    if (arrayItems.size() > 0) {
                        callbackGetItems.getItems(arrayItems, true, pd);
                    } else {
                        callbackGetItems.getItems(arrayItems, false, pd);
                    }
                } catch (Exception e) {
                    callbackGetItems.getItems(arrayItems, false, pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Unlike the other list methods, failure here passes null rather than an empty
                // list, so the receiver must check for null.
                callbackGetItems.getItems(null, false, pd);
            }
        });
    }
    /**
     * Same as getPhotos, but reads from a rewritten URL and sets the subtype "videos". A bad entry
     * likewise leaves the earlier items in the list reported with false.
     */
    public void getVideos(Context contex,String url, final CallbackGetItems
            callbackGetItems) {
        pd = new ProgressDialog(contex, R.style.TransparentProgressDialog);

        try {
            pd.show();
        }catch (Exception e){

        }

        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText("Cargando Videos");
        urlFinal=url.replace("https://", "/");
        ApiClient.getClient(contex).getItems(urlFinal, new Callback<Response>() {
            private ProgressDialog pd = API.this.pd;
            private ArrayList<Item> arrayItems = new ArrayList<Item>();

            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject json = generateJsonToResponse(response);
                    JSONArray jsonItems = json.getJSONArray("items");

                    for (int i = 0; i < jsonItems.length(); i++) {
                        JSONObject entry = jsonItems.getJSONObject(i);
                        Class<?> cl = Class.forName("mibelia.com.clonesdk.Models.ItemMultimedia");
                        Constructor<?> cons = cl.getDeclaredConstructor(String.class);
                        Item item = (Item) cons.newInstance(entry.toString());
                        // The subtype is set after construction, overriding whatever the
                        // ItemMultimedia constructor derived from the JSON.
                        item.setSubtype("videos");
                        arrayItems.add(item);
                    }
                    if(arrayItems.size()>0) {
                        callbackGetItems.getItems(arrayItems, true, pd);
                    }else{
                        callbackGetItems.getItems(arrayItems, false, pd);
                    }
                } catch (Exception e) {
                    callbackGetItems.getItems(arrayItems, false, pd);
                    e.printStackTrace();
                }

            }
            @Override
            public void failure(RetrofitError retrofitError) {
                callbackGetItems.getItems(arrayItems, false, pd);
            }
        });
    }
}
