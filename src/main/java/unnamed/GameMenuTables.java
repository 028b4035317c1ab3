/*
 * Holds menu option tables as paired static arrays: String arrays of Vietnamese labels and int
 * arrays of codes, where the entry at index i of a label array goes with index i of its code
 * array. There are no methods or logic, so callers read the arrays directly, and any edit must
 * add, remove or move a label and its code at the same position in both arrays. Up to
 * viewBackCodes, each label array comes just before a code array of equal length that shares its
 * name prefix. From setRuleCodes on, each code array comes first, and for most label arrays the
 * code array declared next has the same length. Several code values recur across tables, and -1
 * appears only at indices whose label is a back or cancel entry.
 */
package unnamed;

/**
 * A final class made up only of static fields; with no explicit constructor it gets the default
 * public one, and instances carry no state of their own.
 */
public final class GameMenuTables {
    /**
     * The arrays up to viewBackCodes are not final, so any caller can swap in a whole new array as
     * well as overwrite elements; a swapped label array must keep its code array's length.
     */
    public static String[] placeOptionLabels = {"\u0110\u1eb7t l\u00ean", "Xem"};

    /**
     * Worked pairing: index 0 of placeOptionLabels maps to 655379 and index 1, "Xem", maps to
     * 655400, the same code that "Xem" gets in the winBattle and view tables.
     */
    public static int[] placeOptionCodes = {655379, 655400};

    public static String[] winBattleLabels = {"Gi\u00e0nh chi\u1ebfn th\u1eafng", "Xem"};

    public static int[] winBattleCodes = {655380, 655400};

    /**
     * A one-entry table; its single label and code match the "Xem" entries of the two tables
     * above.
     */
    public static String[] viewLabels = {"Xem"};

    public static int[] viewCodes = {655400};

    /**
     * The enter and remove tables share 851973 and 851976 at indices 1 and 2 for the same two
     * labels; only index 0 differs, 851971 here against 851970 below.
     */
    public static String[] enterLabels = {"V\u00e0o ch\u00fang", "Xem", "K\u1ebft th\u00fac"};

    public static int[] enterCodes = {851971, 851973, 851976};

    public static String[] removeLabels = {"\u0110\u01b0a ra kh\u1ecfi", "Xem", "K\u1ebft th\u00fac"};

    public static int[] removeCodes = {851970, 851973, 851976};

    /**
     * The codes are not in ascending order (index 2 is 786442 and index 3 is 786439), so a lookup
     * has to go by position rather than by sorting or searching the code array.
     */
    public static String[] sellLabels = {"B\u00e1n", "Xem", "B\u00e1n tr\u1eafng \u0111\u01b0\u1ee3c trang b\u1ecb", "\u0110\u1ec3 b\u00e1n ha\u0300ng m\u00e0u xanh l\u00e1 c\u00e2y"};

    public static int[] sellCodes = {786435, 786437, 786442, 786439};

    /**
     * Index 1, "Xem", reuses 786437, the code at index 1 of sellCodes.
     */
    public static String[] buyLabels = {"Mua", "Xem"};

    public static int[] buyCodes = {786434, 786437};

    /**
     * Indices 2 and 3 hold 1048593 and 1048595, which deviceWuhunCodes also uses for the same two
     * labels.
     */
    public static String[] wuhunShopLabels = {"Gi\u00e0nh chi\u1ebfn th\u1eafng", "Xem", "Ti\u1ec7m Wuhun", "Quy\u00ea\u0301n ru"};

    public static int[] wuhunShopCodes = {393225, 393229, 1048593, 1048595};

    public static String[] winCuLabels = {"Gi\u00e0nh chi\u1ebfn th\u1eafng", "Xem", "1 cu"};

    public static int[] winCuCodes = {393225, 393229, 393244};

    public static String[] winViewLabels = {"Gi\u00e0nh chi\u1ebfn th\u1eafng", "Xem"};

    public static int[] winViewCodes = {393225, 393229};

    /**
     * deviceShort is this table with index 2 ("1 cu", 393244) removed, and deviceWuhun is
     * deviceShort with two entries inserted at index 2; every later entry shifts by the same
     * amount in both arrays of a pair.
     */
    public static String[] deviceLabels = {"Thi\u1ebft b\u1ecb", "Xem", "1 cu", "K\u1ebft th\u00fac", "\u0110i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng", "Lo\u1ea1i b\u1ecf"};

    public static int[] deviceCodes = {393224, 393229, 393244, 393239, 393220, 393222};

    public static String[] deviceShortLabels = {"Thi\u1ebft b\u1ecb", "Xem", "K\u1ebft th\u00fac", "\u0110i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng", "Lo\u1ea1i b\u1ecf"};

    public static int[] deviceShortCodes = {393224, 393229, 393239, 393220, 393222};

    public static String[] deviceWuhunLabels = {"Thi\u1ebft b\u1ecb", "Xem", "Ti\u1ec7m Wuhun", "Quy\u00ea\u0301n ru", "K\u1ebft th\u00fac", "\u0110i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng", "Lo\u1ea1i b\u1ecf"};

    public static int[] deviceWuhunCodes = {393224, 393229, 1048593, 1048595, 393239, 393220, 393222};

    /**
     * This table shares its first two codes and 393239, 393220 and 393222 with the device tables,
     * but puts "Chia" (393219) before "Loại bỏ", so its last label sits at index 5 rather than 4.
     */
    public static String[] useLabels = {"S\u1eed d\u1ee5ng", "Xem", "K\u1ebft th\u00fac", "\u0110i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng", "Chia", "Lo\u1ea1i b\u1ecf"};

    public static int[] useCodes = {393221, 393229, 393239, 393220, 393219, 393222};

    public static String[] acceptRouteLabels = {"Ch\u1ea5p nh\u1eadn v\u00e0 ti\u0300m \u0111\u01b0\u01a1\u0300ng", "\u0110\u1ec3 ch\u1ea5p nh\u1eadn", "Quay tr\u1edf l\u1ea1i"};

    /**
     * -1 is the only negative code in this class; here it sits at index 2, beside "Quay trở lại".
     */
    public static int[] acceptRouteCodes = {983050, 983041, -1};

    public static String[] missionLabels = {"V\u1edbi nhi\u1ec7m v\u1ee5", "Quay tr\u1edf l\u1ea1i"};

    public static int[] missionCodes = {983042, -1};

    /**
     * The digits inside the labels do not pick the code; only array position does, so "0, trở về"
     * at index 3 maps to -1 and "1, ..." at index 0 maps to 983049.
     */
    public static String[] helpChoiceLabels = {"1, t\u00ecm theo c\u00e1ch c\u1ee7a m\u00ecnh", "2, c\u00e1c chi ti\u1ebft c\u1ee7a", "3, \u0111\u1ec3 cung c\u1ea5p cho", "0, tr\u1edf v\u1ec1"};

    public static int[] helpChoiceCodes = {983049, 983046, 983043, -1};

    /**
     * viewAccept is acceptRoute with "Xem" (983052) put at index 0; acceptRoute's 983050 moves
     * from index 0 to 1. viewMission and viewBack follow the same pattern with the mission table
     * and the bare back entry.
     */
    public static String[] viewAcceptLabels = {"Xem", "Ch\u1ea5p nh\u1eadn v\u00e0 ti\u0300m \u0111\u01b0\u01a1\u0300ng", "\u0110\u1ec3 ch\u1ea5p nh\u1eadn", "Quay tr\u1edf l\u1ea1i"};

    public static int[] viewAcceptCodes = {983052, 983050, 983041, -1};

    public static String[] viewMissionLabels = {"Xem", "V\u1edbi nhi\u1ec7m v\u1ee5", "Quay tr\u1edf l\u1ea1i"};

    public static int[] viewMissionCodes = {983052, 983042, -1};

    public static String[] viewBackLabels = {"Xem", "Quay tr\u1edf l\u1ea1i"};

    public static int[] viewBackCodes = {983052, -1};

    /**
     * From here most arrays are final, so the field cannot be reassigned, but Java still lets any
     * caller overwrite individual elements.
     */
    public static final String[] friendMailLabels = {"Danh s\u00e1ch b\u1ea1n b\u00e8", "Ch\u1ec9nh s\u1eeda tin nh\u1eafn", "G\u1eedi Mail"};

    /**
     * mailCodes is this array with index 0 dropped, and both arrays end with 589830 beside "Gửi
     * Mail".
     */
    public static final int[] friendMailCodes = {589848, 167837697, 589830};

    public static final String[] mailLabels = {"Ch\u1ec9nh s\u1eeda tin nh\u1eafn", "G\u1eedi Mail"};

    public static final int[] mailCodes = {167837697, 589830};

    /**
     * The declaration order flips here, with the code array first; setRuleCodes and setRuleLabels
     * both have two entries and both end with the 589830 / "Gửi Mail" pair.
     */
    public static final int[] setRuleCodes = {167837735, 589830};

    public static final String[] setRuleLabels = {"\u0110\u1eb7t \u0111i\u1ec1u", "G\u1eedi Mail"};

    public static final int[] fetchItemCodes = {167837698, 589830};

    /**
     * This array has three entries, the same count as skillUpgradeCodes below, which also ends in
     * 589830.
     */
    public static final String[] fetchItemLabels = {"Xem m\u1ee5c", "L\u1ea5y l\u1ea1i c\u00e1c m\u1ee5c", "G\u1eedi Mail"};

    public static final int[] skillUpgradeCodes = {589844, 167837699, 589830};

    public static final String[] skillUpgradeLabels = {"N\u00e2ng c\u1ea5p c\u00e1c k\u1ef9 n\u0103ng", "K\u1ef9 n\u0103ng chi ti\u1ebft"};

    public static final int[] friendRequestCodes = {1179650, 1179651};

    /**
     * Seven entries, the same count as chatCodes and chatFlags below; all three line up by index,
     * e.g. index 3 "Mời đội" with 1245185 and false.
     */
    public static final String[] friendRequestLabels = {"Xem", "Th\u00eam v\u00e0o l\u00e0m b\u1ea1n", "Th\u00eam v\u00e0o danh s\u00e1ch \u0111en", "M\u1eddi \u0111\u1ed9i", "L\u1eddi m\u1eddi v\u00e0o s\u1ef1 gi\u00fap \u0111\u1ee1", "Th\u00ec th\u1ea7m", "Giao d\u1ecbch"};

    public static final int[] chatCodes = {393233, 1310722, 1310726, 1245185, 917509, 167837721, 655363};

    /**
     * The only boolean table in the class; it is true at indices 0, 1, 2 and 5 and false
     * elsewhere, with one flag per position of the seven-entry tables around it.
     */
    public static final boolean[] chatFlags = {true, true, true, false, false, true, false};

    /**
     * "Mời đội" sits at index 2 here and whisperCodes holds 1245185 at index 2, the same code
     * paired with that label in chatCodes.
     */
    public static final String[] chatLabels = {"Th\u00ec th\u1ea7m", "C\u00e1c th\u00f4ng tin c\u1ee7a ng\u01b0\u1eddi ch\u01a1i", "M\u1eddi \u0111\u1ed9i"};

    /**
     * 393233 recurs at various positions in many of the code arrays below, so changing it here
     * does not change those copies.
     */
    public static final int[] whisperCodes = {167837728, 393233, 1245185};

    public static final String[] whisperLabels = {"Xem tin nh\u1eafn", "X\u00f3a tin nh\u1eafn", "Tr\u1ed1ng Mailbox"};

    public static final int[] rewardCodes = {589826, 589827, 589828};

    public static final String[] rewardLabels = {"Xem m\u1ee5c", "\u0110\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c ti\u1ec1n", "Nh\u1eadn t\u1ea5t c\u1ea3"};

    /**
     * teamCodes below is this array without index 0, just as claimLabels is rewardLabels without
     * index 0.
     */
    public static final int[] claimCodes = {589837, 589838, 589845};

    public static final String[] claimLabels = {"\u0110\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c ti\u1ec1n", "Nh\u1eadn t\u1ea5t c\u1ea3"};

    public static final int[] teamCodes = {589838, 589845};

    /**
     * Nine labels numbered 1 to 9 in their text, the same count as friendMenuCodes; the numbers in
     * the text play no part in the lookup.
     */
    public static final String[] channelChatLabels = {"(1) tr\u00f2 chuy\u1ec7n k\u00eanh", "2 m\u1ed9t ng\u01b0\u1eddi b\u1ea1n", "3 H\u00f4n nh\u00e2n", "(4) tuy\u00ean th\u1ec7 nh\u1eadm ch\u1ee9c", "5. Mentoring", "6. Gang", "7. Danh s\u00e1ch \u0111en", "8. Enemy", "9. Danh s\u00e1ch"};

    public static final int[] friendMenuCodes = {167837707, 167837708, 2097160, 2097174, 2162695, 167837709, 1310725, 1310733, 167837711};

    public static final String[] friendMenuLabels = {"Th\u00eam b\u1ea1n b\u00e8", "Danh s\u00e1ch b\u1ea1n b\u00e8"};

    public static final int[] kingdomCodes = {167837751, 1310721};

    public static final String[] kingdomLabels = {"Gi\u00e0u c\u00f3", "S\u00f4ng v\u00e0 h\u1ed3 b\u1eb1ng c\u1ea5p", "\u0110\u1ee9c kh\u00e1t m\u00e1u gi\u1ebft ng\u01b0\u1eddi", "N\u1ebfu kh\u00f4ng c\u00f3 b\u1eb1ng"};

    public static final int[] gangInfoCodes = {1507329, 1507330, 1507331, 1507332};

    public static final String[] gangInfoLabels = {"Gang c\u1ee7a Ng\u00f4 T\u1ea5n", "C\u00e1 nh\u00e2n Ng\u00f4 T\u1ea5n", "M\u00f9a \u0111i\u1ec3m", "Gang Wars h\u1ed3 s\u01a1 c\u00e1 nh\u00e2n"};

    public static final int[] playerInfoCodes = {1507333, 1507334, 1507335, 917696};

    public static final String[] playerInfoLabels = {"C\u00e1c th\u00f4ng tin c\u1ee7a ng\u01b0\u1eddi ch\u01a1i", "Th\u00ec th\u1ea7m", "Th\u00eam v\u00e0o l\u00e0m b\u1ea1n", "\u0110u\u1ed5i ra kh\u1ecfi \u0111\u1ed9i", "Chuy\u1ec3n giao \u0111\u1ed9i tr\u01b0\u1edfng", "B\u1ecf \u0111\u1ed9i"};

    public static final int[] disbandCodes = {393233, 167837728, 1310722, 1245191, 1245192, 1245188};

    public static final String[] disbandLabels = {"B\u1ecf \u0111\u1ed9i", "Gi\u1ea3i th\u1ec3 \u0111\u1ed9i"};

    public static final int[] kickCodes = {1245188, 1245190};

    public static final String[] kickLabels = {"C\u00e1c th\u00f4ng tin c\u1ee7a ng\u01b0\u1eddi ch\u01a1i", "Th\u00ec th\u1ea7m", "Th\u00eam v\u00e0o l\u00e0m b\u1ea1n", "B\u1ecf \u0111\u1ed9i"};

    public static final int[] leaveCodes = {393233, 167837728, 1310722, 1245188};

    public static final String[] leaveLabels = {"B\u1ecf \u0111\u1ed9i"};

    public static final int[] inviteCodes = {1245188};

    public static final String[] inviteLabels = {"Th\u00ec th\u1ea7m", "Xem thi\u1ebft b\u1ecb", "M\u1eddi \u0111\u1ed9i", "H\u1ee7y b\u1ecf b\u1ea1n b\u00e8", "K\u00e9o v\u00e0o danh s\u00e1ch \u0111en"};

    public static final int[] equipmentCodes = {167837728, 393233, 1245185, 1310723, 1310728};

    public static final String[] equipmentLabels = {"Xem thi\u1ebft b\u1ecb", "\u0110\u00e3 ra kh\u1ecfi danh s\u00e1ch \u0111en"};

    public static final int[] guildCodes = {393233, 1310727};

    public static final String[] guildLabels = {"Gang th\u00f4ng tin", "Gang th\u00e0nh vi\u00ean", "Gang k\u1ef9 n\u0103ng", "\u0110\u1ed1i th\u1ee7 c\u1ee7a b\u0103ng nh\u00f3m", "V\u00e0o ki\u1ec3m to\u00e1n tr\u1ee3 gi\u00fap"};

    /**
     * guildMenuCodes has six entries, guildShortCodes holds its first five, and announcementCodes
     * matches guildShortCodes except that index 4 is 917508 instead of 917522.
     */
    public static final int[] guildMenuCodes = {917516, 917518, 917669, 917671, 917522, 917508};

    public static final String[] guildMenuLabels = {"Gang th\u00f4ng tin", "Gang th\u00e0nh vi\u00ean", "Gang k\u1ef9 n\u0103ng", "\u0110\u1ed1i th\u1ee7 c\u1ee7a b\u0103ng nh\u00f3m", "V\u00e0o ki\u1ec3m to\u00e1n tr\u1ee3 gi\u00fap", "B\u1ecf c\u00e1c guid"};

    public static final int[] guildShortCodes = {917516, 917518, 917669, 917671, 917522};

    public static final String[] guildShortLabels = {"Gang th\u00f4ng tin", "Gang th\u00e0nh vi\u00ean", "Gang k\u1ef9 n\u0103ng", "\u0110\u1ed1i th\u1ee7 c\u1ee7a b\u0103ng nh\u00f3m", "B\u1ecf c\u00e1c guid"};

    public static final int[] announcementCodes = {917516, 917518, 917669, 917671, 917508};

    public static final String[] announcementLabels = {"S\u1eeda \u0111\u1ed5i Th\u00f4ng b\u00e1o"};

    public static final int[] guildSettingsCodes = {917519};

    public static final String[] guildSettingsLabels = {"Th\u00ec th\u1ea7m", "Xem thi\u1ebft b\u1ecb", "Th\u00eam v\u00e0o l\u00e0m b\u1ea1n", "M\u1eddi \u0111\u1ed9i", "S\u1eeda \u0111\u1ed5i m\u1ee9c \u0111\u1ed9", "Trong s\u1ed1 c\u00e1c guid", "Bangzhu s\u1ef1 s\u1ee5p \u0111\u1ed5"};

    /**
     * Seven codes, the same count as guildSettingsLabels above; 917510 to 917512 at indices 4 to 6
     * are consecutive.
     */
    public static final int[] deputyCodes = {167837728, 393233, 1310722, 1245185, 917510, 917511, 917512};

    public static final String[] deputyLabels = {"Ph\u00f3 Bangzhu", "Bangzhong"};

    public static final int[] guildMemberCodes = {167837716, 167837720};

    public static final String[] guildMemberLabels = {"Th\u00ec th\u1ea7m", "Xem thi\u1ebft b\u1ecb", "M\u1eddi \u0111\u1ed9i", "Th\u00eam v\u00e0o l\u00e0m b\u1ea1n", "H\u1ee7y b\u1ecf guid"};

    public static final int[] memberCodes = {167837728, 393233, 1245185, 1310722, 917511};

    public static final String[] memberLabels = {"Th\u00ec th\u1ea7m", "Xem thi\u1ebft b\u1ecb", "M\u1eddi \u0111\u1ed9i", "Th\u00eam v\u00e0o l\u00e0m b\u1ea1n"};

    /**
     * memberTradeCodes and guildGuidCodes hold the same four values in the same order, and both
     * match memberCodes without its last entry.
     */
    public static final int[] memberTradeCodes = {167837728, 393233, 1245185, 1310722};

    public static final String[] memberTradeLabels = {"Th\u00ec th\u1ea7m", "Xem thi\u1ebft b\u1ecb", "M\u1eddi \u0111\u1ed9i", "Th\u00eam v\u00e0o l\u00e0m b\u1ea1n"};

    public static final int[] guildGuidCodes = {167837728, 393233, 1245185, 1310722};

    public static final String[] guildGuidLabels = {"B\u1ecf c\u00e1c guid"};

    public static final int[] guidViewCodes = {917508};

    public static final String[] guidViewLabels = {"Xem c\u00e1c guid", "\u1ee8ng d\u1ee5ng \u0111\u1ec3 tham gia c\u00e1c guid"};

    public static final int[] approveCodes = {917516, 917507};

    public static final String[] approveLabels = {"Xem thi\u1ebft b\u1ecb", "Ph\u00ea duy\u1ec7t v\u00e0o s\u1ef1 gi\u00fap \u0111\u1ee1"};

    public static final int[] goalCodes = {393233, 917515};

    public static final String[] goalLabels = {"\u0110\u1ec3 nh\u1eafm m\u1ee5c ti\u00eau", "V\u1ecb tr\u00ed hi\u1ec7n t\u1ea1i", "Ch\u1ecdn th\u00e0nh ph\u1ed1 ch\u00ednh", "Tr\u1ee3 gi\u00fap ba\u0309n \u0111\u00f4\u0300"};

    public static final int[] detailCodes = {196613, 167837729, 167837730, 1572866};

    public static final String[] auctionLabels = {"Th\u00f4ng tin chi ti\u1ebft", "B\u00e1n \u0111\u1ea5u gi\u00e1", "M\u1ed9t gi\u00e1", "L\u00e0m m\u1edbi"};

    /**
     * 1441794 at index 0 recurs as index 0 of oneGoldCodes and reinforceCodes.
     */
    public static final int[] mosaicCodes = {1441794, 1441804, 1441805, 1441808};

    public static final String[] mosaicLabels = {"Xem", "Mosaic"};

    public static final int[] chooseCodes = {1048598, 1638406};

    public static final String[] chooseLabels = {"Xem", "Ch\u1ecdn"};

    public static final int[] incomingMailCodes = {1048598, 1638409};

    public static final String[] incomingMailLabels = {"Th\u01b0", "Incoming mail"};

    public static final int[] pathCodes = {589843, 589829};

    public static final String[] pathLabels = {"T\u1ef1 \u0111\u1ed9ng t\u00ecm \u0111\u01b0\u1eddng", "Th\u00f4ng tin chi ti\u1ebft", "Nhi\u1ec1u s\u1ef1 ki\u1ec7n"};

    public static final int[] worldMapCodes = {1769476, 1769475, 1769473};

    public static final String[] worldMapLabels = {"B\u1ea3n \u0111\u1ed3 th\u1ebf gi\u1edbi", "NPC danh s\u00e1ch"};

    public static final int[] mallCodes = {167837733, 167837734};

    public static final String[] mallLabels = {"Ph\u00f4i Mall", "T\u00f4i mu\u1ed1n \u0111\u1ec3 n\u1ea1p ti\u1ec1n", "N\u1ea1p ti\u1ec1n k\u1ef7 l\u1ee5c"};

    public static final int[] settingsCodes = {1900545, 1900551, 1900555};

    public static final String[] settingsLabels = {"\u0110\u1ec3 thi\u1ebft l\u1eadp", "L\u01b0u l\u01b0\u1ee3ng t\u1ef7 l\u1ec7 thi\u1ebft l\u1eadp", "\u0110\u1eb7t tr\u1ecdng t\u00e2m", "C\u00e0i \u0111\u1eb7t Tr\u00f2 chuy\u1ec7n", "T\u1ef1 \u0111\u1ed9ng t\u1ea5n c\u00f4ng b\u1ed9", "T\u00ednh n\u0103ng thi\u1ebft l\u1eadp"};

    public static final int[] ploughCodes = {1376259, 167837744, 167837747, 167837745, 2031617, 167837760};

    public static final String[] ploughLabels = {"X\u00e1c \u0111\u1ecbnh Plough", "Bi\u0323 hu\u0309y bo\u0309"};

    /**
     * -1 sits at index 1 here and in pathfindingCodes, and the second label of ploughLabels and
     * evilLabels is "Bị hủy bỏ".
     */
    public static final int[] evilCodes = {262167, -1};

    public static final String[] evilLabels = {"X\u00e1c \u0111\u1ecbnh \u0111\u1ec3 c\u00e1i \u00e1c", "Bi\u0323 hu\u0309y bo\u0309"};

    public static final int[] pathfindingCodes = {262168, -1};

    /**
     * This array and the two charSelect arrays below are not final again; it has seven labels, the
     * same count as charSelectCodes.
     */
    public static String[] pathfindingLabels = {"A. Ho\u1ea1t \u0111\u1ed9ng c\u00f4ng b\u1ed1", "(2) b\u1ea3n \u0111\u1ed3 pathfinding", "(3) n\u00fat \u0111\u1ec3 thi\u1ebft l\u1eadp", "(4) ch\u1ebf \u0111\u1ed9 chi\u1ebfn \u0111\u1ea5u", "(5) \u0111\u1ec3 gi\u00fap chi\u1ebfn \u0111\u1ea5u B\u1ea3ng x\u1ebfp h\u1ea1ng", "6 b\u1ed9 cu\u1ed9c t\u1ea5n c\u00f4ng t\u1ef1 \u0111\u1ed9ng", "7 thi\u1ebft l\u1eadp t\u1eadp trung"};

    /**
     * Starts with the small values 0, 2, 3, 5 and 7 and then two large ones; 2031617 and 167837747
     * also appear in ploughCodes.
     */
    public static int[] charSelectCodes = {0, 2, 3, 5, 7, 2031617, 167837747};

    public static String[] charSelectLabels = {"Ch\u1ecdn k\u00fd t\u1ef1", "Sao l\u01b0u \u0111\u1ec3 tr\u00ecnh \u0111\u01a1n ch\u00ednh", "Tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i"};

    public static final int[] gameListCodes = {131084, 167837769, 167837732};

    public static final String[] gameListLabels = {"Nh\u1eadp c\u00e1c tr\u00f2 ch\u01a1i", "X\u00f3a m\u1ed9t vai tr\u00f2"};

    public static final int[] passwordCodes = {131077, 131078};

    public static final String[] passwordLabels = {"T\u1eeb c\u00e1i ch\u1ebft th\u1ebb", "Thay \u0111\u1ed5i m\u1eadt kh\u1ea9u"};

    public static final int[] photoCodes = {196614, 167837776};

    public static final String[] photoLabels = {"Mua", "Th\u01b0\u0309", "Tr\u00ecnh b\u00e0y", "T\u00ecm", "Th\u00eam v\u00e0o m\u1ee5c y\u00eau th\u00edch", "\u1ea2nh c\u1ee7a b\u1ea1n", "T\u00f4i mu\u1ed1n \u0111\u1ec3 n\u1ea1p ti\u1ec1n", "Xem"};

    /**
     * Eight codes, the same count as photoLabels. "Tìm" is index 3 of photoLabels and 1900548 is
     * index 3 here; findLabels and showCodes put them together at index 0.
     */
    public static final int[] findCodes = {1900546, 1900565, 1900547, 1900548, 1900549, 1900550, 1900551, 1900564};

    public static final String[] findLabels = {"T\u00ecm", "\u1ea2nh c\u1ee7a b\u1ea1n", "T\u00f4i mu\u1ed1n \u0111\u1ec3 n\u1ea1p ti\u1ec1n"};

    public static final int[] showCodes = {1900548, 1900550, 1900551};

    public static final String[] showLabels = {"Mua", "Tr\u00ecnh b\u00e0y", "T\u00ecm", "Th\u00eam v\u00e0o m\u1ee5c y\u00eau th\u00edch", "\u1ea2nh c\u1ee7a b\u1ea1n", "T\u00f4i mu\u1ed1n \u0111\u1ec3 n\u1ea1p ti\u1ec1n", "Xem"};

    /**
     * shopCodes is findCodes with 1900565 removed, tradeCodes is findCodes without 1900548 and
     * 1900550, and raiseCodes is tradeCodes without 1900565. Each smaller code table has the same
     * length as the label array declared just before it.
     */
    public static final int[] shopCodes = {1900546, 1900547, 1900548, 1900549, 1900550, 1900551, 1900564};

    public static final String[] shopLabels = {"Mua", "Th\u01b0\u0309", "Tr\u00ecnh b\u00e0y", "Th\u00eam v\u00e0o m\u1ee5c y\u00eau th\u00edch", "T\u00f4i mu\u1ed1n \u0111\u1ec3 n\u1ea1p ti\u1ec1n", "Xem"};

    public static final int[] tradeCodes = {1900546, 1900565, 1900547, 1900549, 1900551, 1900564};

    public static final String[] tradeLabels = {"Mua", "Tr\u00ecnh b\u00e0y", "Th\u00eam v\u00e0o m\u1ee5c y\u00eau th\u00edch", "T\u00f4i mu\u1ed1n \u0111\u1ec3 n\u1ea1p ti\u1ec1n", "Xem"};

    public static final int[] raiseCodes = {1900546, 1900547, 1900549, 1900551, 1900564};

    public static final String[] raiseLabels = {"\u0110\u1eb7t l\u00ean", "Xem"};

    public static final int[] recallCodes = {167837748, 393229};

    public static final String[] recallLabels = {"Th\u00f4ng tin chi ti\u1ebft", "Thu h\u1ed3i"};

    public static final int[] oneGoldCodes = {1441794, 1441814};

    public static final String[] oneGoldLabels = {"Th\u00f4ng tin chi ti\u1ebft", "M\u1ed9t gi\u00e1"};

    public static final int[] reinforceCodes = {1441794, 1441805};

    public static final String[] reinforceLabels = {"Xem", "Quy\u00ea\u0301n ru"};

    public static final int[] rechargePrizeCodes = {1048598, 1048596};

    /**
     * Six labels, the same count as skillSetCodes. Index 0 maps to 167837767, and indices 1 to 5
     * map to the consecutive values 167837761 to 167837765.
     */
    public static final String[] rechargePrizeLabels = {"\u0110\u1ec3 n\u1ea1p ti\u1ec1n gi\u1ea3i th\u01b0\u1edfng l\u1ea7n \u0111\u1ea7u ti\u00ean", "20 nh\u00e2n d\u00e2n t\u1ec7 ti\u1ec1n th\u01b0\u1edfng", "30 nh\u00e2n d\u00e2n t\u1ec7 ti\u1ec1n th\u01b0\u1edfng", "50 nh\u00e2n d\u00e2n t\u1ec7 ti\u1ec1n th\u01b0\u1edfng", "100 nh\u00e2n d\u00e2n t\u1ec7 ti\u1ec1n th\u01b0\u1edfng", "500 nh\u00e2n d\u00e2n t\u1ec7 ti\u1ec1n th\u01b0\u1edfng"};

    public static final int[] skillSetCodes = {167837767, 167837761, 167837762, 167837763, 167837764, 167837765};

    public static final String[] skillSetLabels = {"Xem k\u1ef9 n\u0103ng", "Thi\u1ebft l\u1eadp l\u1ea1i c\u00e1c k\u1ef9 n\u0103ng"};

    public static final int[] skillViewCodes = {393251, 393252};

    public static final String[] skillViewLabels = {"Xem k\u1ef9 n\u0103ng"};

    public static final int[] titleCodes = {393251};

    public static final String[] titleLabels = {"H\u00ecnh", "Qui kinh", "Ti\u00eau \u0111\u1ec1"};

    /**
     * Three codes, the same count as titleLabels above, with no value shared with the other skill
     * or device tables.
     */
    public static final int[] deviceViewCodes = {327689, 1179654, 262192};

    public static final String[] deviceViewLabels = {"Thi\u1ebft b\u1ecb", "Xem"};

    public static final int[] skillViewOptionCodes = {262193, 262194};

    public static final String[] skillViewOptionLabels = {"K\u1ef9 n\u0103ng xem", "N\u00e2ng c\u1ea5p c\u00e1c k\u1ef9 n\u0103ng"};

    /**
     * The last table; its two codes match the count of skillViewOptionLabels above and reuse none
     * of the 1179650 and 1179651 values in friendRequestCodes.
     */
    public static final int[] skillCodes = {1179652, 1179649};
}
