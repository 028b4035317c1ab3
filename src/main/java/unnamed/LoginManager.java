/*
 * Handles the login-stage server replies: handleResponse picks a branch by command number, most
 * branches read a length-prefixed byte block, parse it into key/value pairs and store them in
 * responseFields, then react with dialogs, form loads or a game-server connection. getValue reads
 * only the most recently stored responseFields, so each branch must assign it before looking
 * anything up. loadServerList fills the static per-server arrays from those fields and
 * fillServerList turns them into rows of the list panel on the current scene. connectToServer
 * combines the stored fields with saved login slots to open the game connection.
 */
package unnamed;

import java.util.Vector;

import view.canvas.GameCanvas;
import view.canvas.SceneController;

/**
 * Single shared instance: getInstance creates it on its first call without any locking, and every
 * later call returns that same object.
 */
public final class LoginManager {

    /**
     * Set from the "downloadAddress" field whenever a reply's success code is "10017", just before
     * the dialog with action 167837749 is shown.
     */
    public static String downloadAddress;

    private static LoginManager instance = null;

    /**
     * Holds StringPair entries from the last parsed reply; each parsing branch replaces it,
     * getValue searches it, and loadServerList uses its size as an upper bound for the server
     * count.
     */
    private Vector responseFields = new Vector();

    private PropertyParser responseParser = new PropertyParser(this);

    /**
     * serverNames and the six arrays below are parallel: loadServerList sizes all seven to the
     * same count, and index i in each describes the same server.
     */
    private static String[] serverNames;

    private static String[] serverAddresses;

    private static String[] serverIds;

    private static String[] serverStatuses;

    private static String[] authCodes1;

    private static String[] authCodes2;

    private static String[] serverTypes;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

    /**
     * Unknown command numbers fall to the default branch and return without touching any state.
     */
    public final void handleResponse(int command, ByteStream byteStream) {
        String code = null;
		switch (command) {
            // Echoes the received int back and appends whether SceneManager has a current scene;
            // both branches send the same command 65540 and differ only in that boolean.
            case 16842756: {
                // answer with the received value and whether a scene is currently shown
                final ByteStream reply = new ByteStream();
                reply.writeInt(byteStream.readInt());
                if (SceneManager.getInstance().getCurrent() != null) {
                    reply.writeBoolean(true);
                    NetworkClient.getInstance().sendCommandWithBody(65540, reply);
                } else {
                    reply.writeBoolean(false);
                    NetworkClient.getInstance().sendCommandWithBody(65540, reply);
                }
                GameCanvas.hideWaiting();
                return;
            }
            case 16842922:
                GameCanvas.setState(byteStream.readByte());
                return;
            // Login reply: a length int followed by that many bytes, parsed into key/value pairs
            // before the socket is closed.
            case 16842992:
                GameCanvas.hideWaiting();

                final byte[] loginResponseBytes = byteStream.readBytes(byteStream.readInt());

                final Vector parsedProperties = responseParser.parse(loginResponseBytes);
                responseFields = parsedProperties;
                SocketClient.getInstance().disconnect();
                code = getValue("success");
                // Codes "0" and "10002" both lead to the server list; the form must be loaded
                // first because loadServerList looks up panel 164 on the current scene.
                if ("0".equals(code) || "10002".equals(code)) {
                    UiFormLoader.getInstance().loadFormFiles("/ui/dat/serverList.ui", 42, true, "/ui/dat/serverList.dat");
                    loadServerList();
                    GameCanvas.hideWaiting();
                } else if ("10001".equals(code)) {
                    PopupDialog.show(0, "Người dùng không tồn tại", "Xác định", null, 0, 0);
                    GameCanvas.hideWaiting();
                } else if ("10002".equals(code)) {
					PopupDialog.show(0, "Người sử dụng đã được trực tuyến", "Xác định", null, 0, 0);
					GameCanvas.hideWaiting();
                } else if ("10005".equals(code)) {
					PopupDialog.show(0, "Mật khẩu là không chính xác", "Xác định", null, 0, 0);
					GameCanvas.hideWaiting();
                } else if ("10007".equals(code)) {
					PopupDialog.show(0, "Tài khoản này đã bị đóng cửa, xin vui lòng liên hệ với dịch vụ khách hàng", "Xác định",
							null, 0, 0);
					GameCanvas.hideWaiting();
                } else if ("10017".equals(code)) {
					// The address is stored before the dialog appears, so it is already set when
					// that dialog's action 167837749 is handled.
					downloadAddress = getValue("downloadAddress");

					PopupDialog.show(0, "Các phiên bản khách hàng không phù hợp với, cho dù để tải về các khách hàng mới nhất?", "Xác định",
							"Bi\u0323 hu\u0309y bo\u0309", 167837749, 0);
					GameCanvas.hideWaiting();
                } else {
					PopupDialog.show(0, "Đăng nhập thời gian chờ xin vui lòng thử lại", "Xác định", null, 0, 0);
					GameCanvas.hideWaiting();
                    return;
                }
				break;
            // Server-entry reply: after parsing and closing the socket, connectToServer reads
            // these same responseFields to decide whether and where to connect.
            case 16842993:
                GameCanvas.hideWaiting();

                final byte[] serverListBytes = byteStream.readBytes(byteStream.readInt());

                final Vector serverListResponse = responseParser.parse(serverListBytes);
                responseFields = serverListResponse;
                SocketClient.getInstance().disconnect();

                connectToServer();
                break;
            // Quick-registration reply: on "0" with status "1" the new credentials go into login
            // slots 0, 1, 3, 4 and 5 and are saved before the host is set and the new-player form
            // loads.
            case 16842994:
                GameCanvas.hideWaiting();

                final byte[] autoRegisterBytes = byteStream.readBytes(byteStream.readInt());

                final Vector autoRegisterResponse = responseParser.parse(autoRegisterBytes);
                // The socket is closed before responseFields is replaced, which is harmless
                // because no lookup happens until after the assignment.
                SocketClient.getInstance().disconnect();
                responseFields = autoRegisterResponse;
                code = getValue("success");
                if ("0".equals(code)) {
                    if (!"1".equals(getValue("status"))) {
                        PopupDialog.show(0, "Các máy chủ không mở cửa", "Xác định", null, 0, 0);
                    } else {
                        final String id = getValue("user_id");
                        final String password = getValue("password");
                        final String serverId = getValue("server_id");
                        // Host and port are joined with a colon, e.g. ip "h" and port "9000" give
                        // "h:9000"; a missing field contributes "Air" instead.
                        final String serverAddr = (new StringBuffer()).append(getValue("ip")).append(":").append(getValue("port")).toString();
                        final String auth1 = getValue("authenticationCode1");
                        final String auth2 = getValue("authenticationCode2");
                        GameCanvas.setLoginInfo(0, id);
                        GameCanvas.setLoginInfo(1, password);
                        GameCanvas.setLoginInfo(3, serverId);
                        GameCanvas.setLoginInfo(4, auth1);
                        GameCanvas.setLoginInfo(5, auth2);
                        GameCanvas.saveLoginInfo();
                        NetworkClient.getInstance().setHost(serverAddr);
                        NetworkClient.parseConnectParams(auth1, auth2);
                        UiFormLoader.getInstance().loadFormFiles("/ui/dat/quickNewPlayer.ui", 79, true, "/ui/dat/quickNewPlayer.dat");
                    }
                } else if ("10001".equals(code)) {
					PopupDialog.show(0, "Người dùng không tồn tại", "Xác định", null, 0, 0);
				} else if ("10002".equals(code)) {
					PopupDialog.show(0, "Người sử dụng đã được trực tuyến", "Xác định", null, 0, 0);
				} else if ("10005".equals(code)) {
					PopupDialog.show(0, "Mật khẩu là không chính xác", "Xác định", null, 0, 0);
				} else if ("10007".equals(code)) {
					PopupDialog.show(0, "Tài khoản này đã bị đóng cửa, xin vui lòng liên hệ với dịch vụ khách hàng", "Xác định",
							null, 0, 0);
				} else if ("10017".equals(code)) {
					downloadAddress = getValue("downloadAddress");

					PopupDialog.show(0, "Các phiên bản khách hàng không phù hợp với, cho dù để tải về các khách hàng mới nhất?", "Xác định",
							"Bi\u0323 hu\u0309y bo\u0309", 167837749, 0);
				} else {
					PopupDialog.show(0, "\u00a0Nhanh chóng đăng ký thời gian chờ thử lại", "Xác định", null, 0, 0);
					return;
				}
				break;
            // Registration reply: unlike the other parsed branches it does not disconnect the
            // socket.
            case 16842995:
                GameCanvas.hideWaiting();
                final byte[] registerBytes = byteStream.readBytes(byteStream.readInt());

                final Vector registerResponse = responseParser.parse(registerBytes);
                responseFields = registerResponse;
                code = getValue("success");
                if ("0".equals(code)) {
                    // On success the login form (scene 20) gets the registered account and
                    // password typed into children 51 and 52, and child 67 is marked selected.
                    final PanelScreen loginForm = SceneManager.getInstance().findById(20);
                    final ActionButton accountButton = (ActionButton) loginForm.findChildById(51);
                    final ActionButton passwordButton = (ActionButton) loginForm.findChildById(52);
                    final AccountPanel accountPanel = (AccountPanel) loginForm.findChildById(67);
                    accountButton.setInputText(AccountApi.account);
                    passwordButton.setInputText(AccountApi.password);
                    accountPanel.selected2 = true;
                    // Saved login info is cleared first, so after this only slots 0 and 1 are
                    // refilled before saving and the quiet account check is started.
                    GameCanvas.clearLoginInfo();
                    GameCanvas.setLoginInfo(0, AccountApi.account);
                    GameCanvas.setLoginInfo(1, AccountApi.password);
                    GameCanvas.saveLoginInfo();
                    AccountApi.checkAccountQuietly(AccountApi.account,
                            AccountApi.password, "1.0.1.0", GameCanvas.platformName);
                } else if ("10004".equals(code)) {
					PopupDialog.show(0, "ID người dùng đã tồn tại", "Xác định", null, 0, 0);
				} else if ("10016".equals(code)) {
					PopupDialog.show(0, "Bất hợp pháp tên người dùng và mật khẩu, vui lòng nhập 3-15 chữ cái hoặc con số.", "Xác định", null, 0,
							0);
				} else {
					PopupDialog.show(0, "Đăng ký Timeout Thử lại", "Xác định", null, 0, 0);
					return;
				}
				break;
            // Password-change reply carries a single int rather than a parsed block; 0 stores
            // AccountApi.newPassword in slot 1 and saves it.
            case 16842996:
                GameCanvas.hideWaiting();
                final int changePasswordResult = byteStream.readInt();
                if (changePasswordResult == 0) {
                    PopupDialog.show(0, "Thay đổi mật khẩu thành công!", "Xác định", null, 0, 0);
                    GameCanvas.setLoginInfo(1, AccountApi.newPassword);
                    GameCanvas.saveLoginInfo();
                } else {
					PopupDialog.show(0, "Thay đổi mật khẩu không, hãy thử lại.", "Xác định", null, 0, 0);
					return;
				}
				break;
            // Uses the same code mapping as the login reply plus "10020"; success loads the server
            // list form with id 221 instead of 42.
            case 16842997:
                GameCanvas.hideWaiting();
                final byte[] rechargeResultBytes = byteStream.readBytes(byteStream.readInt());

                final Vector rechargeResponse = responseParser.parse(rechargeResultBytes);
                SocketClient.getInstance().disconnect();
                responseFields = rechargeResponse;
                code = getValue("success");
                if (!"0".equals(code) && !"10002".equals(code)) {
                    if ("10001".equals(code)) {
                        PopupDialog.show(0, "Người dùng không tồn tại", "Xác định", null, 0, 0);
                    } else if ("10002".equals(code)) {
						PopupDialog.show(0, "Người sử dụng đã được trực tuyến", "Xác định", null, 0, 0);
					} else if ("10005".equals(code)) {
						PopupDialog.show(0, "Mật khẩu là không chính xác", "Xác định", null, 0, 0);
					} else if ("10007".equals(code)) {
						PopupDialog.show(0, "Tài khoản này đã bị đóng cửa, xin vui lòng liên hệ với dịch vụ khách hàng", "Xác định",
								null, 0, 0);
					} else if ("10017".equals(code)) {
						downloadAddress = getValue("downloadAddress");

						PopupDialog.show(0, "Các phiên bản khách hàng không phù hợp với, cho dù để tải về các khách hàng mới nhất?", "Xác định",
								"Bi\u0323 hu\u0309y bo\u0309", 167837749, 0);
					} else if ("10020".equals(code)) {
						PopupDialog.show(0, "Đăng nhập thất bại", "Xác định", null, 0, 0);
					} else {
						PopupDialog.show(0, "Đăng nhập thời gian chờ xin vui lòng thử lại", "Xác định", null, 0, 0);
						GameCanvas.hideWaiting();
						return;
					}
					GameCanvas.hideWaiting();
				} else {
                    UiFormLoader.getInstance().loadFormFiles("/ui/dat/serverList.ui", 221, true, "/ui/dat/serverList.dat");
                    loadServerList();
                    GameCanvas.hideWaiting();
                }
				break;
            default:
                return;
        }
    }

    /**
     * Uses the fields of the server-entry reply plus saved login slots 0, 3, 4, 5 and 6; any code
     * other than "0" shows a dialog and no connection is attempted.
     */
    private void connectToServer() {
        String success = getValue("success");
        if ("0".equals(success)) {
            // A "0" reply still needs status "1"; any other status, including a missing one, stops
            // here.
            if (!"1".equals(getValue("status"))) {
                PopupDialog.show(0, "Các máy chủ không mở cửa", "Xác định", null, 0, 0);
                GameCanvas.hideWaiting();
            } else {
                final String account = GameCanvas.getLoginInfo(0);
				final String roleIdText = GameCanvas.getLoginInfo(6);
				final String serverId = GameCanvas.getLoginInfo(3);
				final String authCode1 = GameCanvas.getLoginInfo(4);
				final String authCode2 = GameCanvas.getLoginInfo(5);
				final String serverAddr = getValue("server_add");
				int roleId;

                // Slot 6 must hold a decimal role id; a non-numeric or missing value is caught
                // here and the method returns before any host is set or connection opened.
                try {
                    roleId = Integer.parseInt(roleIdText);
                } catch (Exception e) {
					PopupDialog.show(0, "Vai trò ID lỗi!", "Xác định", null, 0, 0);
					GameCanvas.hideWaiting();
					return;
                }

                // Request body order: version string, platform name, screen width and height,
                // account, server id, role id.
                final ByteStream byteStream = new ByteStream();
				byteStream.writeUTF("1.0.1.0");
                byteStream.writeUTF(GameCanvas.platformName);
                byteStream.writeInt(GameCanvas.screenWidth);
                byteStream.writeInt(GameCanvas.screenHeight);
                byteStream.writeUTF(account);
				byteStream.writeUTF(serverId);
				byteStream.writeInt(roleId);
                // Host and auth codes are set before connect(), and the body is sent only after
                // connect(), then state and scene both switch to 14.
                NetworkClient.getInstance().setHost(serverAddr);
                NetworkClient.parseConnectParams(authCode1, authCode2);
                NetworkClient.getInstance().connect();
                NetworkClient.getInstance().sendCommandWithBody(131088, byteStream);
                GameCanvas.setState(14);
                SceneController.setScene(14);
                GameCanvas.hideWaiting();
            }
        } else if ("10001".equals(success)) {
			PopupDialog.show(0, "Người dùng không tồn tại", "Xác định", null, 0, 0);
			GameCanvas.hideWaiting();
        } else if ("10002".equals(success)) {
			PopupDialog.show(0, "Người sử dụng đã được trực tuyến", "Xác định", null, 0, 0);
			GameCanvas.hideWaiting();
        } else if ("10005".equals(success)) {
			PopupDialog.show(0, "Mật khẩu là không chính xác", "Xác định", null, 0, 0);
			GameCanvas.hideWaiting();
        } else if ("10007".equals(success)) {
			PopupDialog.show(0, "Tài khoản này đã bị đóng cửa, xin vui lòng liên hệ với dịch vụ khách hàng", "Xác định", null, 0,
					0);
			GameCanvas.hideWaiting();
        } else if ("10017".equals(success)) {
			downloadAddress = getValue("downloadAddress");

			PopupDialog.show(0, "Các phiên bản khách hàng không phù hợp với, cho dù để tải về các khách hàng mới nhất?", "Xác định",
					"Bi\u0323 hu\u0309y bo\u0309", 167837749, 0);
			GameCanvas.hideWaiting();
        } else {
			PopupDialog.show(0, "Nhanh chóng truy cập ngoài thời gian vui lòng thử lại", "Xác định", null, 0, 0);
			GameCanvas.hideWaiting();
        }
    }

    /**
     * Reads "listNum" as the server count; a missing or non-numeric value falls back to 1, e.g.
     * listNum "Air" gives 1.
     */
    private void loadServerList() {
        int count;
        try {
            count = Integer.parseInt(getValue("listNum"));
        } catch (Exception e) {
            count = 1;
        }
        // The count must not exceed the number of parsed fields, e.g. listNum "30" with 20 fields
        // becomes 1, while "5" with 20 fields stays 5.
        if (count < 0 || count > responseFields.size()) {
            count = 1;
        }
        serverNames = new String[count];
        serverAddresses = new String[count];
        serverIds = new String[count];
        serverStatuses = new String[count];
        authCodes1 = new String[count];
        authCodes2 = new String[count];
        serverTypes = new String[count];

        // Keys are built by suffixing the index, e.g. "ip_2" and "port_2" for server 2; any
        // missing key yields "Air", so a fallback count of 1 without ip_0 gives the address
        // "Air:Air".
        for (int i = 0; i < serverNames.length; i++) {
            final String ip = getValue((new StringBuffer()).append("ip_").append(i).toString());
            final String port = getValue((new StringBuffer()).append("port_").append(i).toString());
            serverAddresses[i] = (new StringBuffer()).append(ip).append(":").append(port).toString();

            //populate all arrays
            serverIds[i] = getValue((new StringBuffer()).append("server_id_").append(i).toString());
            serverNames[i] = getValue((new StringBuffer()).append("server_nm_").append(i).toString());
            serverStatuses[i] = getValue((new StringBuffer()).append("status_").append(i).toString());
            authCodes1[i] = getValue((new StringBuffer()).append("authenticationCode1_").append(i).toString());
            authCodes2[i] = getValue((new StringBuffer()).append("authenticationCode2_").append(i).toString());
            serverTypes[i] = getValue((new StringBuffer()).append("serverType_").append(i).toString());
        }

        // Requires a current scene whose child 164 is a ScrollableListPanel, which is why callers
        // load the server list form before calling this.
        final ScrollableListPanel listPanel = (ScrollableListPanel)
                SceneManager.getInstance().getCurrent().findChildById(164);
        fillServerList(listPanel);
    }

    /**
     * Builds one row per server: column 0 is the name behind a colour tag, column 1 is a tagged
     * status label chosen by serverType.
     */
    private static void fillServerList(ScrollableListPanel panel) {
        String[][] listData = new String[serverNames.length][2];
        for (int i = 0; i < listData.length; i++) {
            String serverName = "";
            // Each U+300A and U+300B bracket in a name is replaced by an ASCII "<" or ">", e.g.
            // "《A》" becomes "<A>"; other characters are copied unchanged.
            for (int j = 0; j < serverNames[i].length(); j++) {
                char c = serverNames[i].charAt(j);
                if ('\u300a' == c) {
                    serverName = (new StringBuffer()).append(serverName).append("<").toString();
                } else if ('\u300b' == c) {
                    serverName = (new StringBuffer()).append(serverName).append(">").toString();
                } else {
                    serverName = (new StringBuffer()).append(serverName).append(c).toString();
                }
            }

            listData[i][0] = (new StringBuffer()).append("</#00ff00>").append(serverName).toString();
            // Types "0" to "4" each select their own label; any other value, including "Air" for a
            // missing field, takes the final branch.
            if ("0".equals(serverTypes[i])) {
                //good
                listData[i][1] = "</#ffff00>良好";
            } else if ("1".equals(serverTypes[i])) {
                //busy
                listData[i][1] = "</#ff0000>火爆";
            } else if ("2".equals(serverTypes[i])) {
                //new server
                listData[i][1] = "</#00ff00>新服";
            } else if ("3".equals(serverTypes[i])) {
                //maintenance
                listData[i][1] = "</#ff0000>维护";
            } else if ("4".equals(serverTypes[i])) {
                //offline
                listData[i][1] = "</#666666>离线";
            } else {
                //abnormal
                listData[i][1] = "</#666666>异常";
            }
        }

        UiFormLoader.getInstance();
        UiFormLoader.setOptionList(panel, listData, null);

        // Each panel item is matched by index with the server arrays and gets that server's
        // address, id, status and two auth codes; the loop assumes the panel holds no more items
        // than there are servers.
        for (int i = 0; i < panel.items.getSize(); i++) {
            final MenuItem currentItem = (MenuItem) panel.items.getAt(i);
            currentItem.setHint(serverAddresses[i]);
            currentItem.setFooter(serverIds[i]);
            currentItem.setCaption(serverStatuses[i]);
            currentItem.setLeftText(authCodes1[i]);
            currentItem.setRightText(authCodes2[i]);
        }
    }

    /**
     * Linear search returning the first pair whose key matches, so with duplicate keys the
     * earliest wins; a missing key returns "Air", never null, so callers' equals checks simply
     * fail and parseInt throws.
     */
    private String getValue(String key) {
        for (int i = 0; i < responseFields.size(); i++) {
            StringPair pair = (StringPair) responseFields.elementAt(i);
            if (key.equals(pair.key)) {
                return pair.value;
            }
        }
        return "Air";
    }
}
