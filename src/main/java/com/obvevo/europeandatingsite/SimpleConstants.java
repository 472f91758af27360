/*
 * Holds the app's compile-time string constants: endpoint URLs for two servers, image base URLs,
 * messaging and ad identifiers, and package-prefixed action names. Each SIMPLE_API_ value is
 * SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/" + an action name. Each MELON_API_ value is MELON_URL
 * + "/api/1/" + an action name. Because every value is a constant expression, Java inlines it into
 * the classes that use it, so changing one means recompiling those classes.
 */
package com.obvevo.europeandatingsite;

public class SimpleConstants {


    public static final String PACKAGE = "com.obvevo.europeandatingsite";

    /**
     * This code appears in every SIMPLE_API_ path and in both image base URLs. MELON_NAMESPACE and
     * CAYIR_CODE hold the same value as literals.
     */
    public static final String SIMPLE_CODE = "simple_european";

    public static final String MELON_NAMESPACE = "simple_european";

    // Melon Related
    public static final String GCM_SENDER_ID_MELON="YOUR_GCM_SENDER_ID_1";
    public static final String GCM_SENDER_ID_MELON_NEW="YOUR_GCM_SENDER_ID_2";
    /**
     * One domain serves the HTTPS API, the chat socket and, further down, the CAYIR socket; only
     * the path after the domain differs.
     */
    public static final String MELON_DOMAIN = "messaging.example";
    public static final String MELON_URL = "https://"+ MELON_DOMAIN  ;
    public static final String MELON_WS_URL = "wss://"+ MELON_DOMAIN  +  "/chatsocket" ;
    public static final String MELON_API_CREATE_USER = MELON_URL + "/api/1/create_user";
    public static final String MELON_API_GET_USER_TOKEN =
            MELON_URL + "/api/1/get_user_token";
    public static final String MELON_API_UPDATE_GCM_ID_WITH_NAMESPACE =
            MELON_URL + "/api/1/update_gcm_id_with_namespace";



    public static final String ANALYTICS_PROPERTY_ID = ".";

    // Simple Server Related
    public static final String GCM_SENDER_ID_SIMPLE="YOUR_GCM_SENDER_ID_3";
    public static final String SIMPLE_DOMAIN = "api-host.example:8081";
    public static final String SIMPLE_URL = "https://"+ SIMPLE_DOMAIN ;
    /**
     * The image bases sit on their own host, not under SIMPLE_URL. The profile screens append
     * username + ".jpg" to the full-size base.
     */
    public static final String SIMPLE_IMAGE_PROFILE_URL =
            "https://media-bucket.example/apps/"+SIMPLE_CODE+"/images/profile/";
    public static final String SIMPLE_IMAGE_PROFILE_50_URL =
            "https://media-bucket.example/apps/"+SIMPLE_CODE+"/images/profile_50/";
    public static final String SIMPLE_API_GET_PLACES= SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/get_places";
    public static final String SIMPLE_API_UPDATE_LAST_SEEN = SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/update_last_seen";

    /**
     * Unlike the other endpoints, this one ends in a slash, so a value can be appended directly as
     * a path segment.
     */
    public static final String SIMPLE_API_GET_PROFILE_INFO = SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/get_profile_info/";

    public static final String SIMPLE_API_SEARCH_PROFILES = SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/search_profiles";

    public static final String SIMPLE_API_MELON_SIGNIN = SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/melon_signin";

    public static final String SIMPLE_API_PROFILE_UPDATE= SIMPLE_URL +
        "/api/1/"+SIMPLE_CODE+"/profile_update";

    public static final String SIMPLE_API_PROFILE_PHOTO_UPDATE= SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/profile_photo_update";


    public static final String SIMPLE_API_LATEST_PROFILES= SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/latest_profiles";

    public static final String SIMPLE_API_FAVORITE_ADD= SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/favorite_add";

    public static final String SIMPLE_API_FAVORITE_DELETE= SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/favorite_delete";


    public static final String SIMPLE_API_FAVORITE_LIST= SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/favorite_list";

    public static final String SIMPLE_API_IS_FAVORITED= SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/is_favorited";


    public static final String SIMPLE_API_FAVORITED_ME_LIST= SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/favorited_me_list";

    public static final String SIMPLE_API_SEARCH_PROFILES_WITH_USERNAME= SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/search_profile_with_username";

    public static final String SIMPLE_API_NOTIFICATION_LIST= SIMPLE_URL +
            "/api/1/"+SIMPLE_CODE+"/notification_list";

    public static final String SIMPLE_API_FEEDBACK_ADD= SIMPLE_URL +
            "/api/1/"+ SIMPLE_CODE +"/feedback_add";

    /**
     * Prefixing with PACKAGE gives names of the form
     * "com.obvevo.europeandatingsite.message_to_server".
     */
    public static final String MELON_MESSAGE_TO_SERVER= PACKAGE+".message_to_server";
    public static final String MELON_MESSAGE_TO_CLIENT= PACKAGE+".message_to_client";


    // For Google Mobile Ads
    public static final  String AD_UNIT_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final  String AD_UNIT_ID_BANNER = "YOUR_BANNER_AD_UNIT_ID";

    public static final String CAYIR_MESSAGE_TO_SERVER= PACKAGE+".cayir_message_to_server";
    public static final String CAYIR_MESSAGE_TO_CLIENT= PACKAGE+".cayir_message_to_client";
    public static final String CAYIR_CODE = "simple_european";
    /**
     * This holds CAYIR_CODE's value followed by ".g", written as a literal rather than built from
     * CAYIR_CODE.
     */
    public static final String CAYIR_ROOM = "simple_european.g";
    public static final String CAYIR_WS_URL = "wss://"+ MELON_DOMAIN  +  "/cayirsocket" ;
}
