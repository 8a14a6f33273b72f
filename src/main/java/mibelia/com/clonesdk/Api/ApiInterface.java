/*
 * Declares the Retrofit 1 REST calls the SDK makes: login and registration, push subscription,
 * items and strings, alarms, notifications, follows, favorites, uploads, purchases, badges and
 * error reports. Every method returns void and takes a Callback<Response> as its last argument, so
 * Retrofit runs the request asynchronously and hands the raw Response to the caller to parse. Most
 * paths are built at compile time from the shared url prefix joined to a route, with
 * {placeholders} filled from @Path arguments. getItems and getItemDetail take their whole relative
 * path from the caller instead. Calls that send DELETE use the BODY_DELETE annotation declared in
 * this package.
 */
package mibelia.com.clonesdk.Api;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

public interface ApiInterface {

    /**
     * Prefixed to every route except getItems and getItemDetail; it has to stay a compile-time
     * constant because annotation values are built from it, and it starts with a slash, as
     * Retrofit 1 requires of relative paths.
     */
    String url = "//api.service.example/api/v1.0";

    //Log in user
    @FormUrlEncoded
    @POST(url+"/login/")
    void login(
            @Field("email") String email,
            @Field("password") String password,
            Callback<Response> callback
    );

    //Log out user
    @FormUrlEncoded
    @POST(url+"/logout")
    void logout(
            @Field("user_id") String user_id,
            Callback<Response> callback
    );

    //Register user
    @FormUrlEncoded
    @POST(url+"/user/")
    void register(
            @Field("username") String username,
            @Field("password") String password,
            @Field("email") String email,
            @Field("birth") String birth,
            @Field("lang") String lang,
            @Field("gender") int gender,
            Callback<Response> callback
    );

    //Register C2DM
    @FormUrlEncoded
    @POST(url+"/user/{user_id}/pushNotification/subscribe")
    void registerC2DM(
            @Path("user_id") String user_id,
            @Field("platform") String platform,
            @Field("deviceToken") String deviceToken,
            Callback<Response> callback
    );

    /**
     * The boolean is form-encoded as its text, so the body reads enabled=true or enabled=false.
     */
    @FormUrlEncoded
    @POST(url+"/user/{user_id}/pushNotification/pushPreference")
    void pushPreference(
            @Path("user_id") String user_id,
            @Field("enabled") boolean enabled,
            Callback<Response> callback
    );

    /**
     * Takes no arguments; it fetches the same route that getStrings("stringGroup", "app_version")
     * would build.
     */
    @GET(url+"/stringGroup/app_version")
    void versionApp(
            Callback<Response> callback
    );

    /**
     * Only the email is sent, as a form field; no user id is passed.
     */
    @FormUrlEncoded
    @POST(url+"/util/createResetPasswordRequest")
    void resetPassword(
            @Field("email") String email,
            Callback<Response> callback
    );

    /**
     * Sends the same fields as register plus fb_id, and fb_birtday goes under the "birth" key that
     * register also uses.
     */
    @FormUrlEncoded
    @POST(url+"/social/facebook/connect/")
    void facebookConnect(
            @Field("username") String username,
            @Field("password") String password,
            @Field("email") String email,
            @Field("birth") String fb_birtday,
            @Field("fb_id") String fb_id,
            @Field("lang") String lang,
            @Field("gender") int gender,
            Callback<Response> callback
    );

    //Get type of strings
    @GET(url+"/{path}/{key}")
    void getStrings(
            @Path("path") String path,
            @Path("key") String key,
            Callback<Response> callback
    );

    //Get Items
    @GET("/{url}")
    void getItems(
            @Path(value = "url", encode = false) String url,
            Callback<Response> callback
    );

    //Get Item
    @GET("/{url}")
    void getItemDetail(
            @Path(value = "url", encode = false) String url,
            Callback<Response> callback
    );

    /**
     * interactionData is one form field, so any structured data must already be flattened into a
     * single string by the caller.
     */
    @FormUrlEncoded
    @POST(url+"/action/Play/{item_id}")
    void play(
            @Path("item_id") String item_id,
            @Field("interactionData") String interactionData,
            Callback<Response> callback
    );
    //Get random child item
    @GET(url+"/item/{item_id}/random/child")
    void getChildFolder(
            @Path("item_id") String item_id,
            Callback<Response> callback
    );

    //Get perfil
    @GET(url+"/user/{user_id}")
    void perfil(
            @Path("user_id") String userId,
            Callback<Response> callback
    );
    //Get banners
    @GET(url+"/banner/key/{banner_tag}")
    void getBanner(
            @Path("banner_tag") String bannerTag,
            Callback<Response> callback
    );

    /**
     * The user id is the only input and goes in the path.
     */
    @GET(url+"/user/{user_id}/alarms")
    void getAlarms(
            @Path("user_id") String userId,
            Callback<Response> callback
    );

    /**
     * PUT with both ids in the path and no body.
     */
    @PUT(url+"/user/{user_id}/subscribeAlarm/{item_id}")
    void suscribeAlarm(
            @Path("user_id") String userId,
            @Path("item_id") String itemId,
            Callback<Response> callback
    );

    /**
     * DELETE goes through BODY_DELETE, but this call declares no fields, so both ids travel only
     * in the path.
     */
    @BODY_DELETE(url+"/user/{user_id}/unsubscribeAlarm/{item_id}")
    void unSuscribeAlarm(
            @Path("user_id") String userId,
            @Path("item_id") String itemId,
            Callback<Response> callback
    );

    //Count notifications
    @GET(url+"/user/{user_id}/notification-count")
    void countNotification(
            @Path("user_id") String userId,
            Callback<Response> callback
    );

    //Get notifications
    @GET(url+"/user/{user_id}/notification")
    void notifications(
            @Path("user_id") String userId,
            Callback<Response> callback
    );

    //Get a page of notifications
    @GET(url+"/user/{user_id}/notification")
    void notificationsPage(
            @Path("user_id") String userId,
            @Query("page") int page,
            @Query("limit") int limit,
            Callback<Response> callback
    );

    //patch readNotification
    @PATCH(url+"/user/{user_id}/notification/{id_notificacion}")
    void readNotification(
            @Path("user_id") String userId,
            @Path("id_notificacion") String idNotificacion,
            Callback<Response> callback
    );

    //follow
    @PUT(url+"/user/{user_id}/follow/{item_id}")
    void follow(
            @Path("user_id") String userId,
            @Path("item_id") String itemId,
            Callback<Response> callback
    );

    //unfollow
    @PUT(url+"/user/{user_id}/unfollow/{item_id}")
    void unfollow(
            @Path("user_id") String userId,
            @Path("item_id") String itemId,
            Callback<Response> callback
    );
    /**
     * The user id goes in the path and the item id in the form body under the key "itemId".
     */
    @FormUrlEncoded
    @POST(url+"/user/{user_id}/favorite")
    void addFavoriteItem(
            @Path("user_id") String userId,
            @Field("itemId") String itemId,
            Callback<Response> callback
    );
    @BODY_DELETE(url+"/user/{user_id}/favorite")
    @FormUrlEncoded
    void deleteFavoriteItem(
            @Path("user_id") String userId,
            @Field("itemId") String itemId,
            Callback<Response> callback
    );

    /**
     * Same path as addFavoriteItem and deleteFavoriteItem, read with GET and no further
     * parameters.
     */
    @GET(url+"/user/{user_id}/favorite")
    void actividadFavorite(
            @Path("user_id") String userId,
            Callback<Response> callback
    );

    /**
     * Both ints are always appended as query parameters, so page 2 with limit 20 requests
     * .../activity?page=2&limit=20; notificationsPage pages the same way.
     */
    @GET(url+"/user/{user_id}/activity")
    void actividadReciente(
            @Path("user_id") String userId,
            @Query("page") int page,
            @Query("limit") int limit,
            Callback<Response> callback
    );

    //Upload video
    @Multipart
    @POST(url + "/file")
    void uploadVideo(
            @Part("file") TypedOutput file,
            @Part("filePath") String filePath,
            Callback<Response> cb);

    /**
     * Same endpoint and filePath part as uploadVideo, but the file part must be a TypedFile read
     * from disk, while uploadVideo accepts any TypedOutput.
     */
    @Multipart
    @POST(url + "/file")
    void uploadFoto(
            @Part("file") TypedFile file,
            @Part("filePath") String filePath,
            Callback<Response> cb);

    /**
     * The path uses the literal segment "me" instead of a user id, so the image file is the only
     * argument sent.
     */
    @Multipart
    @PUT(url+"/user/me/updateProfileImage")
    void uploadImageProfile(
            @Part("file") TypedFile file,
            Callback<Response> callback
    );

    /**
     * POST with the item id in the path and no fields or parts.
     */
    @POST(url+"/purchase/{item_id}")
    void buyGood(
            @Path("item_id") String itemId,
            Callback<Response> callback
    );


    /**
     * Looks up one badge by its id.
     */
    @GET(url+"/badge/{badge_id}")
    void badge(
            @Path("badge_id") String badgeId,
            Callback<Response> callback
    );

    /**
     * Lists badges for one user id.
     */
    @GET(url+"/user/{user_id}/badge")
    void badges(
            @Path("user_id") String userid,
            Callback<Response> callback
    );

    /**
     * Same base path that deleteGood extends with an item id.
     */
    @GET(url+"/user/{user_id}/purchase")
    void marketPlaceMine(
            @Path("user_id") String userid,
            Callback<Response> callback
    );



    /**
     * Takes no arguments; the route carries no user or item id.
     */
    @GET(url+"/good")
    void marketPlace(
            Callback<Response> callback
    );

    /**
     * DELETE via BODY_DELETE with both ids in the path and no body fields.
     */
    @BODY_DELETE(url+"/user/{user_id}/purchase/{item_id}")
    void deleteGood(
            @Path("user_id") String userId,
            @Path("item_id") String itemId,
            Callback<Response> callback
    );

    /**
     * Unlike the other user calls, the user id is sent here as a form field rather than in the
     * path.
     */
    @FormUrlEncoded
    @POST(url+"/util/ErrorReport/")
    void reportError(
            @Field("report_text") String errorText,
            @Field("user_id") String userId,
            @Field("platform_info") String platformInfo,
            Callback<Response> callback
    );

    /**
     * GET with only the item id, placed in the path.
     */
    @GET(url+"/item/{item_id}/status")
    void getItemStatus(
            @Path("item_id") String itemId,
            Callback<Response> callback
    );
}
