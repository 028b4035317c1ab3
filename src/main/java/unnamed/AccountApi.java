/*
 * Builds user-center request paths for account actions, sends each one to the server as a single
 * UTF string, and keeps the last submitted credentials in static fields. Every public method
 * passes an action code and its arguments to buildUrl, which percent-encodes most user-supplied
 * values and joins them into a query after apiPath. Most senders point SocketClient at
 * GameCanvas.serverAddress, connect, and enqueue the request under a per-action command code.
 * checkAccountQuietly skips the connect step, and modifyPassword goes through NetworkClient
 * instead. register and modifyPassword copy what they sent into account, password or newPassword
 * after queuing the request.
 */
package unnamed;

public final class AccountApi {
   /**
    * The action name is appended directly after "do=", so every built path starts with this prefix
    * followed by a name such as "register".
    */
   private static String apiPath = "/mzcq/userCenter.php?do=";
   /**
    * Set by register to the user id it sent. It stays empty until register runs.
    */
   public static String account = "";
   /**
    * Set by register to the raw, unencoded password it sent.
    */
   public static String password = "";
   public static String newPassword = "";

   // Builds the user-center request path for the given action code
   private static String buildUrl(int action, String userId, String password, String productId, String channelId, String flag, String oldPassword, String superPassword, String newPassword, String serverId, String userAgent, String version, String imei) {
      // productId, flag and version are not encoded and go into the query as given. Every other
      // text argument is encoded here, so a null argument would throw NullPointerException inside
      // encode; callers pass "" for fields an action does not use.
      userId = encode(userId);
      password = encode(password);
      channelId = encode(channelId);
      oldPassword = encode(oldPassword);
      superPassword = encode(superPassword);
      newPassword = encode(newPassword);
      serverId = encode(serverId);
      userAgent = encode(userAgent);
      imei = encode(imei);
      // Stays null for an action code outside 0 to 6, so buildUrl then returns null.
      String url = null;
      switch(action) {
      case 0:
         url = apiPath + "checkAccount" + "&user_id=" + userId + "&password=" + password + "&product_id=" + productId + "&version=" + version + "&ua=" + userAgent;
         break;
      case 1:
         url = apiPath + "register" + "&user_id=" + userId + "&channel_id=" + channelId + "&product_id=" + productId + "&password=" + password + "&superpasswd=" + superPassword + "&ua=" + userAgent + "&version=" + version + "&imei=" + imei;
         break;
      case 2:
         url = apiPath + "autoRegister" + "&channel_id=" + channelId + "&product_id=" + productId + "&ua=" + userAgent + "&version=" + version + "&imei=" + imei;
         break;
      case 3:
         url = apiPath + "modifyPassBySuperPs" + "&user_id=" + userId + "&flag=" + flag + "&oldpasswd=" + oldPassword + "&newpassword=" + newPassword + "&product_id=" + productId;
         break;
      case 4:
         url = apiPath + "all_lines" + "&user_id=" + userId + "&product_id=" + productId;
         break;
      case 5:
         url = apiPath + "autoCheckAccount" + "&user_id=" + userId + "&password=" + password + "&product_id=" + productId + "&server_id=" + serverId + "&version=" + version + "&ua=" + userAgent;
         break;
      case 6:
         // The channel here comes from GameCanvas.channel, not from the channelId parameter, which
         // checkDLAccount passes as "".
         url = apiPath + "checkDLAccount" + "&user_id=" + userId + "&password=" + password + "&product_id=" + productId + "&ua=" + userAgent + "&version=" + version + "&imei=" + imei + "&channel_id=" + encode(view.canvas.GameCanvas.channel);
      }

      return url;
   }

   // Percent-encodes a query value as UTF-8 bytes; letters, digits and "-_.~" stay as they are
   public static String encode(String value) {
      // For example, "a b" becomes "a%20b", and "é" (UTF-8 bytes C3 A9) becomes "%C3%A9".
      StringBuffer encoded = new StringBuffer();
      try {
         byte[] bytes = value.getBytes("UTF-8");
         for (int i = 0; i < bytes.length; ++i) {
            // Masking with 255 turns the signed byte into 0 to 255, so 0xC3 is 195 rather than -61
            // and indexes the hex table correctly.
            int b = bytes[i] & 255;
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.~".indexOf(b) >= 0) {
               encoded.append((char) b);
            } else {
               // The high nibble (b >> 4) and the low nibble (b & 15) each pick one uppercase hex
               // digit.
               encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
         }
      } catch (java.io.UnsupportedEncodingException e) {
         // If getBytes fails, the loop never runs and an empty string is returned.
         e.printStackTrace();
      }
      return encoded.toString();
   }

   /**
    * Product id is fixed at "2011". The request goes out under command 65776.
    */
   public static void checkAccount(String userId, String password, String version, String userAgent) {
      String url = buildUrl(0, userId, password, "2011", "", "", "", "", "", "", userAgent, version, "");
      SocketClient.getInstance().setHost(view.canvas.GameCanvas.serverAddress);
      SocketClient.getInstance().connect();
      ByteStream request;
      (request = new ByteStream()).writeUTF(url);
      SocketClient.getInstance().enqueue(65776, request);
   }

   /**
    * Builds and queues the same request as checkAccount, but never calls connect.
    */
   public static void checkAccountQuietly(String userId, String password, String version, String userAgent) {
      String url = buildUrl(0, userId, password, "2011", "", "", "", "", "", "", userAgent, version, "");
      SocketClient.getInstance().setHost(view.canvas.GameCanvas.serverAddress);
      ByteStream request;
      (request = new ByteStream()).writeUTF(url);
      SocketClient.getInstance().enqueue(65776, request);
   }

   /**
    * The caller supplies the product id here, unlike the other senders. The credentials are stored
    * only after the request is queued.
    */
   public static void register(String userId, String channelId, String productId, String password, String superPassword, String userAgent, String version, String imei) {
      String url = buildUrl(1, userId, password, productId, channelId, "", "", superPassword, "", "", userAgent, version, imei);
      SocketClient.getInstance().setHost(view.canvas.GameCanvas.serverAddress);
      SocketClient.getInstance().connect();
      ByteStream request;
      (request = new ByteStream()).writeUTF(url);
      SocketClient.getInstance().enqueue(65779, request);
      account = userId;
      AccountApi.password = password;
   }

   public static void autoCheckAccount(String userId, String password, String serverId, String version, String userAgent) {
      String url = buildUrl(5, userId, password, "2011", "", "", "", "", "", serverId, userAgent, version, "");
      SocketClient.getInstance().setHost(view.canvas.GameCanvas.serverAddress);
      SocketClient.getInstance().connect();
      ByteStream request;
      (request = new ByteStream()).writeUTF(url);
      SocketClient.getInstance().enqueue(65777, request);
   }

   public static void autoRegister(String channelId, String userAgent, String version, String imei) {
      String url = buildUrl(2, "", "", "2011", channelId, "", "", "", "", "", userAgent, version, imei);
      SocketClient.getInstance().setHost(view.canvas.GameCanvas.serverAddress);
      SocketClient.getInstance().connect();
      ByteStream request;
      (request = new ByteStream()).writeUTF(url);
      SocketClient.getInstance().enqueue(65778, request);
   }

   /**
    * Leaves user agent, version, IMEI and password empty. It does not set a host or connect, and
    * it stores the new password in the static field after sending.
    */
   public static void modifyPassword(String userId, String flag, String oldPassword, String newPassword) {
      String url = buildUrl(3, userId, "", "2011", "", flag, oldPassword, "", newPassword, "", "", "", "");
      ByteStream request;
      (request = new ByteStream()).writeUTF(url);
      NetworkClient.getInstance().sendCommandWithBody(65780, request);
      AccountApi.newPassword = newPassword;
   }

   public static void checkDLAccount(String userId, String password, String userAgent, String version, String imei) {
      String url = buildUrl(6, userId, password, "2011", "", "", "", "", "", "", userAgent, version, imei);
      SocketClient.getInstance().setHost(view.canvas.GameCanvas.serverAddress);
      SocketClient.getInstance().connect();
      ByteStream request;
      (request = new ByteStream()).writeUTF(url);
      SocketClient.getInstance().enqueue(65781, request);
   }
}
