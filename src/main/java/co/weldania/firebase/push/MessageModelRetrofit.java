/*
 * Request body for the message-sending endpoint, turned into JSON by the Gson converter that
 * RetrofitManager installs. With Gson's default naming, each JSON key is the field name exactly as
 * written, such as "UserId" and "ReciverUserId". Renaming a field therefore changes the key sent
 * over the wire. The constructor maps its parameters onto the fields in order and converts the
 * receiver id from text to a number. The setters replace single values afterwards.
 */
package co.weldania.firebase.push;

public class MessageModelRetrofit {


    /*--------------- UserId: String ---------------*/
    private String UserId;
    /**
     * Held as an int even though the constructor receives it as a String.
     */
    private int ReciverUserId;
    private String Msg;
    private String ChatSdkThreadEntityId;
    private String ChatSdkUserEntityId;
    private String GcmNotificationTitle;
    private String GcmNotificationBody;
    private String GcmNotificationClickAction;


    /**
     * The parameters notTitle, notBody and clickAccion fill the three Gcm notification fields in
     * that order.
     */
    public MessageModelRetrofit(String userId, String reciverId, String msg, String threadEntityId, String userEntityId,
                                String notTitle, String notBody, String clickAccion) {
        UserId = userId;
        // For example, "42" becomes 42. A null, empty, non-numeric or out-of-int-range string
        // throws NumberFormatException, so the object is never built.
        ReciverUserId = Integer.parseInt(reciverId);
        Msg = msg;

        ChatSdkThreadEntityId = threadEntityId;
        ChatSdkUserEntityId = userEntityId;
        GcmNotificationTitle = notTitle;
        GcmNotificationBody = notBody;
        GcmNotificationClickAction = clickAccion;


    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getReciverUserId() {
        return ReciverUserId;
    }

    /**
     * Takes an int directly, so it skips the parsing the constructor does.
     */
    public void setReciverUserId(int reciverUserId) {
        ReciverUserId = reciverUserId;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getChatSdkThreadEntityId() {
        return ChatSdkThreadEntityId;
    }

    public void setChatSdkThreadEntityId(String chatSdkThreadEntityId) {
        ChatSdkThreadEntityId = chatSdkThreadEntityId;
    }

    public String getChatSdkUserEntityId() {
        return ChatSdkUserEntityId;
    }

    public void setChatSdkUserEntityId(String chatSdkUserEntityId) {
        ChatSdkUserEntityId = chatSdkUserEntityId;
    }

    public String getGcmNotificationTitle() {
        return GcmNotificationTitle;
    }

    public void setGcmNotificationTitle(String gcmNotificationTitle) {
        GcmNotificationTitle = gcmNotificationTitle;
    }

    public String getGcmNotificationBody() {
        return GcmNotificationBody;
    }

    public void setGcmNotificationBody(String gcmNotificationBody) {
        GcmNotificationBody = gcmNotificationBody;
    }

    public String getGcmNotificationClickAction() {
        return GcmNotificationClickAction;
    }

    public void setGcmNotificationClickAction(String gcmNotificationClickAction) {
        GcmNotificationClickAction = gcmNotificationClickAction;
    }

}
